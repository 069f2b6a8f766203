/*
 * Eleven public String fields with no methods; numeric-looking ones such as Temperature, Lat and
 * Longi are text and stay null until assigned.
 */
package com.elsavio.Model;

public class WeatherModel {

    public String Town;
    public String Day;
    public String Temperature;
    public String Time;
    public String Icon;
    public String City;
    public String Summary;
    public String Humidity;
    public String Temperature2;
    public String Lat;
    public String Longi;
}
