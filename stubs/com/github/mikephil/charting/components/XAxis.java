/*
 * Stand-in for MPAndroidChart's XAxis, written for this project: only the members the app calls.
 */
package com.github.mikephil.charting.components;

/**
 * The horizontal axis; its labels are drawn below the chart.
 */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    /** Sets the label position; BOTTOM, the only one, is where LineChart draws them. */
    public void setPosition(XAxisPosition position) {
    }
}
