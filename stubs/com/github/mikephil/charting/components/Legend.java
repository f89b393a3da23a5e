/*
 * Stand-in for MPAndroidChart's Legend, written for this project: only the members the app calls.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * Legend below the chart: a colour box and the label of each line.
 */
public class Legend {

    /** Read by LineChart when it draws the legend. */
    public int textColor = Color.BLACK;

    /** Sets the text colour. */
    public void setTextColor(int color) {
        textColor = color;
    }
}
