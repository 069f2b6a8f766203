/*
 * Holds a single public String, MainTopic, which starts null.
 */
package com.elsavio.Model;

public class HelpModel {
    public String MainTopic;
}
