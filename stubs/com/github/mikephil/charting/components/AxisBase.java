/*
 * Stand-in for MPAndroidChart's AxisBase, written for this project: only the members the app
 * calls. The settings are public fields so that LineChart can read them when it draws.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Settings shared by the X and Y axes: labels, grid lines and the axis line.
 */
public abstract class AxisBase {

    public int textColor = Color.BLACK;
    public int labelCount = 6;
    /** When true exactly labelCount labels are spread from the axis minimum to its maximum. */
    public boolean forceLabelCount;
    /** Smallest step between two labels. */
    public float granularity;
    /** Fixed lower end of the axis; NaN takes it from the data. */
    public float axisMinimum = Float.NaN;
    public float axisLineWidth = 1f;
    public float gridLineWidth = 1f;
    public DashPathEffect gridDash;
    public boolean drawGridLines = true;
    public boolean drawLabels = true;
    public boolean drawAxisLine = true;
    /** Label text for a value; null writes the plain number. */
    public IAxisValueFormatter formatter;

    /** Sets the text colour of the labels. */
    public void setTextColor(int color) {
        textColor = color;
    }

    /** Sets the number of labels. */
    public void setLabelCount(int count) {
        labelCount = count;
    }

    /** Sets the number of labels and whether exactly that many are drawn. */
    public void setLabelCount(int count, boolean force) {
        labelCount = count;
        forceLabelCount = force;
    }

    /** Sets the axis line width in dp. */
    public void setAxisLineWidth(float width) {
        axisLineWidth = width;
    }

    /** Sets the smallest step between labels. */
    public void setGranularity(float step) {
        granularity = step;
    }

    /** Sets the grid line width in dp. */
    public void setGridLineWidth(float width) {
        gridLineWidth = width;
    }

    /** Fixes the lower end of the axis. */
    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    /** Draws the grid lines dashed: dash and gap lengths in px, then the phase. */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDash = new DashPathEffect(new float[] {lineLength, spaceLength}, phase);
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    /** Sets the label formatter. */
    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.formatter = formatter;
    }
}
