/*
 * Public-field record: the ints TimePart and Mode default to 0, and its eight day-named Strings
 * default to null.
 */
package com.elsavio.Model;

public class ProgramWeeklyModel {
    public int TimePart;
    public String Day;
    public String Monday;
    public String Tuesday;
    public String Wednesday;
    public String Thursday;
    public String Friday;
    public String Saturday;
    public String Sunday;
    public int Mode;

}
