/*
 * Replacement for the chart library's XAxis (see HorizontalBarChart): the category axis, drawn on
 * the left of a horizontal bar chart. Text size in dp.
 */
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public class XAxis {
    private float textSize = 10f;
    private int gridColor = 0xFFDDDDDD;
    private final List<String> labels = new ArrayList<>();

    public void setTextSize(float size) {
        textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public int getGridColor() {
        return gridColor;
    }

    /** The category names, label i for the bars at x == i. */
    public void setLabels(List<String> names) {
        labels.clear();
        labels.addAll(names);
    }

    public List<String> getLabels() {
        return labels;
    }
}
