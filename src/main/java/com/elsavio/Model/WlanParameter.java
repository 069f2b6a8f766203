/*
 * Four public String fields, including Password and PasswordA, all starting null.
 */
package com.elsavio.Model;

public class WlanParameter {

    public String Ssid;
    public String Password;
    public String Name;
    public String PasswordA;
}
