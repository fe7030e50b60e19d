package com.evsaza.solar.solarcharger.utils;

import com.github.mikephil.charting.charts.HorizontalBarChart;

import java.util.List;

// SKELETON: compile-only shell, to be written.
public class BarChartManager {
    public BarChartManager(HorizontalBarChart chart) {
    }

    public void showPowerBarChart(List<Float> xValues, List<String> names, List<Float> generation,
                                  List<Float> consumption, String label, List<Integer> colors) {
    }

    public void showHorizontalLegend(boolean show) {
    }
}
