/*
 * Checks the device picker built from a LoginModel passed in the intent. With both macs and alias
 * present, it expects one row per device and a tap that saves that row's MAC to the UserData
 * preferences and opens CloudActivity with the same model. With no model, or with macs but no
 * alias, it expects no rows.
 */
package com.evsaza.solar.solarcharger.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evsaza.solar.solarcharger.R;
import com.evsaza.solar.solarcharger.model.LoginModel;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChooseECODeviceActivityTest {

    @Test
    public void rowPerDeviceAndTapOpensIt() {
        // With this alias string, the first row must show the MAC text and the second row must
        // show Garage.
        LoginModel model = new Gson().fromJson("{\"macs\":\"AA:BB:CC:DD:EE:01,AA:BB:CC:DD:EE:02\","
                + "\"alias\":\"AA:BB:CC:DD:EE:01,Garage\"}", LoginModel.class);
        ChooseECODeviceActivity a = Robolectric.buildActivity(ChooseECODeviceActivity.class,
                new Intent().putExtra("loginModel", model)).setup().get();
        // Idling runs the posted layout pass, so the RecyclerView has its child rows.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = a.findViewById(R.id.rv_recyclerView);
        assertEquals(2, rv.getChildCount());
        assertEquals("AA:BB:CC:DD:EE:01", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_deviceName)).getText().toString());
        assertEquals("Garage", ((TextView) rv.getChildAt(1).findViewById(R.id.tv_deviceName)).getText().toString());

        rv.getChildAt(1).performClick();
        // Mode 0 is MODE_PRIVATE; the tapped second row must store its own MAC, AA:BB:CC:DD:EE:02.
        assertEquals("AA:BB:CC:DD:EE:02", a.getSharedPreferences("UserData", 0).getString("mac", ""));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CloudActivity.class.getName(), next.getComponent().getClassName());
        // Matching aliases show that the same model is forwarded to CloudActivity.
        assertEquals(model.getAlias(), ((LoginModel) next.getSerializableExtra("loginModel")).getAlias());
    }

    @Test
    public void noDeviceListShowsNoRow() {
        LoginModel model = new Gson().fromJson("{\"macs\":\"AA:BB:CC:DD:EE:01,AA:BB:CC:DD:EE:02\"}", LoginModel.class);
        // Both a missing extra and a model without alias must yield an empty list rather than a
        // crash.
        for (Intent intent : new Intent[]{new Intent(), new Intent().putExtra("loginModel", model)}) {
            ChooseECODeviceActivity a = Robolectric.buildActivity(ChooseECODeviceActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, ((RecyclerView) a.findViewById(R.id.rv_recyclerView)).getChildCount());
        }
    }
}
