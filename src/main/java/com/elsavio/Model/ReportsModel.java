/*
 * Extends the hellocharts Line, adding String fields and boxed Float values that default to null.
 */
package com.elsavio.Model;

import lecho.lib.hellocharts.model.Line;

public class ReportsModel extends Line {
    public String Mode;
    public String Fan;
    public String ModeTemp;
    public Float Temperature;
    public Float InsertTime;
}
