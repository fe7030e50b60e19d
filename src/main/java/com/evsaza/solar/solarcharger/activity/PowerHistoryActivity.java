/*
 * Shows a device's power generation and consumption history as a horizontal bar chart by week,
 * month or year, for the device whose Mac arrives in the launching intent. The radio group and the
 * date pickers set dateType and the period label, then call getHistoryData, which posts date, type
 * and mac as JSON; a successful reply goes to historyBarChart, which turns the records into x
 * labels and two value series for BarChartManager. The chooseDate toggle, isShowPopWindow, the
 * arrow icon and the radio buttons' enabled state change together: opening a picker disables the
 * period buttons, and every path that closes it enables them again. onResume resets to the current
 * week and fetches each time the screen returns.
 */
package com.evsaza.solar.solarcharger.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.gson.Gson;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.evsaza.solar.solarcharger.R;
import com.evsaza.solar.solarcharger.base.BaseActivity;
import com.evsaza.solar.solarcharger.config.Constant;
import com.evsaza.solar.solarcharger.model.GetHistoryDataModel;
import com.evsaza.solar.solarcharger.network.ResultCallback;
import com.evsaza.solar.solarcharger.utils.BarChartManager;
import com.blankj.utilcode.util.TimeUtils;
import com.evsaza.solar.solarcharger.view.LineChartMarkView;
import com.evsaza.solar.solarcharger.view.timePicker.OnDateSetListener;
import com.evsaza.solar.solarcharger.view.timePicker.OnNoDateSetListener;
import com.evsaza.solar.solarcharger.view.timePicker.TimePickerDialog;
import com.evsaza.solar.solarcharger.view.timePicker.Type;
import com.zhy.http.okhttp.OkHttpUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;

/**
 * Description:功率历史数据
 */
