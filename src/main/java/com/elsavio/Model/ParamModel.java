/*
 * Holds eleven public String fields and no methods, so values such as Hysterisis or Calibration
 * stay text and default to null.
 */
package com.elsavio.Model;

public class ParamModel {

    public String Home;
    public String Sleep;
    public String Outside;
    public String OutsideFan;
    public String Location;
    public String HomeFan;
    public String SleepFan;
    public String Hysterisis;
    public String Calibration;
    public String AirConMode;
    public String OnOff;
}
