package com.evsaza.solar.solarcharger.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsaza.solar.solarcharger.R;
import com.evsaza.solar.solarcharger.SolarChargerApplication;
import com.evsaza.solar.solarcharger.StandIns;
import com.evsaza.solar.solarcharger.common.UserData;
import com.evsaza.solar.solarcharger.model.RealTimeData;
import com.evsaza.solar.solarcharger.network.MyHttpCallback;
import com.evsaza.solar.solarcharger.protocol.Api;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

import standins.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class CloudSettingsActivityTest {
    static final String MAC = "AA:BB:CC:DD:EE:01";
    private CloudServer cloud;

    @After
    public void stop() {
        if (cloud != null) cloud.stop();
    }

    /** Starts the cloud stand-in with a@b.com owning MAC and logs the app in, as LoginActivity does. */
    static CloudServer loggedIn(String... args) throws Exception {
        // The four fixed arguments come first and the caller's extra flags follow them.
        String[] all = new String[args.length + 4];
        System.arraycopy(new String[]{"--account", "a@b.com:pw", "--bind", "a@b.com:" + MAC}, 0, all, 0, 4);
        System.arraycopy(args, 0, all, 4, args.length);
        CloudServer cloud = StandIns.cloud(all);
        final String[] token = new String[1];
        Api.login(RuntimeEnvironment.getApplication(), "a@b.com", "pw", new MyHttpCallback() {
            public void OnSuccess(JSONObject r) { token[0] = r.optJSONObject("data").optString("token"); }
            public void OnFailure() { }
            public void OnBefore() { }
            public void OnAfter() { }
        });
        // Saving and then restoring makes the UserData singleton's in-memory values match what was
        // just stored.
        UserData.getInstance().saveLoginInfo(RuntimeEnvironment.getApplication(), "a@b.com", "pw", token[0], MAC);
        UserData.getInstance().restoreInfo(RuntimeEnvironment.getApplication());
        return cloud;
    }

    private static CloudSettingsActivity open() {
        // The same Activity and RealTimeData extras that CloudActivity puts on its settings
        // intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudSettingsActivity.class)
                .putExtra("Activity", "CloudActivity").putExtra("RealTimeData", new RealTimeData());
        return Robolectric.buildActivity(CloudSettingsActivity.class, intent).setup().get();
    }

    private static void confirmDialog(String message) throws Exception {
        // The loading spinner may be the latest dialog until the reply's dialog shows.
        StandIns.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Either may be missing while no dialog or only the spinner exists, so both are
            // checked before reading the text.
            TextView m = d == null ? null : (TextView) d.findViewById(R.id.message);
            return m != null && d.isShowing() && message.equals(m.getText().toString());
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.confrim_btn).performClick();
    }

    private static void waitForToast(String text) throws Exception {
        StandIns.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String result(Activity a) throws Exception {
        // Waits for the screen to finish, then requires RESULT_OK before reading the setting it
        // returned.
        StandIns.waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent().getStringExtra("setting");
    }

    @Test
    public void settingsShowsVersionsAndHidesCloudRows() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("6.6.7", ((TextView) a.findViewById(R.id.tv_version)).getText().toString());
        // None of the cloud-only rows or the logout button may show on the plain settings screen.
        for (int id : new int[]{R.id.llCU, R.id.llLM, R.id.llPS, R.id.ll_cloudLayout, R.id.btn_logout}) {
            assertEquals(View.GONE, a.findViewById(id).getVisibility());
        }
        a.findViewById(R.id.rl_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void updateLocalModeParametersAliasAndOffline() throws Exception {
        cloud = loggedIn();
        CloudSettingsActivity a = open();
        a.findViewById(R.id.llCU).performClick();
        // The server first offers a newer version; after confirming, it reports ESP2.40/STM1.90,
        // and a second check then says it is latest.
        confirmDialog("New version found. Would you like to upgrade?");
        assertEquals("Device Upgrading...", ShadowToast.getTextOfLatestToast());
        StandIns.waitFor(() -> cloud.versions(MAC).equals("ESP2.40/STM1.90"));
        a.findViewById(R.id.llCU).performClick();
        confirmDialog("This is Latest Version");

        a.findViewById(R.id.llLM).performClick();
        confirmDialog("Would you like to set Device to Local Mode? In local mode, you should do WIFI config to make device online.");
        StandIns.waitFor(() -> cloud.isLocalMode(MAC));

        a.findViewById(R.id.llPS).performClick();
        assertEquals(SystemSettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // After the server goes offline, the same upgrade check must give the offline toast
        // instead of a dialog.
        cloud.setOffline(true);
        a.findViewById(R.id.llCU).performClick();
        waitForToast("Sorry, Device offline now.");

        a.findViewById(R.id.ll_settingAliases).performClick();
        // The alias editor is a popup window, so its views are found through the latest popup's
        // content view.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_confirm).performClick();
        // An empty alias is refused locally, before anything is sent.
        assertEquals("Alias Can Not Be Empty.", ShadowToast.getTextOfLatestToast());
        ((EditText) popup.getContentView().findViewById(R.id.et_changeUserName)).setText("Garage");
        popup.getContentView().findViewById(R.id.tv_confirm).performClick();
        assertEquals("Garage", result(a));
        assertEquals("Setting Alias Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Garage", cloud.alias(MAC));
    }

    @Test
    public void timeZoneThenSyncTime() throws Exception {
        cloud = loggedIn();
        SolarChargerApplication app = SolarChargerApplication.getInstance();
        // SCP030 with ESP2.30 and STM1.80 meets the Sync Time rule below, so the row shows.
        app.setModelName("SCP030_MPPT");
        app.setEsp_version("ESP2.30");
        app.setStm_version("STM1.80");
        CloudSettingsActivity a = open();
        TextView zone = a.findViewById(R.id.tv_time);
        View sync = a.findViewById(R.id.ll_syncTime);
        assertEquals(View.VISIBLE, sync.getVisibility());
        sync.performClick();
        // Syncing before any zone is set must only warn.
        assertEquals("You have not set the time zone, please set the time zone first, and then synchronize the time.",
                ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.ll_setTimeZone).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        TimeZoneChooseActivity c = Robolectric.buildActivity(TimeZoneChooseActivity.class, chooser).setup().get();
        ListView list = c.findViewById(R.id.lv_timeStampList);
        int i = 0;
        while (!"(UTC-09:30)/Marquesas".equals(list.getAdapter().getItem(i))) i++;
        list.performItemClick(null, i, i);
        StandIns.waitFor(c::isFinishing);
        assertEquals("Set Time Zone Successful", ShadowToast.getTextOfLatestToast());
        // Choosing the UTC-09:30 entry must store GMT-09:30 on the server.
        assertEquals("GMT-09:30", cloud.timeZone(MAC));
        // Passes the chooser's result back, so the settings screen updates its zone label.
        shadowOf(a).receiveResult(chooser, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        StandIns.waitFor(() -> zone.getText().toString().equals("GMT-09:30"));
        // The phone's own zone, which is not in summer time now.
        TimeZoneChooseActivity current = Robolectric.buildActivity(TimeZoneChooseActivity.class, chooser).setup().get();
        TimeZone phone = TimeZone.getDefault();
        // Tokyo sets the default zone for this pick only; the finally block restores the phone's
        // zone so later tests keep their own.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            current.findViewById(R.id.tv_setCurrent).performClick();
            StandIns.waitFor(current::isFinishing);
        } finally {
            TimeZone.setDefault(phone);
        }
        // The current-zone button must send the zone's short name, which the server stores as JST.
        assertEquals("JST", cloud.timeZone(MAC));

        sync.performClick();
        View loading = a.findViewById(R.id.av_loadingIndicatorView);
        // The loading indicator must show while the sync request runs and hide once the success
        // toast appears.
        StandIns.waitFor(() -> loading.getVisibility() == View.VISIBLE);
        waitForToast("Time synchronization succeeded");
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void unbindClearDataAndLogout() throws Exception {
        cloud = loggedIn();
        CloudSettingsActivity a = open();
        a.findViewById(R.id.ll_unbind).performClick();
        confirmDialog("Are you sure you want to unbind this device?");
        assertEquals("unbind", result(a));
        assertFalse(cloud.isBound(MAC));

        // A fresh screen is opened because the previous one finished when it returned its result.
        a = open();
        a.findViewById(R.id.ll_clearData).performClick();
        confirmDialog("Are you sure you want to empty this device data?");
        assertEquals("emptyData", result(a));
        assertEquals("Empty Device Data Successful", ShadowToast.getTextOfLatestToast());

        a = open();
        a.findViewById(R.id.btn_logout).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        UserData.getInstance().restoreInfo(a);
        // Logout must clear the saved token, which reads back as an empty string.
        assertEquals("", UserData.getInstance().getToken());
        assertTrue(a.isFinishing());
    }

    /** Sync Time shows for ESP above 2.2 with STM above 1.7 (SCP030), 1.8 (SCP050) or 1.0 (SCE030, SCE050). */
    @Test
    public void syncTimeVisibilityByModelAndVersion() {
        // For example, SCP030 with STM1.70 and SCE050 with STM1.00 are hidden because each sits
        // exactly at its threshold, not above it. SCP050 needs STM1.90, since its threshold is
        // 1.8. A null model or a null ESP version hides the row.
        Object[][] cases = {
                {"SCP030_MPPT", "ESP2.30", "STM1.80", View.VISIBLE}, {"SCP030_MPPT", "ESP2.30", "STM1.70", View.GONE},
                {"SCP030_MPPT", "ESP2.20", "STM1.80", View.GONE}, {"SCP050_MPPT", "ESP2.30", "STM1.80", View.GONE},
                {"SCP050_MPPT", "ESP2.30", "STM1.90", View.VISIBLE}, {"SCE030_MPPT", "ESP2.30", "STM1.10", View.VISIBLE},
                {"SCE050_MPPT", "ESP2.30", "STM1.00", View.GONE}, {null, "ESP2.30", "STM1.80", View.GONE},
                {"SCP030_MPPT", null, "STM1.80", View.GONE}};
        SolarChargerApplication app = SolarChargerApplication.getInstance();
        for (Object[] c : cases) {
            app.setModelName((String) c[0]);
            app.setEsp_version((String) c[1]);
            app.setStm_version((String) c[2]);
            // The failure message names the case as model, ESP and STM.
            assertEquals(c[0] + " " + c[1] + " " + c[2], c[3], open().findViewById(R.id.ll_syncTime).getVisibility());
        }
    }
}
