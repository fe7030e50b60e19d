// SKELETON: compile-only shell, to be written.
package com.github.mikephil.charting.components;
import android.content.Context; import android.widget.RelativeLayout; import com.github.mikephil.charting.charts.HorizontalBarChart;
public class MarkerView extends RelativeLayout { public MarkerView(Context c, int l) { super(c); } public void setChartView(HorizontalBarChart c) {} }
