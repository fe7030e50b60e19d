/*
 * Replacement for the chart library's Entry (com.github.mikephil.charting), which no registry
 * serves: written for this project, only the members the app and HorizontalBarChart call.
 * One bar: its place on the category axis (x) and its value (y).
 */
package com.github.mikephil.charting.data;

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
