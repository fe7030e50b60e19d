/*
 * Replacement for the chart library's MarkerView (see HorizontalBarChart): a RelativeLayout
 * holding the given layout that the chart refreshes for the selected bar and draws beside it,
 * kept inside the chart it is set on.
 */
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public class MarkerView extends RelativeLayout {
    private HorizontalBarChart chart;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    public void setChartView(HorizontalBarChart chart) {
        this.chart = chart;
    }

    /** Fills the views for the selected entry (subclasses) and lays them out. */
    public void refreshContent(Entry e, Highlight highlight) {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(unspecified, unspecified);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /** Draws the marker with its left edge at posX, centred on posY, inside the chart. */
    public void draw(Canvas canvas, float posX, float posY) {
        float x = posX;
        float y = posY - getHeight() / 2f;
        if (chart != null) {
            x = Math.max(0, Math.min(x, chart.getWidth() - getWidth()));
            y = Math.max(0, Math.min(y, chart.getHeight() - getHeight()));
        }
        int saved = canvas.save();
        canvas.translate(x, y);
        draw(canvas);
        canvas.restoreToCount(saved);
    }
}
