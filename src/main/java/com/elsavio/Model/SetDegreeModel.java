/*
 * The first seven fields start as the string "0" rather than null, while HomeFan, SleepFan and
 * OutsideFan start null.
 */
package com.elsavio.Model;

public class SetDegreeModel {
    public String ev = "0";
    public String disari = "0";
    public String konum = "0";
    public String uyku = "0";
    public String last = "0";
    public String kapali = "0";
    public String hcMode = "0";

    public String HomeFan;
    public String SleepFan;
    public String OutsideFan;
}
