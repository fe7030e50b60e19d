/*
 * Tests PowerHistoryActivity, which charts a charger's daily, monthly or yearly generation and
 * consumption from the cloud server as a horizontal bar chart. Expected values come from history,
 * which posts the same request the screen sends, and shown bars are read back by drawing the chart
 * onto Drawn, a Canvas that records each text by its y position and each rectangle by paint
 * colour. matches compares bars with values by proportion, since absolute widths depend on the
 * chart's scale. setUp waits in settle for the first requests, so no late answer redraws over a
 * later tab or pick; private methods and fields are reached by reflection.
 */
package com.evsaza.solar.solarcharger.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.evsaza.solar.solarcharger.R;
import com.evsaza.solar.solarcharger.StandIns;
import com.evsaza.solar.solarcharger.view.timePicker.TimePickerDialog;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.google.gson.Gson;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import standins.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class PowerHistoryActivityTest {
    /**
     * Sent as the "Mac" extra and in each history request.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    private CloudServer cloud;
    private PowerHistoryActivity activity;
    private HorizontalBarChart chart;

    @Before
    public void setUp() throws Exception {
        cloud = StandIns.cloud();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PowerHistoryActivity.class).putExtra("Mac", MAC);
        activity = Robolectric.buildActivity(PowerHistoryActivity.class, intent).setup().get();
        chart = activity.findViewById(R.id.bc_history);
        settle();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void weekShowsEachDaysGenerationAndConsumptionWithDateAndWeekday() throws Exception {
        // getValue gives Monday 1 to Sunday 7, so % 7 maps Sunday to 0: a Wednesday goes back
        // three days, a Sunday stays.
        LocalDate sunday = LocalDate.now().minusDays(LocalDate.now().getDayOfWeek().getValue() % 7);
        // Bars in the good colour are generation, those in the fast colour consumption.
        StandIns.waitFor(() -> bars(R.color.good).size() == 7);
        String[] days = {"Sun", "Mon", "Tue", "Wed", "Thur", "Fri", "Sat"};
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            labels.add(sunday.plusDays(i).format(DateTimeFormatter.ofPattern("MM-dd")) + "(" + days[i] + ")");
        }
        // Texts are ordered by y, so the first seven are the day labels from top to bottom.
        assertEquals(labels, new ArrayList<>(new Drawn().texts.values()).subList(0, 7));
        assertTrue(matches(bars(R.color.good), history(sunday.toString(), 1, "powerGeneration")));
        assertTrue(matches(bars(R.color.fast), history(sunday.toString(), 1, "powerConsumption")));
        assertEquals(yyyyMMdd(sunday) + "~" + yyyyMMdd(sunday.plusDays(6)), text(R.id.tv_date));
    }

    @Test
    public void monthAndYearShowADayOrMonthEach() throws Exception {
        activity.findViewById(R.id.rb_month).performClick();
        // One bar per day of the current month; the year view has 12.
        StandIns.waitFor(() -> bars(R.color.good).size() == YearMonth.now().lengthOfMonth());
        assertEquals(YearMonth.now().toString(), text(R.id.tv_date));
        activity.findViewById(R.id.rb_year).performClick();
        StandIns.waitFor(() -> bars(R.color.good).size() == 12);
        assertEquals(String.valueOf(LocalDate.now().getYear()), text(R.id.tv_date));
    }

    @Test
    public void pickingADayOrAYearReloads() throws Exception {
        StandIns.waitFor(() -> bars(R.color.good).size() == 7);
        LocalDate today = LocalDate.now();
        // A day one week away inside this month: back 7 from day 15 on, forward 7 before, so the
        // calendar stays on this month.
        LocalDate day = today.plusDays(today.getDayOfMonth() > 14 ? -7 : 7);
        LocalDate sunday = day.minusDays(day.getDayOfWeek().getValue() % 7);
        activity.findViewById(R.id.ll_chooseDate).performClick();
        // Runs pending main-thread work so the date popup is shown.
        StandIns.waitFor(() -> true);
        View calendar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(click(calendar, CalendarDay.from(date(day))));
        // The reload is done when the top label starts with that week's Sunday.
        StandIns.waitFor(() -> new Drawn().texts.firstEntry().getValue().startsWith(sunday.format(DateTimeFormatter.ofPattern("MM-dd"))));
        assertEquals(yyyyMMdd(sunday) + "~" + yyyyMMdd(sunday.plusDays(6)), text(R.id.tv_date));
        assertTrue(matches(bars(R.color.good), history(sunday.toString(), 1, "powerGeneration")));

        activity.findViewById(R.id.rb_year).performClick();
        StandIns.waitFor(() -> bars(R.color.good).size() == 12);
        int year = today.getYear() - 2;
        pickYear(year);
        // Type 3 asks for a whole year, here for the year picked.
        List<Float> values = history(year + "-01-01", 3, "powerConsumption");
        StandIns.waitFor(() -> matches(bars(R.color.fast), values));
        assertEquals(String.valueOf(year), text(R.id.tv_date));
        // Cancelling the year picker gives the tabs back.
        pickYear(0);
        assertTrue(activity.findViewById(R.id.rb_week).isEnabled());
    }

    /**
     * Waits until the two week requests that onResume sends have been answered and drawn. The
     * screen draws whichever answer comes last, so a late one would redraw the week over a later
     * tab or pick.
     */
    private void settle() throws Exception {
        // The dispatcher of the OkHttp client that OkHttpUtils sends the screen's requests
        // through.
        Dispatcher dispatcher = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        StandIns.waitFor(() -> dispatcher.queuedCallsCount() + dispatcher.runningCallsCount() == 0);
        // Once no call is queued or running, idling the main looper runs their posted callbacks,
        // which draw the answers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the year picker and picks year, or cancels it for 0. */
    private void pickYear(int year) throws Exception {
        activity.findViewById(R.id.ll_chooseDate).performClick();
        // The fragment is found before its view is created, so both are awaited.
        StandIns.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("year") != null
                && activity.getSupportFragmentManager().findFragmentByTag("year").getView() != null);
        TimePickerDialog picker = (TimePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("year");
        if (year == 0) {
            picker.getView().findViewById(R.id.tv_cancel).performClick();
        } else {
            ((NumberPicker) picker.getView().findViewById(R.id.year)).setValue(year);
            picker.getView().findViewById(R.id.tv_sure).performClick();
        }
        // The picker is gone once the fragment is removed.
        StandIns.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("year") == null);
    }

    @Test
    public void missingRecordsShowAsZeroBars() throws Exception {
        StandIns.waitFor(() -> bars(R.color.good).size() == 7);
        cloud.stop();
        // A new server with records only from 2024-01-03 on.
        cloud = StandIns.cloud("--history-since", "2024-01-03");
        // getHistoryData takes a date, a type (1 week, 3 year) and the MAC.
        Method load = PowerHistoryActivity.class.getDeclaredMethod("getHistoryData", String.class, int.class, String.class);
        load.setAccessible(true);
        // The week of Wednesday 2024-01-03 has records from that day on.
        load.invoke(activity, "2024-01-03", 1, MAC);
        // Sunday 12-31 to Tuesday 01-02 have no record, so three zero bars lead before the
        // server's days.
        List<Float> week = new ArrayList<>(List.of(0f, 0f, 0f));
        week.addAll(history("2024-01-03", 1, "powerGeneration"));
        StandIns.waitFor(() -> matches(bars(R.color.good), week));
        assertEquals("12-31(Sun)", new Drawn().texts.firstEntry().getValue());
        // The week before has none.
        load.invoke(activity, "2023-12-27", 1, MAC);
        // With no record that week, only its first label, Sunday 12-24, is checked.
        StandIns.waitFor(() -> "12-24(Sun)".equals(new Drawn().texts.firstEntry().getValue()));
        // 2024 has no January record.
        load.invoke(activity, "2024-01", 3, MAC);
        // January has no record, so one zero bar comes before the server's months.
        List<Float> year = new ArrayList<>(List.of(0f));
        year.addAll(history("2024-01-01", 3, "powerGeneration"));
        StandIns.waitFor(() -> matches(bars(R.color.good), year));
    }

    @Test
    public void tappingABarShowsItsDayInTheMarker() throws Exception {
        StandIns.waitFor(() -> bars(R.color.fast).size() == 7);
        LocalDate sunday = LocalDate.now().minusDays(LocalDate.now().getDayOfWeek().getValue() % 7);
        // The top consumption bar, which is Sunday's.
        RectF top = bars(R.color.fast).get(0);
        long now = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, top.centerX(), top.centerY(), 0));
        // A down and an up at the bar's centre make a tap that highlights it.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, top.centerX(), top.centerY(), 0));
        Field field = PowerHistoryActivity.class.getDeclaredField("mv");
        field.setAccessible(true);
        View marker = (View) field.get(activity);
        // Draws the chart once so the highlight marker is laid out before its width is read.
        new Drawn();
        assertTrue(marker.getWidth() > 0);
        assertEquals(sunday.toString(), ((TextView) marker.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("Consumption: " + history(sunday.toString(), 1, "powerConsumption").get(0),
                ((TextView) marker.findViewById(R.id.tv_data_2)).getText().toString());
    }

    @Test
    public void monthLengthAndWeekBounds() throws Exception {
        Method monthOfDay = PowerHistoryActivity.class.getDeclaredMethod("getMonthOfDay", int.class, int.class);
        monthOfDay.setAccessible(true);
        // Leap 2024, plain 2023, century 1900 not leap, 2000 leap as a multiple of 400, then 30-
        // and 31-day months.
        int[][] cases = {{2024, 2, 29}, {2023, 2, 28}, {1900, 2, 28}, {2000, 2, 29}, {2023, 4, 30}, {2023, 12, 31}};
        for (int[] c : cases) {
            assertEquals(c[2], monthOfDay.invoke(activity, c[0], c[1]));
        }
        Locale locale = Locale.getDefault();
        try {
            // US weeks start on Sunday and UK weeks on Monday; weeks must start on Sunday under
            // both.
            for (Locale l : new Locale[]{Locale.US, Locale.UK}) {
                Locale.setDefault(l);
                // Wednesday 2024-01-03 lies in Sunday 12-31 to Saturday 01-06; Sunday 01-07 starts
                // its own week, and Saturday 01-06 ends one.
                assertEquals("20231231", PowerHistoryActivity.getWeekStartTime(date(LocalDate.of(2024, 1, 3))));
                assertEquals("20240106", PowerHistoryActivity.getWeekEndTime(date(LocalDate.of(2024, 1, 3))));
                assertEquals("20240107", PowerHistoryActivity.getWeekStartTime(date(LocalDate.of(2024, 1, 7))));
                assertEquals("20240106", PowerHistoryActivity.getWeekEndTime(date(LocalDate.of(2024, 1, 6))));
            }
        } finally {
            // Restores the default locale so later tests are not affected.
            Locale.setDefault(locale);
        }
    }

    /** The chart as drawn: its texts and its bars of each colour, top to bottom. */
    private class Drawn extends Canvas {
        /**
         * Keyed by y, so a later text at the same height replaces the earlier one, and iteration
         * goes top to bottom.
         */
        final TreeMap<Float, String> texts = new TreeMap<>();
        /**
         * Bars by paint colour, each colour's set keyed by top edge in the same way.
         */
        final Map<Integer, TreeMap<Float, RectF>> bars = new HashMap<>();

        Drawn() {
            // At least 1×1 because a bitmap cannot have a zero size, as before layout.
            super(Bitmap.createBitmap(Math.max(1, chart.getWidth()), Math.max(1, chart.getHeight()), Bitmap.Config.ARGB_8888));
            // Drawing calls back into drawText and drawRect below, filling both maps.
            chart.draw(this);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.put(y, text);
        }

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            bars.computeIfAbsent(paint.getColor(), c -> new TreeMap<>()).put(top, new RectF(left, top, right, bottom));
        }
    }

    private List<RectF> bars(int color) {
        // The colour resource is resolved to the ARGB value Paint reports; a colour never drawn
        // gives an empty list.
        return new ArrayList<>(new Drawn().bars.getOrDefault(activity.getResources().getColor(color), new TreeMap<>()).values());
    }

    /** Whether the bars' lengths keep the values' proportions, bar i for value i. */
    private static boolean matches(List<RectF> bars, List<Float> values) {
        float maxWidth = 0, maxValue = 0;
        // Maxima are taken only when the counts match; otherwise maxWidth stays 0 and the result
        // is false.
        for (int i = 0; i < values.size() && bars.size() == values.size(); i++) {
            maxWidth = Math.max(maxWidth, bars.get(i).width());
            maxValue = Math.max(maxValue, values.get(i));
        }
        for (int i = 0; i < bars.size() && maxWidth > 0; i++) {
            // Each bar's share of the widest bar must be within 0.01 of its value's share of the
            // largest value, e.g. widths 50 and 100 fit values 3 and 6.
            if (Math.abs(bars.get(i).width() / maxWidth - values.get(i) / maxValue) > 0.01) {
                return false;
            }
        }
        // False as well when every bar has zero width.
        return maxWidth > 0;
    }

    /** The stand-in's history, oldest first, asked for as the app asks. */
    @SuppressWarnings("unchecked")
    private static List<Float> history(String date, int type, String field) throws Exception {
        // Same JSON fields as the screen's request: date, type and MAC.
        String body = new Gson().toJson(Map.of("date", date, "type", type, "mac", MAC));
        Request request = new Request.Builder().url("http://203.0.113.10:10001/App/getSolarPower")
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            List<Float> values = new ArrayList<>();
            // Reads the response's data array and takes the named field of each entry as a float.
            for (Map<String, Object> day : (List<Map<String, Object>>) new Gson().fromJson(response.body().string(), Map.class).get("data")) {
                values.add(((Number) day.get(field)).floatValue());
            }
            return values;
        }
    }

    /**
     * Searches the popup's view tree depth first for the CheckedTextView whose private date equals
     * day and clicks it, returning true once clicked.
     */
    private static boolean click(View view, CalendarDay day) throws Exception {
        if (view instanceof CheckedTextView) {
            Field date = view.getClass().getDeclaredField("date");
            date.setAccessible(true);
            return day.equals(date.get(view)) && view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), day)) {
                return true;
            }
        }
        return false;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Date date(LocalDate day) {
        // Midnight of that day in the system time zone.
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    private static String yyyyMMdd(LocalDate day) {
        // BASIC_ISO_DATE gives yyyyMMdd, e.g. 20240103.
        return day.format(DateTimeFormatter.BASIC_ISO_DATE);
    }
}
