/*
 * Robolectric tests that call Api methods against a CloudServer started before each test, with one
 * account bound to one device and a fixed PV voltage, and stopped after it. Recorder logs each
 * callback's name into a string and keeps the last JSON it receives, so the order of calls and the
 * reply can be checked right after each Api call returns. The tests cover login success and the
 * error codes for a wrong password or an unknown account, a firmware check that reports only
 * success, failure once the server is down, and the three daily queries.
 */
package com.evsaza.solar.solarcharger.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.evsaza.solar.solarcharger.StandIns;
import com.evsaza.solar.solarcharger.network.MyHttpCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standins.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    private CloudServer cloud;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        cloud = StandIns.cloud("--account", "ann@mail.example:secret", "--bind", "ann@mail.example:AA:BB:CC:DD:EE:01",
                "--pv-voltage", "17.5");
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** Records what a Tools sender hands it; the senders call back before they return. */
    private static class Recorder implements MyHttpCallback {
        /**
         * Each name ends in a space except "after", so a complete call reads "before success
         * after".
         */
        final StringBuilder calls = new StringBuilder();
        /**
         * Set only by OnSuccess, so it stays null when a request fails.
         */
        JSONObject response;

        @Override
        public void OnBefore() {
            calls.append("before ");
        }

        @Override
        public void OnAfter() {
            calls.append("after");
        }

        @Override
        public void OnSuccess(JSONObject json) {
            calls.append("success ");
            response = json;
        }

        @Override
        public void OnFailure() {
            calls.append("failure ");
        }
    }

    @Test
    public void loginGoesThroughTheAppsClientToTheCloud() throws Exception {
        Recorder ok = new Recorder();
        Api.login(context, "ann@mail.example", "secret", ok);
        assertEquals("before success after", ok.calls.toString());
        assertEquals(200, ok.response.getInt("code"));
        // Success carries a non-empty token and the single device bound to the account.
        assertFalse(ok.response.getJSONObject("data").getString("token").isEmpty());
        assertEquals("AA:BB:CC:DD:EE:01", ok.response.getJSONObject("data").getString("mac"));

        Recorder wrong = new Recorder();
        Api.login(context, "ann@mail.example", "guess", wrong);
        // A wrong password and an unknown account both come back as replies, not failures, and
        // differ only by code: 17 and 10.
        assertEquals(17, wrong.response.getInt("code"));
        Recorder unknown = new Recorder();
        Api.login(context, "bob@mail.example", "secret", unknown);
        assertEquals(10, unknown.response.getInt("code"));

        Recorder quiet = new Recorder();
        Api.fw_update(context, quiet, "V001.0", "SCP030");
        // fw_update reports only success, with no before or after calls around it.
        assertEquals("success ", quiet.calls.toString());

        cloud.stop();
        Recorder down = new Recorder();
        Api.login(context, "ann@mail.example", "secret", down);
        assertEquals("before failure after", down.calls.toString());
        // With the server down, failure sits between before and after and no JSON arrives.
        assertNull(down.response);
        // A command sent without a callback is simply sent.
        Api.set_local_mode(context, "ann@mail.example", "AA:BB:CC:DD:EE:01", "t", null);
    }

    @Test
    public void dailyQueriesGetTheDaysData() throws Exception {
        Recorder login = new Recorder();
        Api.login(context, "ann@mail.example", "secret", login);
        // The daily queries need the token from a real login first.
        String token = login.response.getJSONObject("data").getString("token");
        Recorder pv = new Recorder();
        Api.get_daily_pv(context, "ann@mail.example", "AA:BB:CC:DD:EE:01", token, "2026-06-01", pv);
        Recorder bt = new Recorder();
        Api.get_daily_bt(context, "ann@mail.example", "AA:BB:CC:DD:EE:01", token, "2026-06-01", bt);
        Recorder ld = new Recorder();
        Api.get_daily_ld(context, "ann@mail.example", "AA:BB:CC:DD:EE:01", token, "2026-06-01", ld);
        for (Recorder r : new Recorder[]{pv, bt, ld}) {
            assertEquals(200, r.response.getInt("code"));
            // Each query answers with code 200 and 24 entries.
            assertEquals(24, r.response.getJSONArray("data").length());
        }
        // Entry 12 of the PV data carries the server's configured 17.5 V, compared within 0.01.
        assertEquals(17.5, pv.response.getJSONArray("data").getJSONObject(12).getDouble("voltage"), 0.01);
    }
}
