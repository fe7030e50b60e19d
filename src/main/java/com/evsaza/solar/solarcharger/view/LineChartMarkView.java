/*
 * Shows a chart marker with the time, generation and consumption of the data bean behind a
 * highlighted entry. The constructor fills the texts for an initial entry, and the chart calls
 * refreshContent for each new highlight. Both paths map the entry's x to a list index counted from
 * the end.
 */
package com.evsaza.solar.solarcharger.view;

import android.content.Context;
import android.widget.TextView;

import com.evsaza.solar.solarcharger.R;
import com.evsaza.solar.solarcharger.model.GetHistoryDataModel;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

/**
 * The marker beside a selected bar: its day and the generated and consumed power.
 * dataList is oldest first while the bars count from the newest (x == 0), as the chart shows them.
 */
public class LineChartMarkView extends MarkerView {
    private List<GetHistoryDataModel.DataBean> dataList;
    private TextView tvTime;
    private TextView tvGeneration;
    private TextView tvConsumption;

    public LineChartMarkView(Context context, List<GetHistoryDataModel.DataBean> dataList, Entry entry) {
        super(context, R.layout.mark_view);
        this.dataList = dataList;
        tvTime = findViewById(R.id.tv_time);
        tvGeneration = findViewById(R.id.tv_data_1);
        tvConsumption = findViewById(R.id.tv_data_2);
        showEntry(entry);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        showEntry(e);
        super.refreshContent(e, highlight);
    }

    private void showEntry(Entry entry) {
        // With five beans, x = 0 gives index 4, the last bean, and x = 4 gives index 0. A
        // fractional x is truncated toward zero before the subtraction.
        int index = dataList.size() - 1 - (int) entry.getX();
        // An x outside the list leaves the previous texts shown instead of throwing.
        if (index < 0 || index >= dataList.size()) {
            return;
        }
        GetHistoryDataModel.DataBean bean = dataList.get(index);
        tvTime.setText(bean.getTime());
        tvGeneration.setText("Generation: " + bean.getPowerGeneration());
        tvConsumption.setText("Consumption: " + bean.getPowerConsumption());
    }
}
