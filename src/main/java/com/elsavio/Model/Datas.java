/*
 * Public-field record whose boxed Double Temperature stays null, not 0.0, until set.
 */
package com.elsavio.Model;

public class Datas {
    public String ClientName;
    public String LocationName;
    public String Mode;
    public Double Temperature;
    public String InsertTime;
    public String ESP_ID;
}
