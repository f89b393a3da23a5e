/*
 * Stand-in for MPAndroidChart's Description, written for this project: the app only passes null
 * to LineChart.setDescription, so the class has no members.
 */
package com.github.mikephil.charting.components;

/**
 * Chart description text; this stand-in chart draws none.
 */
public class Description {
}
