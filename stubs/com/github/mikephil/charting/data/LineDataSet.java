/*
 * Stand-in for MPAndroidChart's LineDataSet, written for this project: only the members the app
 * calls. The settings are public fields so that LineChart can read them when it draws.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;
import com.github.mikephil.charting.components.YAxis;
import java.util.List;

/**
 * One line of the chart: its points, legend label, colour and drawing options.
 */
public class LineDataSet {

    /** How the points are joined; null joins them with straight segments. */
    public enum Mode {
        CUBIC_BEZIER, HORIZONTAL_BEZIER
    }

    public final List<Entry> entries;
    public String label;
    public int color = Color.rgb(140, 234, 255);
    public int circleColor = Color.rgb(140, 234, 255);
    public boolean drawCircles = true;
    public boolean drawValues = true;
    public Mode mode;
    public YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    /** Sets the legend label. */
    public void setLabel(String label) {
        this.label = label;
    }

    /** Sets the line colour. */
    public void setColor(int color) {
        this.color = color;
    }

    /** Sets whether each point's value is written above it. */
    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    /** Sets the colour of the point circles. */
    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    /** Sets whether a circle is drawn at each point. */
    public void setDrawCircles(boolean drawCircles) {
        this.drawCircles = drawCircles;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /** Chooses the Y axis (left or right) that scales this line. */
    public void setAxisDependency(YAxis.AxisDependency axisDependency) {
        this.axisDependency = axisDependency;
    }
}
