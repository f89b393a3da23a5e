/*
 * Stand-in for MPAndroidChart's Entry, written for this project: only the members the app calls.
 */
package com.github.mikephil.charting.data;

/**
 * One point of a line, x and y in data units.
 */
public class Entry {

    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
