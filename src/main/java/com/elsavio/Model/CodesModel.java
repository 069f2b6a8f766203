/*
 * Data holder of ten public String fields with no behavior, each null until a caller sets it.
 */
package com.elsavio.Model;

public class CodesModel {

    public String Brand;
    public String Mark;
    public String Space;
    public String BitLenght;
    public String MarkStart;
    public String SpaceStart;
    public String Space0;
    public String RemoteModel;
    public String DataFormat;
    public String Mode;
}
