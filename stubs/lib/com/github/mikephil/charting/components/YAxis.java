/*
 * Replacement for the chart library's YAxis (see HorizontalBarChart): the value axis, drawn below
 * a horizontal bar chart with its grid lines across the bars.
 */
package com.github.mikephil.charting.components;

public class YAxis {
    private int gridColor = 0xFFDDDDDD;
    private int textColor = 0xFF000000;

    public void setGridColor(int color) {
        gridColor = color;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }
}
