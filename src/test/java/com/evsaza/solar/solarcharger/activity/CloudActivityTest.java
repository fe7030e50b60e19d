package com.evsaza.solar.solarcharger.activity;

import static com.evsaza.solar.solarcharger.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evsaza.solar.solarcharger.R;
import com.evsaza.solar.solarcharger.SolarChargerApplication;
import com.evsaza.solar.solarcharger.StandIns;
import com.evsaza.solar.solarcharger.common.UserData;
import com.evsaza.solar.solarcharger.config.Constant;
import com.evsaza.solar.solarcharger.model.LoginModel;
import com.evsaza.solar.solarcharger.network.MyHttpCallback;
import com.evsaza.solar.solarcharger.protocol.Api;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standins.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class CloudActivityTest {
    static final String MAC = "AA:BB:CC:DD:EE:01";
    private CloudServer cloud;

    @After
    public void stop() {
        cloud.stop();
    }

    /** Signs a@b.com in as LoginActivity does and saves what it keeps. */
    static LoginModel login() {
        // A one-element array lets the anonymous callback hand the reply's data object back to
        // this method.
        final JSONObject[] reply = new JSONObject[1];
        Application app = RuntimeEnvironment.getApplication();
        Api.login(app, "a@b.com", "pw", new MyHttpCallback() {
            public void OnBefore() {}
            public void OnAfter() {}
            public void OnSuccess(JSONObject response) { reply[0] = response.optJSONObject("data"); }
            public void OnFailure() {}
        });
        // Saves the token and MAC from the reply, so later requests from the activity carry a
        // valid token.
        UserData.getInstance().saveLoginInfo(app, "a@b.com", "pw", reply[0].optString("token"), reply[0].optString("mac"));
        return new Gson().fromJson(reply[0].toString(), LoginModel.class);
    }

    private static CloudActivity open(LoginModel model) {
        return Robolectric.buildActivity(CloudActivity.class, new Intent().putExtra("loginModel", model)).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String title(Activity a) {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getTitle().toString();
    }

    @Test
    public void pollShowsTheCloudsReadingsAndTheLoadIconSwitchesItsLoad() throws Exception {
        // Each flag sets one value the poll will report, so the assertions below can compare
        // against known numbers.
        cloud = StandIns.cloud("--account", "a@b.com:pw", "--bind", "a@b.com:" + MAC, "--pv-voltage", "19.3",
                "--battery-voltage", "13.1", "--load-voltage", "12.2", "--esp", "ESP2.31", "--stm", "STM1.81",
                "--model", "SCP050_MPPT", "--city", "Denver");
        CloudActivity a = open(login());
        // Waits on three fields together because they may fill in at different times.
        waitFor(() -> text(a, R.id.pv_value).equals("19.3V") && text(a, R.id.fw_version).length() > 0
                && text(a, R.id.city_name).equals("Denver"));
        assertEquals("13.1V", text(a, R.id.battery_value));
        assertEquals("12.2V", text(a, R.id.load_value));
        assertEquals("SCP050_MPPT", text(a, R.id.model_name));
        assertEquals("Device ID: " + MAC, text(a, R.id.device_id));
        assertEquals("Firmware Version: ESP2.31/STM1.81", text(a, R.id.fw_version));
        assertEquals(MAC, title(a));
        SolarChargerApplication app = SolarChargerApplication.getInstance();
        // The application singleton must hold the same firmware, model and device values, for
        // other screens to read.
        assertEquals("ESP2.31/STM1.81/SCP050_MPPT/" + MAC,
                app.getEsp_version() + "/" + app.getStm_version() + "/" + app.getModelName() + "/" + app.getDevice_id());

        a.findViewById(R.id.load_state).performClick();
        // The click sends a switch request, which the server records as load state 0.
        waitFor(() -> cloud.loadState(MAC) == 0);
    }

    @Test
    public void offlineDeviceIsToldAndAnInvalidTokenLeadsBackToLogin() throws Exception {
        cloud = StandIns.cloud("--account", "a@b.com:pw", "--bind", "a@b.com:" + MAC, "--offline");
        LoginModel model = login();
        CloudActivity a = open(model);
        waitFor(() -> "Device Offline".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Offline", text(a, R.id.wifi_state));

        // Overwriting the saved token with a value the server does not accept makes the next
        // screen's request fail authentication.
        UserData.getInstance().saveLoginInfo(a, "a@b.com", "pw", "stale", MAC);
        CloudActivity b = open(model);
        waitFor(b::isFinishing);
        assertEquals("Login expired, please login again", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        // Exactly one activity was started, and it was LoginActivity.
        assertEquals(null, shadowOf(b).getNextStartedActivity());
    }

    @Test
    public void menuOpensEachScreenAndTheirResultsShow() throws Exception {
        String mac2 = "AA:BB:CC:DD:EE:02", mac3 = "AA:BB:CC:DD:EE:03";
        cloud = StandIns.cloud("--account", "a@b.com:pw", "--bind", "a@b.com:" + MAC, "--bind", "a@b.com:" + mac2, "--city", "Denver");
        CloudActivity a = open(login());
        ShadowActivity s = shadowOf(a);
        // With two devices bound, the screen polls mac2, which the history intent's Mac extra also
        // confirms.
        waitFor(() -> text(a, R.id.device_id).contains(mac2));

        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_settings, 0);
        ShadowActivity.IntentForResult settings = s.getNextStartedActivityForResult();
        assertEquals(CloudSettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(Constant.DEVICE_SETTING, settings.requestCode);
        assertEquals("CloudActivity", settings.intent.getStringExtra("Activity"));
        assertNotNull(settings.intent.getSerializableExtra("RealTimeData"));
        // An alias result renames the toolbar title without changing the device.
        s.receiveResult(settings.intent, Activity.RESULT_OK, new Intent().putExtra("setting", "Garage"));
        assertEquals("Garage", title(a));

        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_historicalData, 0);
        Intent history = s.getNextStartedActivity();
        assertEquals(PowerHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(mac2, history.getStringExtra("Mac"));

        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.add_device, 0);
        ShadowActivity.IntentForResult add = s.getNextStartedActivityForResult();
        assertEquals(AddDeviceActivity.class.getName(), add.intent.getComponent().getClassName());
        assertEquals(Constant.ADD_DEVICE, add.requestCode);
        assertEquals("AddDevice", add.intent.getStringExtra("Activity"));
        // AddDeviceActivity bound and saved a third device: it becomes the polled one.
        UserData.getInstance().saveNewMac(a, mac3);
        s.receiveResult(add.intent, Activity.RESULT_OK, new Intent());
        waitFor(() -> text(a, R.id.device_id).contains(mac3));
        assertEquals(mac3, title(a));

        // Unbinding it brings back the first of the others.
        s.receiveResult(settings.intent, Activity.RESULT_OK, new Intent().putExtra("setting", "unbind"));
        waitFor(() -> text(a, R.id.device_id).contains(MAC));
        assertEquals(MAC, UserData.getInstance().getMac());

        // Unbinding the last two leaves nothing of them on screen or in the app.
        Intent unbind = new Intent().putExtra("setting", "unbind");
        s.receiveResult(settings.intent, Activity.RESULT_OK, unbind);
        // Unbinding MAC brings mac2 back, and the wait covers its device ID, city and connection
        // state arriving from the next poll.
        waitFor(() -> text(a, R.id.device_id).contains(mac2) && text(a, R.id.city_name).equals("Denver")
                && text(a, R.id.wifi_state).equals("Connected"));
        s.receiveResult(settings.intent, Activity.RESULT_OK, unbind);
        // With no device left, the activity shows this toast instead of polling.
        assertEquals("Not device found. Please bind device first.", ShadowToast.getTextOfLatestToast());
        // Joins the four texts with bars so that one assertion shows them all: the Wi-Fi label
        // reverts to WIFI and the other three are empty.
        assertEquals("WIFI|||", text(a, R.id.wifi_state) + "|" + text(a, R.id.city_name) + "|"
                + text(a, R.id.device_id) + "|" + text(a, R.id.fw_version));
        SolarChargerApplication app = SolarChargerApplication.getInstance();
        // String concatenation prints null fields as null, so this shows all four application
        // values were cleared.
        assertEquals("null/null/null/null",
                app.getEsp_version() + "/" + app.getStm_version() + "/" + app.getModelName() + "/" + app.getDevice_id());
    }
}
