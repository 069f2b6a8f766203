/*
 * Five public String fields, lon and lat included, all null at first.
 */
package com.elsavio.Model;

public class PageModel {

    public String page;
    public String location;
    public String espid;
    public String lon;
    public String lat;
}
