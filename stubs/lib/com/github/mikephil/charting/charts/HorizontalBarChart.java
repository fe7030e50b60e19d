/*
 * Replacement for the chart library's HorizontalBarChart (com.github.mikephil.charting), which no
 * registry serves: written for this project from its callers, a plain View that draws the bars it
 * is given. The categories run up from the bottom (x == 0 lowest), one band each holding one bar
 * per series, named on the left by the XAxis labels; the values run right from 0 along the bottom
 * axis. A tap on a bar selects it and tells the listener; the marker, if set, is drawn beside it.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A plain View that takes the series and their colours straight through setData, unlike the
 * library's chart, which takes its own data object; only a finished tap is handled here, with no
 * dragging, zooming or animation.
 */
public class HorizontalBarChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final List<List<Entry>> sets = new ArrayList<>();
    private final List<Integer> colors = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF plot = new RectF();
    private final float dp;
    private OnChartValueSelectedListener listener;
    private MarkerView marker;
    private Entry selected;
    private Highlight highlight;
    private int categories;
    private float step = 1;
    private float axisMax = 1;

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = getResources().getDisplayMetrics().density;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        listener = l;
    }

    public void setMarker(MarkerView m) {
        marker = m;
    }

    /** Shows the series, series i in colors.get(i); clears the selection. */
    public void setData(List<List<Entry>> data, List<Integer> colors) {
        sets.clear();
        sets.addAll(data);
        this.colors.clear();
        this.colors.addAll(colors);
        selected = null;
        highlight = null;
        categories = xAxis.getLabels().size();
        float max = 0;
        for (List<Entry> set : sets) {
            for (Entry e : set) {
                max = Math.max(max, e.getY());
                categories = Math.max(categories, (int) e.getX() + 1);
            }
        }
        // Five or so grid steps of 1, 2 or 5 times a power of ten.
        double raw = max > 0 ? max / 5 : 1;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double nice = raw / magnitude <= 1 ? 1 : raw / magnitude <= 2 ? 2 : raw / magnitude <= 5 ? 5 : 10;
        step = (float) (nice * magnitude);
        axisMax = step * Math.max(1, (float) Math.ceil(max / step));
        invalidate();
    }

    private void computePlot() {
        paint.setTextSize(xAxis.getTextSize() * dp);
        float labelWidth = 0;
        for (String label : xAxis.getLabels()) {
            labelWidth = Math.max(labelWidth, paint.measureText(label));
        }
        plot.set(getPaddingLeft() + labelWidth + 12 * dp, getPaddingTop() + 8 * dp,
                getWidth() - getPaddingRight() - 20 * dp, getHeight() - getPaddingBottom() - 24 * dp);
    }

    /** The bar of series s for entry e: a slice of its category's band. */
    private RectF bar(Entry e, int s) {
        float band = plot.height() / categories;
        float height = band * 0.8f / sets.size();
        float top = plot.bottom - (e.getX() + 1) * band + band * 0.1f + s * height;
        // A negative value gives an empty bar at zero here, where the library draws it on the
        // other side of zero.
        return new RectF(plot.left, top, plot.left + plot.width() * Math.max(0, e.getY()) / axisMax, top + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (categories == 0) {
            return;
        }
        computePlot();
        float band = plot.height() / categories;
        List<String> labels = xAxis.getLabels();
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setColor(0xFF444444);
        for (int i = 0; i < labels.size(); i++) {
            canvas.drawText(labels.get(i), plot.left - 6 * dp, plot.bottom - (i + 0.5f) * band + paint.getTextSize() / 3, paint);
        }
        paint.setColor(xAxis.getGridColor());
        for (int i = 0; i <= categories; i++) {
            canvas.drawLine(plot.left, plot.bottom - i * band, plot.right, plot.bottom - i * band, paint);
        }
        paint.setTextSize(10 * dp);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int k = 0; k * step <= axisMax; k++) {
            float v = k * step;
            float x = plot.left + plot.width() * v / axisMax;
            paint.setColor(axisLeft.getGridColor());
            canvas.drawLine(x, plot.top, x, plot.bottom, paint);
            paint.setColor(axisLeft.getTextColor());
            canvas.drawText(v == (long) v ? String.valueOf((long) v) : String.format(Locale.US, "%.1f", v), x, plot.bottom + 16 * dp, paint);
        }
        for (int s = 0; s < sets.size(); s++) {
            paint.setColor(colors.get(s % colors.size()));
            for (Entry e : sets.get(s)) {
                RectF r = bar(e, s);
                canvas.drawRect(r.left, r.top, r.right, r.bottom, paint);
            }
        }
        if (marker != null && highlight != null) {
            marker.refreshContent(selected, highlight);
            RectF r = bar(selected, highlight.getDataSetIndex());
            marker.draw(canvas, r.right + 4 * dp, r.centerY());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (categories == 0) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            select(event.getX(), event.getY());
        }
        return true;
    }

    /** Selects the bar whose row holds the tap, or nothing. */
    private void select(float x, float y) {
        computePlot();
        selected = null;
        highlight = null;
        // A tap anywhere across a bar's row, inside the plot, selects that bar whatever its
        // length, and tapping the selected bar again keeps it selected, unlike the library, which
        // picks the nearest value and clears the selection on a second tap.
        for (int s = 0; s < sets.size() && selected == null && x >= plot.left && x <= plot.right; s++) {
            for (Entry e : sets.get(s)) {
                RectF r = bar(e, s);
                if (y >= r.top && y < r.bottom) {
                    selected = e;
                    highlight = new Highlight(e.getX(), s);
                    break;
                }
            }
        }
        invalidate();
        if (listener != null) {
            if (selected != null) {
                listener.onValueSelected(selected, highlight);
            } else {
                listener.onNothingSelected();
            }
        }
    }
}
