/*
 * Tests LocalActivity, the dashboard that reads a charger over the local network, and
 * MainActivity's unit and load-switch logic; it also supplies the static helpers onWifi,
 * advanceUntil, text and toast that other test classes import. Dashboard tests start a charger or
 * cloud server through StandIns, set the Wi-Fi state with onWifi, build the activity with
 * Robolectric and then wait on what it shows or on what the charger server received. Network work
 * finishes on other threads, so checks poll through StandIns.waitFor, while work posted with a
 * delay runs only once the main looper's clock is moved on.
 */
package com.evsaza.solar.solarcharger.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsaza.solar.solarcharger.R;
import com.evsaza.solar.solarcharger.StandIns;
import com.evsaza.solar.solarcharger.common.UserData;
import com.evsaza.solar.solarcharger.model.RealTimeData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import standins.ChargerServer;
import standins.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class LocalActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Used by the weather test to set scan results and read back the network the activity joined.
     */
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private ChargerServer charger;
    private CloudServer cloud;

    @After
    public void stopStandIns() throws Exception {
        if (charger != null) charger.stop();
        if (cloud != null) cloud.stop();
    }

    /** The phone is connected to the Wi-Fi network ssid, with location permission granted. */
    static void onWifi(String ssid) {
        Application app = RuntimeEnvironment.getApplication();
        // Reading the connected SSID needs location permission on recent Android, so it is granted
        // along with the connection.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        NetworkInfo net = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // ShadowNetworkInfo.newInstance takes no type name, so it is set directly for callers that
        // read getTypeName.
        ReflectionHelpers.setField(net, "mTypeName", "WIFI");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Registered both by type and as the active network, covering lookups through either call.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, net);
        shadowOf(cm).setActiveNetworkInfo(net);
    }

    /** Like StandIns.waitFor, but moves the main looper's clock on by stepMs each round. */
    static void advanceUntil(long stepMs, Callable<Boolean> condition) throws Exception {
        StandIns.waitFor(() -> {
            // Advancing the clock runs delayed main-thread tasks such as polling timers; a
            // condition that depends on them would never change otherwise.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            return condition.call();
        });
    }

    static String text(Activity a, int id) {
        // Assumes the view is a TextView; an id missing from the layout gives a
        // NullPointerException here.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String toast() {
        // Returns null before any toast, so callers compare with the literal first.
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Only the SSID is set, which is all the network matching needs.
     */
    private static ScanResult scan(String ssid) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        return r;
    }

    @Test
    public void dashboardShowsChargerReadingsAndSwitchesItsLoad() throws Exception {
        // Load state 0 starts the load off, so the first tap below turns it on.
        charger = StandIns.charger("--pv-voltage", "17.2", "--pv-current", "3.5", "--battery-voltage", "12.8",
                "--battery-current", "2.5", "--load-voltage", "12.1", "--load-current", "1.5", "--load-state", "0");
        onWifi("ProvistaSolar_1234");
        ActivityController<LocalActivity> c = Robolectric.buildActivity(LocalActivity.class).setup();
        LocalActivity a = c.get();

        // Readings arrive from the charger thread, so the first shown value is awaited before the
        // rest are checked.
        StandIns.waitFor(() -> text(a, R.id.pv_value).equals("17.2V"));
        assertEquals("Connected", text(a, R.id.wifi_state));
        assertEquals("12.8V", text(a, R.id.battery_value));
        // The full model name is shown, while UserData keeps only the part before the underscore,
        // SCP030.
        assertEquals("SCP030_MPPT", text(a, R.id.model_name));
        assertEquals("SCP030", UserData.getInstance().getOfflineModel(a));
        assertEquals("ESP2.30", UserData.getInstance().getOfflineVersion(a));
        a.findViewById(R.id.pv_a).performClick();
        // bt_w shows battery power: 12.8 V × 2.5 A = 32.0 W.
        a.findViewById(R.id.bt_w).performClick();
        assertEquals("3.5A", text(a, R.id.pv_value));
        assertEquals("32.0W", text(a, R.id.battery_value));

        // On a small screen the dashboard scrolls to its load switch.
        View load = a.findViewById(R.id.load_state);
        // Scrolls the load switch into view as a user would, then checks that its bottom edge lies
        // inside the decor view.
        load.requestRectangleOnScreen(new Rect(0, 0, load.getWidth(), load.getHeight()), true);
        int[] at = new int[2];
        load.getLocationInWindow(at);
        assertTrue(at[1] + load.getHeight() <= a.getWindow().getDecorView().getHeight());
        load.performClick();
        // The tap reaches the charger server asynchronously, so its load state is polled.
        StandIns.waitFor(() -> charger.loadOn());
        a.findViewById(R.id.load_a).performClick();
        // The load current shows only after main-looper time passes, so the clock moves on in 200
        // ms steps until 1.5 A appears.
        advanceUntil(200, () -> text(a, R.id.load_value).equals("1.5A"));
        a.findViewById(R.id.load_state).performClick();
        StandIns.waitFor(() -> !charger.loadOn());

        shadowOf(a).clickMenuItem(R.id.fw_upgrade);
        // getNextStartedActivity removes the intent it returns, so each menu click is checked
        // against its own intent.
        assertEquals(FirmwareUpgradeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        shadowOf(a).clickMenuItem(R.id.action_settings);
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // Settings shows what the charger reported.
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        assertEquals("AA:BB:CC:DD:EE:01", text(s, R.id.device_id));
        assertEquals("ESP2.30/STM1.80", text(s, R.id.fw_version));
        // Back from Settings: the dashboard polls the charger again.
        c.pause().stop();
        // At least two more frames after resume show that polling restarted, rather than one read
        // on return.
        int frames = charger.frameCount();
        c.restart().resume();
        advanceUntil(1000, () -> charger.frameCount() >= frames + 2);
        shadowOf(a).clickMenuItem(R.id.device_wifi);
        assertEquals(BlufiWifiActivityNew.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The first back press leaves the activity open; only a second one finishes it.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void modelNameWithoutUnderscoreIsSavedWhole() throws Exception {
        charger = StandIns.charger("--model", "SCP050");
        onWifi("ProvistaSolar_1234");
        LocalActivity a = Robolectric.buildActivity(LocalActivity.class).setup().get();
        // Without an underscore the whole name is both shown and saved.
        StandIns.waitFor(() -> text(a, R.id.model_name).equals("SCP050"));
        assertEquals("SCP050", UserData.getInstance().getOfflineModel(a));
    }

    @Test
    public void unitsAndLoadCoolDown() {
        // Works on MainActivity's fields directly: readings are set on mRTdata, then the select
        // and show methods draw them.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RealTimeData d = a.mRTdata;
        d.setPv_voltage(120.4f);
        d.setPv_current(2.5f);
        a.selectPV(MainActivity.Type.VOLTAGE);
        // 120.4 V is shown rounded to 120V, and PV power 120.4 × 2.5 = 301 W without decimals.
        assertEquals("120V", text(a, R.id.pv_value));
        a.findViewById(R.id.pv_w).performClick();
        assertEquals("301W", text(a, R.id.pv_value));
        a.findViewById(R.id.pv_a).performClick();
        assertEquals("2.5A", text(a, R.id.pv_value));

        a.findViewById(R.id.load_state).performClick();
        // bConnected is still false, so the tap leaves the load state unchanged.
        assertFalse("no switching before the charger is connected", a.bLoadState);
        d.setLoad_voltage(12.4f);
        d.setLoad_current(2f);
        d.setLoad_state(true);
        // Marks the charger connected so the load switch responds.
        a.bConnected = true;
        a.showLoad();
        assertEquals("12.4V", text(a, R.id.load_value));
        // Switching off zeroes the load current and the shown voltage at once.
        a.findViewById(R.id.load_state).performClick();
        assertFalse(a.bLoadState);
        assertEquals(0f, d.getLoad_current(), 0f);
        assertEquals("0.0V", text(a, R.id.load_value));

        d.setLoad_voltage(12.4f);
        d.setLoad_current(2f);
        a.findViewById(R.id.load_w).performClick();
        // Readings set during the cool-down are not shown: 12.4 V × 2 A would give 24.8 W.
        assertEquals("readings are ignored in the cool-down", "0.0W", text(a, R.id.load_value));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Six seconds after the first tap, a second tap restarts the 11 s cool-down.
        a.findViewById(R.id.load_state).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        a.showLoad();
        assertEquals("a second tap restarts the 11 s", "0.0W", text(a, R.id.load_value));
        // Six plus five seconds make 11 s since the second tap, so 12.4 × 2 = 24.8 W finally
        // shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        a.showLoad();
        assertEquals("24.8W", text(a, R.id.load_value));
    }

    @Test
    public void offChargerNetworkShowsWeatherThenAsksOrJoins() throws Exception {
        // The cloud server answers weather requests with this city and condition.
        cloud = StandIns.cloud("--city", "Paris", "--weather", "Light rain");
        onWifi("HomeNet");
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // An enabled GPS provider with a last known position lets the activity look up weather for
        // that place.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.85);
        here.setLongitude(2.35);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        ActivityController<LocalActivity> c = Robolectric.buildActivity(LocalActivity.class).setup();
        LocalActivity a = c.get();

        // On a network that is not the charger's, the activity asks the user to connect by hand
        // once looper time passes, loading weather meanwhile.
        advanceUntil(500, () -> "Please Connect to ProvistaSolar WIFI manually.".equals(toast()));
        assertEquals("Paris", text(a, R.id.city_name));
        BitmapDrawable icon = (BitmapDrawable) ((ImageView) a.findViewById(R.id.weather_info)).getDrawable();
        assertEquals(R.mipmap.rainy, shadowOf(icon.getBitmap()).getCreatedFromResId());
        shadowOf(a).clickMenuItem(R.id.fw_upgrade);
        // Firmware upgrade is refused while no charger is connected, and no activity starts.
        assertEquals("Device is connecting, please wait...", toast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // A charger network now shows in the scan, so stopping and restarting the activity makes
        // it join that network itself.
        shadowOf(wifi).setScanResults(List.of(scan("HomeNet"), scan("ProvistaSolar_5678")));
        c.stop().restart();
        StandIns.waitFor(() -> shadowOf(wifi).getLastEnabledNetwork() != null);
        WifiConfiguration joined = shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first);
        // WifiConfiguration holds SSID and key in double quotes.
        assertEquals("\"ProvistaSolar_5678\"", joined.SSID);
        assertEquals("\"12345678\"", joined.preSharedKey);
        // The boolean passed to enableNetwork with the joined network id must be true.
        assertTrue(shadowOf(wifi).getLastEnabledNetwork().second);

        onWifi("ProvistaSolar_5678");
        // A connectivity broadcast makes the activity re-read the network, now the charger's.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandIns.waitFor(() -> text(a, R.id.wifi_state).equals("Connected"));
    }
}
