package com.elsavio.Activities.Process;

/**
 * First step of setting up a device again or adding one, opened from TokenActivity (no device yet),
 * HomesActivity (new device) and HomeDetails (match the station again); the same screen as
 * selectwlan: how to put the thermostat into set-up mode, then DeviceParameter.
 */
public class selectwlanrematch extends selectwlan {
}
