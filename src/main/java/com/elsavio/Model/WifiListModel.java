/*
 * Pairs a String WifiName with an int WifiRSSI, which defaults to 0.
 */
package com.elsavio.Model;

public class WifiListModel {

    public String WifiName;
    public int WifiRSSI;
}
