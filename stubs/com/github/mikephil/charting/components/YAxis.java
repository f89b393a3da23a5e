/*
 * Stand-in for MPAndroidChart's YAxis, written for this project: only the members the app calls.
 */
package com.github.mikephil.charting.components;

/**
 * A vertical axis, on the left or right side of the chart.
 */
public class YAxis extends AxisBase {

    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    /** The side whose axis scales a line. */
    public enum AxisDependency {
        LEFT, RIGHT
    }

    /** Sets the label position; OUTSIDE_CHART, the only one, is where LineChart draws them. */
    public void setPosition(YAxisLabelPosition position) {
    }
}