public class PowerHistoryActivity extends BaseActivity implements OnDateSetListener, OnNoDateSetListener {
    private RadioGroup radioGroup;
    private RadioButton weekButton;
    private RadioButton monthButton;
    private RadioButton yearButton;
    private RelativeLayout headView;
    private ImageView putDownAndUp;
    private TextView dateName;
    private LinearLayout chooseDate;
    /**
     * True while no picker is open, so the next tap on chooseDate opens one; every path that
     * closes a picker sets it back to true.
     */
    private boolean isShowPopWindow = true;
    /**
     * Calendar popup for week and month choice; set to null after dismissal so a later toggle or
     * onDestroy finds no stale window.
     */
    private PopupWindow calendarWindow;
    private View calendarView;
    private TimePickerDialog mDialogYear;
    /**
     * Current period: 1 week, 2 month, 3 year. It decides which picker chooseDate opens, the label
     * format, the request type and how a calendar pick is handled.
     */
    private int dateType;
    private LinearLayout windowLayout;
    private HorizontalBarChart historyDataBarChart;
    private BarChartManager barChartManager;
    /**
     * Device key sent in every history request; stays null when the activity starts without an
     * intent.
     */
    private String mac;
    /**
     * End of the shown week as yyyy-MM-dd 23:59:59; the week reply writes it before
     * historyBarChart runs, because getSevenDayStrings counts the seven labels back from it.
     */
    private String weekEndDate;
    /**
     * Marker for the tapped bar; replaced on each selection and emptied with removeAllViews when
     * the period or date changes, so old content is not left on the new chart.
     */
    private LineChartMarkView mv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_data);
        Intent intent = getIntent();
        if (intent != null) {
            mac = intent.getStringExtra("Mac");
        }
        initViews();
    }

    private void initViews() {
        radioGroup = findViewById(R.id.rg_check);
        weekButton = findViewById(R.id.rb_week);
        monthButton = findViewById(R.id.rb_month);
        yearButton = findViewById(R.id.rb_year);
        putDownAndUp = findViewById(R.id.iv_putDownAndUp);
        chooseDate = findViewById(R.id.ll_chooseDate);
        windowLayout = findViewById(R.id.ll_windowLayout);
        headView = findViewById(R.id.rl_headView);
        dateName = findViewById(R.id.tv_date);
        historyDataBarChart = findViewById(R.id.bc_history);
        /**
         * 年份选择器
         */
        mDialogYear = new TimePickerDialog.Builder()
                .setType(Type.YEAR)
                .setCallBack(this)
                .setCancelCallBack(this)
                .setYearText("")
                .setMonthText("")
                .setDayText("")
                .setHourText("")
                .setMinuteText("")
                .build();
        // Tapping the date bar toggles a picker: the year view opens the year dialog, and the week
        // and month views open the calendar popup; while it is open the radio buttons are disabled
        // so the period cannot change under it.
        chooseDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowPopWindow) {
                    if (dateType == 3) {
                        mDialogYear.show(getSupportFragmentManager(), "year");
                    } else {
                        showCalendarWindow();
                    }
                    putDownAndUp.setImageResource(R.mipmap.icon_device_triangle_up);
                    isShowPopWindow = false;
                    stopClickRadioButton(false);
                } else {
                    putDownAndUp.setImageResource(R.mipmap.icon_device_triangle);
                    if (calendarWindow != null) {
                        if (calendarWindow.isShowing()) {
                            calendarWindow.dismiss();
                            calendarWindow = null;
                        }
                    }
                    isShowPopWindow = true;
                    stopClickRadioButton(true);
                }
            }
        });
        // Each period button sets dateType, shows the current period in dateName, recolors the
        // three buttons and fetches that period for today.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_week:
                        dateType = 1;
                        // The label is this week's Sunday and Saturday, each as yyyyMMdd, joined
                        // by ~; the request date is today as yyyy-MM-dd, the first ten characters
                        // of TimeUtils' default yyyy-MM-dd HH:mm:ss text.
                        dateName.setText(getWeekStartTime(TimeUtils.getNowDate()) + "~" + getWeekEndTime(TimeUtils.getNowDate()));
                        weekButton.setTextColor(getResources().getColor(R.color.white));
                        monthButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                        yearButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                        getHistoryData(TimeUtils.date2String(TimeUtils.getNowDate()).substring(0, 10),dateType,mac);
                        if (mv != null) {
                            mv.removeAllViews();
                        }
                        break;
                    case R.id.rb_month:
                        dateType = 2;
                        /**
                         * 获取当前的年月
                         */
                        dateName.setText(TimeUtils.getNowString().substring(0, 7));
                        weekButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                        monthButton.setTextColor(getResources().getColor(R.color.white));
                        yearButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                        Log.d("rb_month", "rb_month------" + TimeUtils.date2String(TimeUtils.getNowDate()).substring(0, 10));
                        // The month request sends today's full day, while the label keeps only
                        // yyyy-MM.
                        getHistoryData(TimeUtils.date2String(TimeUtils.getNowDate()).substring(0, 10),dateType,mac);
                        if (mv != null) {
                            mv.removeAllViews();
                        }
                        break;
                    case R.id.rb_year:
                        dateType = 3;
                        /**
                         * 获取当前的年
                         */
                        dateName.setText(TimeUtils.getNowString().substring(0, 4));
                        weekButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                        monthButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                        yearButton.setTextColor(getResources().getColor(R.color.white));
                        // The year request date is the four-digit label plus -01, so yyyy becomes
                        // yyyy-01, the same form onDateSet sends.
                        getHistoryData(dateName.getText().toString() + "-01",dateType,mac);
                        if (mv != null) {
                            mv.removeAllViews();
                        }
                        break;
                }
            }
        });
    }

    /**
     * 功率历史数据
     */
    private void getHistoryData(String date,final int type,String mac) {
        // Posts {date, type, mac} as JSON; type is final because the reply callback reads it to
        // choose how to draw.
        Map<String,Object> map = new HashMap<>();
        map.put("date",date);
        map.put("type",type);
        map.put("mac",mac);
        String s = new Gson().toJson(map);
        MediaType JSON = MediaType.parse("application/json");
        OkHttpUtils.postString()
                .url("http://203.0.113.10:10001/App/getSolarPower")
                .mediaType(JSON)
                .content(s)
                .build()
                .execute(new ResultCallback<GetHistoryDataModel>() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("GetHistoryDataModel","onError------" + e);
                        // A network failure goes to BaseActivity's handler as MSG_NETWORK_ERROR;
                        // the chart keeps what it showed before.
                        baseHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
                    }

                    @Override
                    public void onResponse(GetHistoryDataModel getHistoryDataModel, int id) {
                        Log.d("GetHistoryDataModel","onResponse------>"+getHistoryDataModel.getCode());
                        // Replies with any other code are dropped without a message, leaving the
                        // previous chart in place.
                        if (getHistoryDataModel.getCode() == Constant.OPERATE_SUCCESS) {
                            /**
                             * 显示历史数据柱形图
                             */
                            switch (type){
                                // weekEndDate must be set before historyBarChart, since the week
                                // labels derive from it. Both branches yield yyyy-MM-dd: the empty
                                // case turns getWeekEndTime's yyyyMMdd back into that form through
                                // millis, and the other takes the record's time as is, so the
                                // later parse needs that time to be a plain day.
                                case 1:
                                    // The week ends on its newest record's day, or on the Saturday of
                                    // the asked date when the week has no record.
                                    weekEndDate = (getHistoryDataModel.getData().isEmpty()
                                            ? TimeUtils.millis2String(TimeUtils.string2Millis(getWeekEndTime(TimeUtils.string2Date(date, "yyyy-MM-dd")), "yyyyMMdd"), "yyyy-MM-dd")
                                            : getHistoryDataModel.getData().get(getHistoryDataModel.getData().size() - 1).getTime()) + " 23:59:59";
                                    historyBarChart(getHistoryDataModel,1);
                                    break;
                                case 2:
                                    historyBarChart(getHistoryDataModel,2);
                                    break;
                                case 3:
                                    historyBarChart(getHistoryDataModel,3);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // Each request shows the progress dialog before sending, and onAfter hides
                        // it after either outcome.
                        showProgressbarDialog(true);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        dissMissProgressbarDialog();
                    }
                });
    }

    /**
     * 历史数据柱形图
     */
    private void historyBarChart(final GetHistoryDataModel getHistoryDataModel,int type) {
        // A fresh BarChartManager is built on the same chart for every reply; the old one is
        // simply dropped.
        if (barChartManager != null) {
            barChartManager = null;
        }
        barChartManager = new BarChartManager(historyDataBarChart);
        YAxis yAxis = historyDataBarChart.getAxisLeft();
        XAxis xAxis = historyDataBarChart.getXAxis();
        xAxis.setTextSize(10f);
        // 0x8C000000 is black with alpha 0x8C, about 55% opacity, used for both axes' grid lines.
        xAxis.setGridColor(0x8C000000);
        yAxis.setGridColor(0x8C000000);
        yAxis.setTextColor(getResources().getColor(R.color.black));
        List<String> xAxisNames = new ArrayList<>();//X轴
        List<Float> xValues = new ArrayList<>();//X轴的值(即下标)
        List<Float> yValues = new ArrayList<>();//Y轴的值
        List<Float> yValueChargePower = new ArrayList<>();//充电功率
        // dataList copies the records in received order before the model's own list is reversed in
        // place below; the marker gets this copy and the bars get the reversed list.
        final List<GetHistoryDataModel.DataBean> dataList = new ArrayList<>();
        dataList.addAll(getHistoryDataModel.getData());
        // After this reversal, index 0 is the last record received, matching the reversed x labels
        // whose first entry is the latest slot.
        Collections.reverse(getHistoryDataModel.getData());
        switch (type){
            // Seven bars: bar i takes record i counted back from the last one received, or zero
            // when fewer came, and records beyond seven are not drawn. Example: 3 records fill
            // bars 0–2, and bars 3–6 are zero.
            case 1:
                historyDataBarChart.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.d_320));
                xAxisNames.addAll(getSevenDayStrings());//虚拟表头
                /**
                 * 柱状数据
                 */
                for (int i = 0; i < 7; i++) {
                    xValues.add((float) i);
                    if (i < getHistoryDataModel.getData().size()) {
                        yValues.add(getHistoryDataModel.getData().get(i).getPowerGeneration());
                        yValueChargePower.add(getHistoryDataModel.getData().get(i).getPowerConsumption());
                    } else {
                        yValues.add(0f);
                        yValueChargePower.add(0f);
                    }
                }
                break;
            case 2:
                historyDataBarChart.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.d_700));
                int year = 0,month = 0;
                // Year and month come from characters 0–3 and 5–6 of the first record after
                // reversal. When no record came or the month text fails to parse, month stays 0,
                // getMonthOfDay returns 0, and the chart gets no labels and no bars.
                if (getHistoryDataModel.getData().size() > 0) {
                    /** 截取日期的年月 */
                    String yearStr  = getHistoryDataModel.getData().get(0).getTime().substring(0,4);
                    String monthStr = getHistoryDataModel.getData().get(0).getTime().substring(5,7);
                    try {
                        year  = Integer.parseInt(yearStr);
                        month = Integer.parseInt(monthStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Labels run from the month's last day down to 1. Example: a 31-day month with 10
                // records puts them in bars 0–9 under labels 31 to 22, with zero in the other 21
                // bars; records past the day count are not drawn.
                xAxisNames.addAll(getMonthStrings(year,month));
                /**
                 * 获取本月天数
                 */
                int monthOfDay = getMonthOfDay(year,month);
                /**
                 * 柱状数据 monthOfDay
                 */

                for (int i = 0; i < monthOfDay; i++) {
                    xValues.add((float) i);
                    if (i < getHistoryDataModel.getData().size()) {
                        /**
                         *  Y轴的值
                         */
                        yValues.add(getHistoryDataModel.getData().get(i).getPowerGeneration());
                        yValueChargePower.add(getHistoryDataModel.getData().get(i).getPowerConsumption());
                    } else {
                        yValues.add(0f);
                        yValueChargePower.add(0f);
                    }
                }
                break;
            case 3:
                // Twelve bars under labels 12 down to 1: bar 0, labelled 12, gets the last record
                // received, and missing months are zero.
                historyDataBarChart.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.d_320));
                xAxisNames.addAll(getYearStrings());//虚拟表头
                /**
                 * 柱状数据
                 */
                for (int i = 0; i < 12; i++) {
                    xValues.add((float) i);
                    if (i < getHistoryDataModel.getData().size()) {
                        yValues.add(getHistoryDataModel.getData().get(i).getPowerGeneration());
                        yValueChargePower.add(getHistoryDataModel.getData().get(i).getPowerConsumption());
                    } else {
                        yValues.add(0f);
                        yValueChargePower.add(0f);
                    }
                }
                break;
        }

        // Tapping a bar rebuilds the marker from the received-order copy and the tapped entry;
        // clearing the selection does nothing.
        historyDataBarChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                setMarkerView(PowerHistoryActivity.this,dataList,e);
            }

            @Override
            public void onNothingSelected() {

            }
        });
        // Both value lists hold one entry per x position, the same count as the labels; the
        // current year string and the two colors from getDefaultColorList go to BarChartManager
        // with them.
        barChartManager.showPowerBarChart(xValues, xAxisNames, yValues, yValueChargePower, TimeUtils.getNowString().substring(0, 4), getDefaultColorList());
        barChartManager.showHorizontalLegend(false);
    }

    /**
     * A new calendar popup is built on each open; picking a day closes it and restores the toggle
     * state, the same end state as a second tap on chooseDate.
     */
    private void showCalendarWindow() {
        calendarView = LayoutInflater.from(this).inflate(R.layout.calendar_popwindow_item, null);
        calendarWindow = new PopupWindow(calendarView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        calendarWindow.setAnimationStyle(R.style.AlphaAnimation);
        calendarWindow.setTouchable(true);
        // Outside taps do not close it and it takes no focus, so it stays open until a day is
        // picked or chooseDate is tapped again.
        calendarWindow.setOutsideTouchable(false);
        calendarWindow.setFocusable(false);
        // 0x66000000 is black at alpha 0x66, about 40% opacity, behind the calendar.
        calendarWindow.setBackgroundDrawable(new ColorDrawable(0x66000000));
        calendarWindow.update();
        MaterialCalendarView calendarViews = calendarView.findViewById(R.id.mcv_calendarView);
        // Today starts out selected.
        calendarViews.setDateSelected(new Date(System.currentTimeMillis()), true);
        calendarViews.setWeekDayLabels(new String[]{"Sun", "Mon", "Tue", "Wed", "Thur", "Fri", "Sat"});
        calendarViews.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                // The week bounds are computed for any view but used only in the week case.
                String weekStartTime = getWeekStartTime(date.getDate());
                String weekEndTime = getWeekEndTime(date.getDate());
                if (dateType == 1) {
                    dateName.setText(weekStartTime + "~" + weekEndTime);
                    // Sends the picked day itself as yyyy-MM-dd; for an empty reply the week end
                    // is derived from this day.
                    getHistoryData(TimeUtils.date2String(date.getDate()).substring(0, 10),dateType,mac);
                } else if (dateType == 2) {
                    dateName.setText(TimeUtils.date2String(date.getDate()).substring(0, 7));
                    getHistoryData(TimeUtils.date2String(date.getDate()).substring(0, 10),dateType,mac);
                } else {
                    // chooseDate opens the year dialog rather than this calendar in year view, so
                    // a pick arriving here only logs and fetches nothing.
                    Log.d("onDateSelected", "onResponse888------>" + TimeUtils.date2Millis(date.getDate()));
                }
                if (calendarWindow != null) {
                    calendarWindow.dismiss();
                    calendarWindow = null;
                }
                isShowPopWindow = true;
                putDownAndUp.setImageResource(R.mipmap.icon_device_triangle);
                if (mv != null) {
                    mv.removeAllViews();
                }
                stopClickRadioButton(true);
            }
        });
        // Drops down under the header view at full width.
        calendarWindow.showAsDropDown(headView, 0, 0, Gravity.CENTER);
    }


    /**
     * 获取默认的颜色列表
     *
     * @return
     */
    private List<Integer> getDefaultColorList() {
        // Two colors, in this order, passed to showPowerBarChart with the two value series.
        List<Integer> colorList = new ArrayList<>();
        colorList.add(getResources().getColor(R.color.good));
        colorList.add(getResources().getColor(R.color.fast));
        return colorList;
    }

    /**
     * 一周七天的日期及星期缩写
     */
    private List<String> getSevenDayStrings() {
        List<String> xAxisNames = new ArrayList<>();//X轴
        // weekEndDate is parsed with TimeUtils' default yyyy-MM-dd HH:mm:ss pattern, giving the
        // last second of the end day.
        long endTime = TimeUtils.string2Millis(weekEndDate);
        // 518400001 ms is six days (6 × 86,400,000) plus 1 ms, so date1 falls at 23:59:58.999 six
        // days before the end day; each later step subtracts one day less, down to endTime − 1 on
        // the end day itself.
        long date1 = endTime - 518400001L;
        // Each label is MM-dd followed by the first three letters of the US weekday name in
        // parentheses.
        xAxisNames.add(longToDateForMonthAndDay(date1) + "(" + TimeUtils.getUSWeek(TimeUtils.millis2Date(date1)).substring(0, 3) + ")");
        long date2 = endTime - 432000001L;
        xAxisNames.add(longToDateForMonthAndDay(date2) + "(" + TimeUtils.getUSWeek(TimeUtils.millis2Date(date2)).substring(0, 3) + ")");
        long date3 = endTime - 345600001L;
        xAxisNames.add(longToDateForMonthAndDay(date3) + "(" + TimeUtils.getUSWeek(TimeUtils.millis2Date(date3)).substring(0, 3) + ")");
        long date4 = endTime - 259200001L;
        xAxisNames.add(longToDateForMonthAndDay(date4) + "(" + TimeUtils.getUSWeek(TimeUtils.millis2Date(date4)).substring(0, 3) + ")");
        long date5 = endTime - 172800001L;
        // This slot keeps four letters: when the week ends on Saturday it is Thursday and reads
        // Thur, as in getWeekStrings.
        xAxisNames.add(longToDateForMonthAndDay(date5) + "(" + TimeUtils.getUSWeek(TimeUtils.millis2Date(date5)).substring(0, 4) + ")");
        long date6 = endTime - 86400001L;
        xAxisNames.add(longToDateForMonthAndDay(date6) + "(" + TimeUtils.getUSWeek(TimeUtils.millis2Date(date6)).substring(0, 3) + ")");
        long date7 = endTime - 1L;
        xAxisNames.add(longToDateForMonthAndDay(date7) + "(" + TimeUtils.getUSWeek(TimeUtils.millis2Date(date7)).substring(0, 3) + ")");
        // Reversed so the end day comes first, matching the reversed records in historyBarChart.
        Collections.reverse(xAxisNames);
        return xAxisNames;
    }

    /**
     * Formats millis as MM-dd in the default time zone and locale, with a new formatter per call.
     */
    public static String longToDateForMonthAndDay(long lo){
        Date date = new Date(lo);
        SimpleDateFormat sd = new SimpleDateFormat("MM-dd");
        return sd.format(date);
    }

    /**
     * 获取当前周
     *
     * @return
     */
    private List<String> getWeekStrings() {
        // Fixed Sunday-first weekday abbreviations; it reads no date.
        List<String> xAxisNames = new ArrayList<>();//X轴
        xAxisNames.add("Sun");
        xAxisNames.add("Mon");
        xAxisNames.add("Tue");
        xAxisNames.add("Wed");
        xAxisNames.add("Thur");
        xAxisNames.add("Fri");
        xAxisNames.add("Sat");
        return xAxisNames;
    }

    /**
     * 获取当前月
     *
     * @return
     */
    private List<String> getMonthStrings(int year,int month) {
        List<String> xAxisNames = new ArrayList<>();//X轴
        // Adds "1" up to the day count, then reverses, so a 30-day month gives 30 first and 1
        // last; a count of 0 gives an empty list.
        for (int i = 0; i < getMonthOfDay(year,month); i++) {
            xAxisNames.add(""+(i+1));
        }
        Collections.reverse(xAxisNames);
        return xAxisNames;
    }

    /**
     * 获取当月共多少天
     */
    private int getMonthOfDay(int year,int month) {
        // Returns 0 for any month outside 1–12, which is what the month chart gets when no record
        // came.
        int day = 0;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                day = 30;
                break;
            case 2:
                // Gregorian leap rule: divisible by 4 and not by 100, or divisible by 400.
                if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
                    day = 29;
                } else {
                    day = 28;
                }
                break;
        }
        return day;
    }

    /**
     * 获取当前年
     *
     * @return
     */
    private List<String> getYearStrings() {
        List<String> xAxisNames = new ArrayList<>();//X轴
        // Labels 1 to 12, reversed to run from 12 down to 1.
        for (int i = 0; i < 12; i++) {
            xAxisNames.add(""+(i+1));
        }
        Collections.reverse(xAxisNames);
        return xAxisNames;
    }

    /**
     * 获取本周开始的日期
     */
    public static String getWeekStartTime(Date date) {
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        // With Sunday as the first day, setting DAY_OF_WEEK to SUNDAY moves to the Sunday that
        // starts the date's week; a Sunday input returns itself. The result is yyyyMMdd.
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY); // Sunday
        return mSimpleDateFormat.format(calendar.getTime());
    }

    /**
     * 获取本周结束的日期
     */
    public static String getWeekEndTime(Date date) {
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        calendar.setTime(date);
        // Same Sunday-first week, moved to its Saturday: a Saturday input returns itself, and a
        // Sunday input moves forward six days.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY); // Saturday
        return mSimpleDateFormat.format(calendar.getTime());
    }

    /**
     * 获取本周结束的日期
     */
    public static String getWeekEndTimeForTime(Date date) {
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        // Without setFirstDayOfWeek the week follows the default locale's first day, so in a
        // Monday-first locale a Sunday input resolves to the Saturday before it. The pattern's hh
        // is the 12-hour clock and carries no AM/PM field.
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY); // Saturday
        return mSimpleDateFormat.format(calendar.getTime());
    }

    /**
     * 控制可不可点击
     *
     * @param key
     */
    private void stopClickRadioButton(boolean key) {
        // false disables all three period buttons while a picker is open, and true restores them;
        // selected state takes the same value.
        weekButton.setClickable(key);
        weekButton.setFocusable(key);
        weekButton.setEnabled(key);
        weekButton.setSelected(key);
        monthButton.setClickable(key);
        monthButton.setFocusable(key);
        monthButton.setEnabled(key);
        monthButton.setSelected(key);
        yearButton.setClickable(key);
        yearButton.setFocusable(key);
        yearButton.setEnabled(key);
        yearButton.setSelected(key);
    }

    /**
     * 显示markerView
     */
    private void setMarkerView(Context context,List<GetHistoryDataModel.DataBean> dataList,Entry entry) {
        // Each tap makes a new marker from the received-order records and the tapped entry and
        // attaches it to the chart; invalidate redraws so it shows at once.
        if (mv != null) {
            mv = null;
        }
        mv = new LineChartMarkView(context,dataList,entry);
        mv.setChartView(historyDataBarChart);
        historyDataBarChart.setMarker(mv);
        historyDataBarChart.invalidate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //设置radioGroup选中哪一项
        ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
        dateType = 1;
        dateName.setText(getWeekStartTime(TimeUtils.getNowDate()) + "~" + getWeekEndTime(TimeUtils.getNowDate()));
        weekButton.setTextColor(getResources().getColor(R.color.white));
        monthButton.setTextColor(getResources().getColor(R.color.colorPrimary));
        yearButton.setTextColor(getResources().getColor(R.color.colorPrimary));
        getHistoryData(TimeUtils.date2String(TimeUtils.getNowDate()).substring(0, 10),dateType,mac);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the popup here keeps it from outliving the activity's window.
        if (calendarWindow != null) {
            calendarWindow.dismiss();
            calendarWindow = null;
        }
    }

    /**
     * 根据时间戳得到日期（格式yyyy）
     * @param lo
     * @return
     */
    public static String longToDateForYear(long lo){
        Date date = new Date(lo);
        // yyyy in the default locale; the result serves as the year label and, with -01 added, as
        // the request date.
        SimpleDateFormat sd = new SimpleDateFormat("yyyy", Locale.getDefault());
        return sd.format(date);
    }

    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millis) {
        // A chosen year becomes the label and a type 3 request for yyyy-01; the toggle, arrow and
        // buttons return to the closed state and the old marker is cleared.
        dateName.setText(longToDateForYear(millis));
        isShowPopWindow = true;
        putDownAndUp.setImageResource(R.mipmap.icon_device_triangle);
        stopClickRadioButton(true);
        if (mv != null) {
            mv.removeAllViews();
        }
        getHistoryData(dateName.getText().toString() + "-01",3,mac);
    }

    @Override
    public void onNoDateSet() {
        // Cancel restores the closed toggle state without fetching, so the chart and label stay as
        // they were.
        isShowPopWindow = true;
        putDownAndUp.setImageResource(R.mipmap.icon_device_triangle);
        stopClickRadioButton(true);
    }
}
