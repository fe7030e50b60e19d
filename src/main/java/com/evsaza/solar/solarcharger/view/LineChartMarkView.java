package com.evsaza.solar.solarcharger.view;

import android.content.Context;

import com.evsaza.solar.solarcharger.model.GetHistoryDataModel;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

// SKELETON: compile-only shell, to be written.
public class LineChartMarkView extends MarkerView {
    public LineChartMarkView(Context context, List<GetHistoryDataModel.DataBean> dataList, Entry entry) {
        super(context, 0);
    }
}
