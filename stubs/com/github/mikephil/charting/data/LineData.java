/*
 * Stand-in for MPAndroidChart's LineData, written for this project: only the members the app
 * calls.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The lines a LineChart shows.
 */
public class LineData {

    public final List<LineDataSet> dataSets = new ArrayList<>();

    /** Adds a line. */
    public void addDataSet(LineDataSet set) {
        dataSets.add(set);
    }

    /** Sets the draw-values flag of every line added so far. */
    public void setDrawValues(boolean drawValues) {
        for (LineDataSet set : dataSets) {
            set.setDrawValues(drawValues);
        }
    }
}
