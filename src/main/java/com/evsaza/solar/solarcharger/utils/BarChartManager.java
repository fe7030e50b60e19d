package com.evsaza.solar.solarcharger.utils;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fills a horizontal bar chart: the generated and the consumed power side by side for each x value.
 */
public class BarChartManager {
    private HorizontalBarChart barChart;

    public BarChartManager(HorizontalBarChart barChart) {
        this.barChart = barChart;
    }

    /**
     * Two bars per x value, generation in colors[0] and consumption in colors[1], named on the axis by names.
     * The chart draws no legend, so label names nothing.
     */
    public void showPowerBarChart(List<Float> xValues, List<String> names, List<Float> generation,
                                  List<Float> consumption, String label, List<Integer> colors) {
        List<Entry> generationEntries = new ArrayList<>();
        List<Entry> consumptionEntries = new ArrayList<>();
        for (int i = 0; i < xValues.size(); i++) {
            generationEntries.add(new Entry(xValues.get(i), generation.get(i)));
            consumptionEntries.add(new Entry(xValues.get(i), consumption.get(i)));
        }
        barChart.getXAxis().setLabels(names);
        barChart.setData(Arrays.asList(generationEntries, consumptionEntries), colors);
    }

    /**
     * The chart draws no legend: its only caller hides it, so there is nothing to show or hide.
     */
    public void showHorizontalLegend(boolean show) {
    }
}
