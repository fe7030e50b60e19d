package com.evsaza.solar.solarcharger.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.evsaza.solar.solarcharger.R;
import com.evsaza.solar.solarcharger.StandIns;
import com.evsaza.solar.solarcharger.common.UserData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.List;

import standins.BlufiModule;

@RunWith(RobolectricTestRunner.class)
public class BlufiWifiActivityNewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the same default adapter the activity uses, so enabling or disabling its shadow
     * decides whether the Bluetooth check passes.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private BlufiModule module;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(adapter).setEnabled(true);
    }

    @After
    public void tearDown() {
        // Some tests start no module at all, or start one only partway through.
        if (module != null) module.stop();
    }

    @Test
    public void givesTheDeviceTheWifiAndSavesThePassword() throws Exception {
        // The shadow connection info gives the activity an SSID to prefill, which the first
        // assertion reads back.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        module = BlufiModule.start();
        Activity a = open();
        assertEquals("HomeNet", text(a, R.id.et_WifiSsid));
        // Android 12 and later give the SSID and the Wi-Fi scan only with location granted.
        assertTrue(List.of(shadowOf(a).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));

        // The password contains a space, so the checks below show it reaches the module and
        // storage unchanged.
        connect(a, "HomeNet", "secret 123");
        StandIns.waitFor(a::isFinishing);

        assertEquals("Device Link Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("HomeNet", module.ssid());
        assertEquals("secret 123", module.password());
        // Passwords are stored per SSID, and a new screen prefills the one stored for the current
        // network.
        assertEquals("secret 123", UserData.getInstance().getWifiPassword(app, "HomeNet"));
        assertEquals("secret 123", text(open(), R.id.et_password));
    }

    @Test
    public void refusesEmptyFieldsAndBluetoothOffBeforeScanning() {
        module = BlufiModule.start();
        Activity a = open();
        connect(a, "", "pw");
        assertEquals("Please input WIFI SSID", ShadowToast.getTextOfLatestToast());
        connect(a, "HomeNet", "");
        assertEquals("Please input Password", ShadowToast.getTextOfLatestToast());
        // No LE scan callback is registered, so both empty-field checks stop before any scanning
        // starts.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        shadowOf(adapter).setEnabled(false);
        connect(a, "HomeNet", "pw");
        assertEquals("Please Enable Bluetooth!", ShadowToast.getTextOfLatestToast());
        // A null SSID on the module shows that nothing reached the device in any of the three
        // refusals.
        assertNull(module.ssid());
    }

    @Test
    public void reportsNoDeviceAndALinkTheDeviceRefuses() throws Exception {
        // No module is running, so no device answers the scan.
        Activity a = open();
        connect(a, "HomeNet", "pw");
        // Advances the main looper's clock by ten seconds so that delayed tasks run and the
        // not-found toast appears.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("Device Not found", ShadowToast.getTextOfLatestToast());
        // The connect button is enabled again, so the user can retry.
        assertTrue(a.findViewById(R.id.btn_connect).isEnabled());

        module = BlufiModule.start("--answer", "refused");
        connect(a, "HomeNet", "pw");
        // A non-null SSID means the credentials reached the module before it refused them; fifteen
        // more virtual seconds let the error path finish.
        StandIns.waitFor(() -> module.ssid() != null);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals("Link Error, please Reboot the device and Try again", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // An empty string shows that a refused link saves no password.
        assertEquals("", UserData.getInstance().getWifiPassword(app, "HomeNet"));
    }

    @Test
    public void reportsALinkThatFailsBeforeConfiguring() throws Exception {
        module = BlufiModule.start("--link", "fails");
        for (Class<? extends Activity> type : List.of(BlufiWifiActivityNew.class, BlufiWifiActivity.class)) {
            Activity a = Robolectric.buildActivity(type).setup().get();
            connect(a, "HomeNet", "pw");
            // The button coming back on marks the end of the failure handling in each activity
            // type.
            StandIns.waitFor(() -> a.findViewById(R.id.btn_connect).isEnabled());
            assertEquals("Link Error, please Reboot the device and Try again", ShadowToast.getTextOfLatestToast());
            // The latest dialog must be closed, so no progress dialog stays on screen after the
            // error.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void stopsScanningWhenClosed() {
        for (Class<? extends Activity> type : List.of(BlufiWifiActivityNew.class, BlufiWifiActivity.class)) {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type).setup();
            connect(c.get(), "HomeNet", "pw");
            // Destroying the activity in the middle of a scan must unregister every LE scan
            // callback.
            c.destroy();
            assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        }
    }

    private static Activity open() {
        return Robolectric.buildActivity(BlufiWifiActivityNew.class).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void connect(Activity a, String ssid, String password) {
        ((TextView) a.findViewById(R.id.et_WifiSsid)).setText(ssid);
        ((TextView) a.findViewById(R.id.et_password)).setText(password);
        a.findViewById(R.id.btn_connect).performClick();
        // The connect button first shows a confirmation dialog; its confirm button starts the
        // work.
        ShadowDialog.getLatestDialog().findViewById(R.id.confrim_btn).performClick();
        // Runs the tasks the click posted, so toasts and state are ready when connect returns.
        shadowOf(getMainLooper()).idle();
    }
}
