/*
 * Robolectric tests that drive SplashActivity through its startup dialogs, its app update offer,
 * its version upload and its routing to the local or cloud screens. Each test builds the activity
 * through splash, which first sets location permission and GPS provider state on the application,
 * so the activity's startup checks see that state. Tests that need a cloud start a CloudServer
 * through StandIns.cloud with option pairs, and stop() shuts it down after waiting for the
 * activity's own threads to end. click acts on whichever dialog was shown last, so it must come
 * after the step that opens that dialog.
 */
package com.evsaza.solar.solarcharger.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import com.evsaza.solar.solarcharger.R;
import com.evsaza.solar.solarcharger.StandIns;
import com.evsaza.solar.solarcharger.common.UserData;
import com.evsaza.solar.solarcharger.utils.VersionInfoUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standins.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer cloud;

    @After
    public void stop() throws Exception {
        // Runs before the server stops, so an update check or login still in flight finishes, and
        // its messages run, inside this test.
        appThreadsEnded();
        if (cloud != null) cloud.stop();
    }

    /** Lets the app's own threads (update check, login) end and their messages run in this test. */
    private static void appThreadsEnded() throws Exception {
        // A thread counts as the activity's while any frame of its stack names a nested class of
        // SplashActivity in the "$" form.
        StandIns.waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(t -> Arrays.toString(t).contains("SplashActivity$")));
    }

    /**
     * Permission is only ever granted here, never revoked, so a call with permitted false relies
     * on nothing having been granted earlier in the same test.
     */
    private SplashActivity splash(boolean gps, boolean permitted) {
        if (permitted) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        // setup() runs the activity up to resumed, so its startup checks and dialogs have already
        // run when this returns.
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * The id must be a view inside the latest dialog. The dialog is returned so the caller can
     * read its other views after the click.
     */
    private static Dialog click(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        return dialog;
    }

    @Test
    public void gpsOffAsksToOpenLocationSettings() {
        // GPS off but permitted: confirming the reminder dialog must open the system location
        // source settings.
        SplashActivity a = splash(false, true);
        assertEquals("Warm Reminder", ((TextView) click(R.id.confrim_btn).findViewById(R.id.title)).getText().toString());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        // A new activity gives a new dialog, so the cancel path is tested separately, and cancel
        // must finish the splash screen.
        a = splash(false, true);
        click(R.id.tv_cancel);
        assertTrue(a.isFinishing());
    }

    @Test
    public void locationPermissionPopup() {
        SplashActivity a = splash(true, false);
        click(R.id.csb_confirm);
        // assertArrayEquals also checks order, so coarse must be requested before fine.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);

        a = splash(true, false);
        click(R.id.csb_cancel);
        assertTrue(a.isFinishing());
    }

    @Test
    public void offersNewerAppOnly() throws Exception {
        // The server advertises 6.6.8, and the update dialog's confirm must open a download whose
        // data ends with that version's apk name.
        cloud = StandIns.cloud("--app-version", "6.6.8");
        SplashActivity a = splash(true, true);
        // The update check runs off the main thread, so the dialog appears some time after setup.
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Found New APP version. Would you like to update?",
                ((TextView) click(R.id.confrim_btn).findViewById(R.id.message)).getText().toString());
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().endsWith("/SolarCharger-6.6.8.apk"));
        cloud.stop();

        // Clears the earlier dialog, so the assertNull below sees only this run.
        ShadowDialog.reset();
        cloud = StandIns.cloud("--app-version", "6.6.7");
        splash(true, true);
        // Without this wait, assertNull could pass before the check had even finished. The test
        // expects no offer, so 6.6.7 must not count as newer than the running app.
        appThreadsEnded();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void uploadsStoredVersionInfo() throws Exception {
        cloud = StandIns.cloud();
        VersionInfoUtil.saveVersionInfo(app, new VersionInfoUtil.VersionInfo("AA:BB:CC:DD:EE:07", "ESP3.00", "STM2.00", "SCP030_MPPT"));
        splash(true, true);
        // The stored ESP and STM versions reach the server joined by "/" under the saved MAC.
        StandIns.waitFor(() -> "ESP3.00/STM2.00".equals(cloud.versions("AA:BB:CC:DD:EE:07")));
    }

    private Intent cloudClick(String pwd) throws Exception {
        if (pwd != null) UserData.getInstance().saveLoginInfo(app, "a@b.com", pwd, "", "");
        SplashActivity a = splash(true, true);
        a.findViewById(R.id.cloud).performClick();
        // The login behind the cloud button runs off the main thread, so the started activity is
        // polled for.
        StandIns.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertTrue(a.isFinishing());
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void routesLocalAndCloud() throws Exception {
        cloud = StandIns.cloud("--account", "a@b.com:pw", "--bind", "a@b.com:AA:BB:CC:DD:EE:01",
                "--account", "two@b.com:pw", "--bind", "two@b.com:AA:BB:CC:DD:EE:02", "--bind", "two@b.com:AA:BB:CC:DD:EE:03");
        SplashActivity a = splash(true, true);
        LoginActivityTest.assertMarginKept(a, R.id.local);
        a.findViewById(R.id.local).performClick();
        assertEquals(LocalActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // With no stored login, the cloud button goes to LoginActivity.
        assertEquals(LoginActivity.class.getName(), cloudClick(null).getComponent().getClassName());

        Intent next = cloudClick("pw");
        assertEquals(CloudActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("loginModel"));

        UserData.getInstance().saveLoginInfo(app, "two@b.com", "pw", "", "");
        next = cloudClick(null);
        // An account with two bound devices goes to the device chooser instead of CloudActivity,
        // and still carries the login model.
        assertEquals(ChooseECODeviceActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("loginModel"));

        assertEquals(LoginActivity.class.getName(), cloudClick("wrong").getComponent().getClassName());
        assertEquals("Login Failed!", ShadowToast.getTextOfLatestToast());
        // A failed login leaves userId as an empty string in the UserData preferences.
        assertEquals("", app.getSharedPreferences("UserData", 0).getString("userId", null));
    }
}
