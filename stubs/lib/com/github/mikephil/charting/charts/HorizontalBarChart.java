// SKELETON: compile-only shell, to be written.
package com.github.mikephil.charting.charts;
import android.content.Context; import android.util.AttributeSet; import android.view.View;
import com.github.mikephil.charting.components.*; import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
public class HorizontalBarChart extends View { public HorizontalBarChart(Context c, AttributeSet a) { super(c, a); }
public YAxis getAxisLeft() { return new YAxis(); } public XAxis getXAxis() { return new XAxis(); }
public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {} public void setMarker(MarkerView m) {} }
