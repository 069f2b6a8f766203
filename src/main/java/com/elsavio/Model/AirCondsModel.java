/*
 * Public-field data holder with no methods: Addvalue is a primitive int that defaults to 0, while
 * the other seventeen String fields default to null.
 */
package com.elsavio.Model;

public class AirCondsModel {
    public int Addvalue;
    public String Brand;
    public String Mark;
    public String Space;
    public String BitLenght;
    public String MarkStart;
    public String SpaceStart;
    public String Space0;
    public String DataFormat;
    public String Fan1;
    public String Fan2;
    public String Fan3;
    public String FanAuto;
    public String HumMode;
    public String ColdMode;
    public String HeatMode;
    public String Close;
    public String FanMode;
}
