/*
 * Plain data holder with sixteen public String fields and no methods, so every field starts null
 * until a caller assigns it.
 */
package com.elsavio.Model;

public class AirConditionerModel {

    public String AirCondRemoteID;
    public String ID;
    public String Brand;
    public String Mark;
    public String Space;
    public String BitLenght;
    public String MarkStart;
    public String SpaceStart;
    public String RemoteModel;
    public String DataFormat;
    public String Space0;
    public String Tekrar;
    public String Tekrar2;
    public String Durum;
    public String Mode;
    public String DataFormatClose;
}
