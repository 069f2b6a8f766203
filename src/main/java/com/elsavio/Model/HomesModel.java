/*
 * Public-field holder with no methods: DeviceCount is an int that defaults to 0, and the other
 * eighteen fields are Strings that default to null, so values such as Temperature or Km need
 * parsing before any arithmetic.
 */
package com.elsavio.Model;

public class HomesModel {
    public String ClientID;
    public String DeviceID;
    public String DeviceState;
    public int DeviceCount;
    public String ClientName;
    public String LocationName;
    public String City;
    public String ModeName;
    public String Images;
    public String ModeTemp;
    public String ModeFan;
    public String OutsideTemp;
    public String Km;
    public String Location;
    public String LocationOut;
    public String Temperature;
    public String Role;
    public String lng;
    public String lat;
}
