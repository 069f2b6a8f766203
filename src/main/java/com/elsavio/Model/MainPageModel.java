/*
 * Holder of seven public String fields, null until set; even rssi is kept as text.
 */
package com.elsavio.Model;

public class MainPageModel {

    public String rssi;
    public String Location;
    public String Weather;
    public String havaIcon;
    public String maxTemp;
    public String User;
    public String manuelModeChange;
}
