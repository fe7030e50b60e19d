/*
 * Robolectric tests for SystemSettingActivity against a logged-in cloud account from
 * CloudSettingsActivityTest.loggedIn. They check how settings load into the fields, how
 * out-of-range values are refused or raised, how saved values reach the server, the offline,
 * refused and no-server messages, the timer pickers, the ranges per gear and model, and
 * MoneyValueFilter. open must run first because it sets the field a, which text, save and pick all
 * read. open also waits until the loaded settings appear. save types both voltages and presses
 * save, so the toast it leaves is read by the caller. pick finds a TimePickerDialog fragment by
 * tag, sets its wheels and presses OK.
 */
package com.evsaza.solar.solarcharger.activity;

import static com.evsaza.solar.solarcharger.activity.CloudSettingsActivityTest.MAC;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evsaza.solar.solarcharger.R;
import com.evsaza.solar.solarcharger.SolarChargerApplication;
import com.evsaza.solar.solarcharger.StandIns;
import com.evsaza.solar.solarcharger.common.UserData;
import com.evsaza.solar.solarcharger.protocol.Api;
import com.evsaza.solar.solarcharger.utils.MoneyValueFilter;
import com.evsaza.solar.solarcharger.view.timePicker.TimePickerDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import standins.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SystemSettingActivityTest {
    private CloudServer cloud;
    /**
     * Set by open and replaced on each call, so in the loop below every check reads the screen
     * opened for the current case.
     */
    private SystemSettingActivity a;

    @After
    public void stop() {
        // Tests that stop the server themselves set cloud to null, so it is not stopped twice
        // here.
        if (cloud != null) cloud.stop();
    }

    /** Opens the screen as CloudSettingsActivity does once CloudActivity has set the STM version. */
    private void open() throws Exception {
        SolarChargerApplication.getInstance().setStm_version("STM1.80");
        a = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        // Settings load from the server asynchronously, and a non-empty low voltage field shows
        // they have arrived.
        StandIns.waitFor(() -> text(R.id.et_lvp).length() > 0);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void save(String lvp, String ovr) throws Exception {
        ((EditText) a.findViewById(R.id.et_lvp)).setText(lvp);
        ((EditText) a.findViewById(R.id.et_ovr)).setText(ovr);
        a.findViewById(R.id.btn_save).performClick();
        StandIns.waitFor(() -> true);
    }

    /** Waits for the picker, sets its wheels to values and presses OK. */
    private TimePickerDialog pick(String tag, int... values) throws Exception {
        Thread.sleep(250); // SystemSettingActivity opens no second picker within 200 ms
        StandIns.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null);
        TimePickerDialog d = (TimePickerDialog) a.getSupportFragmentManager().findFragmentByTag(tag);
        // The "other" picker has one wheel and any other tag has hour and minute. values fill the
        // wheels in order, so more values than wheels would throw ArrayIndexOutOfBoundsException.
        int[] wheels = tag.equals("other") ? new int[]{R.id.other} : new int[]{R.id.hour, R.id.minute};
        for (int i = 0; i < values.length; i++) ((NumberPicker) d.getView().findViewById(wheels[i])).setValue(values[i]);
        d.getView().findViewById(R.id.tv_sure).performClick();
        // Waiting for the fragment to leave keeps the next pick from finding this closed picker by
        // the same tag.
        StandIns.waitFor(() -> !d.isAdded());
        return d;
    }

    @Test
    public void loadsRefusesRaisesSavesAndOffline() throws Exception {
        cloud = CloudSettingsActivityTest.loggedIn();
        open();
        // Loaded from the logged-in device: 22.0 protection, 25.0 recovery, a 25.0V battery and
        // rbla selected. rbl and the timer group start hidden.
        assertEquals("22.0", text(R.id.et_lvp));
        assertEquals("25.0", text(R.id.et_ovr));
        assertEquals("25.0V", text(R.id.tv_bv));
        assertTrue(((RadioButton) a.findViewById(R.id.rbla)).isChecked());
        assertEquals(View.GONE, a.findViewById(R.id.rbl).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rg_timer).getVisibility());

        // 19.5 is below the 20.0 minimum, so saving is refused with the range toast.
        save("19.5", "25.0");
        assertEquals("Low Voltage Protection Range 20.0 ~ 25.0", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.hrbl).performClick();
        // After hrbl is chosen, a recovery value of 25.2 is raised to 25.5 rather than refused,
        // and the server then holds uvprv 25.5, uvp 25.0 and baType 3.
        save("25.0", "25.2");
        assertEquals("25.5", text(R.id.et_ovr));
        StandIns.waitFor(() -> "Device Config Success!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(25.5, cloud.settings(MAC).get("uvprv"));
        assertEquals(25.0, cloud.settings(MAC).get("uvp"));
        assertEquals(3, cloud.settings(MAC).get("baType"));

        cloud.setOffline(true);
        save("24.0", "25.0");
        StandIns.waitFor(() -> "Sorry, Device Offline. Please try later.".equals(ShadowToast.getTextOfLatestToast()));

        // A refused session, then no server: the dialog closes with a message.
        UserData.getInstance().saveLoginInfo(a, "a@b.com", "pw", "expired", MAC);
        // restoreInfo reloads the stored login, so the next save sends the "expired" token, which
        // the server refuses.
        UserData.getInstance().restoreInfo(a);
        save("24.0", "25.0");
        StandIns.waitFor(() -> "Sorry, Device Config Failed!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        cloud.stop();
        // Nulled so stop() does not stop the server again, and the next save then finds no server
        // at all.
        cloud = null;
        save("24.0", "25.0");
        StandIns.waitFor(() -> "Network error".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void timersPickThroughTheTimePicker() throws Exception {
        cloud = CloudSettingsActivityTest.loggedIn();
        open();
        // The switch shows the timer radio group, which starts hidden.
        a.findViewById(R.id.iv_switch).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rg_timer).getVisibility());

        a.findViewById(R.id.rblo).performClick();
        pick("other", 5);
        pick("other", 7);
        // Two "other" picks fill T1 and then T2, which the label shows as plain numbers.
        assertEquals("LO\nT1: 5\t\t\t\t\tT2: 7", text(R.id.rblo));

        a.findViewById(R.id.rbld).performClick();
        StandIns.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("hour_minute") != null);
        NumberPicker hour = a.getSupportFragmentManager().findFragmentByTag("hour_minute").getView().findViewById(R.id.hour);
        // The hour wheel opens at 6 with a maximum of 11. The later picks are zero-padded in the
        // label as 07:30 and 09:15.
        assertEquals(6, hour.getValue());
        assertEquals(11, hour.getMaxValue());
        pick("hour_minute", 7, 30);
        pick("hour_minute", 9, 15);
        assertEquals("LD\nT1: 07:30\t\tT2: 09:15", text(R.id.rbld));

        save(text(R.id.et_lvp), text(R.id.et_ovr));
        // The save reaches the server asynchronously. ld and lo arrive as comma-joined pairs, with
        // timingType 2.
        StandIns.waitFor(() -> "07:30,09:15".equals(cloud.settings(MAC).get("ld")));
        assertEquals("5,7", cloud.settings(MAC).get("lo"));
        assertEquals(2, cloud.settings(MAC).get("timingType"));
        // Ends with its polling, which would otherwise run on into the next test.
        StandIns.waitFor(() -> "Device Config Success!".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * isCorrectRange: protection from 10 V a gear to 12 V a gear (12.5 V on an SCP030 from version
     * 26), recovery from 12 V a gear (12.5 V there) to 13 V a gear. checkRange uses its table.
     */
    @Test
    public void rangesByGearAndModel() throws Exception {
        // Each row gives the minimums from isCorrectRange and the tighter bands from checkRange.
        // For example, at gear 2 on STM1.80 the SCP030 row needs a protection of at least 20.0 and
        // a recovery of at least 25.0.
        Object[][] cases = { // model, STM version, gear, isCorrectRange's toasts, checkRange's toasts
                {"SCP030_MPPT", "STM1.80", 2, "20.0 ~ 25.0", "25.0 ~ 26.0", "20.0 - 23.0", "24.0 - 26.0"},
                {"SCP030_MPPT", "STM2.5", 2, "20.0 ~ 24.0", "24.0 ~ 26.0", "20.0 - 23.0", "24.0 - 26.0"},
                {"SCE050_MPPT", "STM1.80", 1, "10.0 ~ 12.0", "12.0 ~ 13.0", "10.0 - 11.5", "12.0 - 13.0"},
                {"SCP030_MPPT", "STM1.80", 4, "40.0 ~ 50.0", "50.0 ~ 52.0", "40.0 - 46.0", "48.0 - 52.0"}};
        for (Object[] c : cases) {
            cloud = CloudSettingsActivityTest.loggedIn("--model", (String) c[0], "--stm", (String) c[1]);
            UserData u = UserData.getInstance();
            int gear = (Integer) c[2];
            // Sets the device to this gear with protection 10*gear and recovery 12*gear before the
            // screen opens (20 and 24 at gear 2).
            Api.set_device_setting(RuntimeEnvironment.getApplication(), u.getUserId(), MAC, u.getToken(), 1, gear, 0,
                    10 * gear, 12 * gear, "", "", "", "", "", "", null);
            open();
            // 10*gear - 0.1 (19.9 at gear 2) is just under the protection minimum. Because
            // protection is checked first, the recovery value "0" never produces a toast.
            save(String.valueOf(10 * gear - 0.1), "0");
            assertEquals("Low Voltage Protection Range " + c[3], ShadowToast.getTextOfLatestToast());
            // Protection now sits exactly on its minimum and passes, while recovery is 12*gear -
            // 0.1 (23.9 at gear 2), under every recovery minimum in the table.
            save(String.valueOf(10 * gear), String.valueOf(12 * gear - 0.1));
            assertEquals("Over Voltage Recovery Range " + c[4], ShadowToast.getTextOfLatestToast());
            ((EditText) a.findViewById(R.id.et_lvp)).setText(String.valueOf(10 * gear - 0.5));
            assertTrue(!a.checkRange());
            assertEquals("Low Voltage Protection Range " + c[5], ShadowToast.getTextOfLatestToast());
            ((EditText) a.findViewById(R.id.et_lvp)).setText(String.valueOf(10 * gear + 0.5));
            ((EditText) a.findViewById(R.id.et_ovr)).setText(String.valueOf(13 * gear + 0.5));
            assertTrue(!a.checkRange());
            assertEquals("Over Voltage Recovery Range " + c[6], ShadowToast.getTextOfLatestToast());
            cloud.stop();
            // Each case gets its own server with that row's model and STM options.
            cloud = null;
        }
    }

    @Test
    public void moneyValueFilterKeepsAtMostTheGivenDecimals() {
        EditText e = new EditText(RuntimeEnvironment.getApplication());
        // setDigits returns the filter itself, so it can be built inline with one decimal allowed.
        e.setFilters(new InputFilter[]{new MoneyValueFilter().setDigits(1)});
        e.setText("12.3");
        assertEquals("12.3", e.getText().toString());
        e.append("4");
        // A second decimal digit is rejected, leaving the text unchanged.
        assertEquals("12.3", e.getText().toString());
        e.getText().insert(0, "a-1");
        // Of the inserted "a-1", the letter and the minus sign are dropped and only "1" is kept.
        assertEquals("112.3", e.getText().toString());
        e.setFilters(new InputFilter[]{new MoneyValueFilter().setDigits(2)});
        e.setText("0.25");
        assertEquals("0.25", e.getText().toString());
    }
}
