/*
 * Wraps one public String day; its empty constructor leaves day null.
 */
package com.elsavio.Model;

public class WeekdaysModel {
  public   String day;

    public WeekdaysModel() {

    }
}
