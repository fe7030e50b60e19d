/*
 * Robolectric tests for Command against a ChargerServer started before each test with fixed
 * readings, a model, firmware versions and a MAC, and stopped after it. Reply turns a TcpCallback
 * into a CompletableFuture, so each test sends a request and then blocks for the reply frame, or
 * null on failure, for at most 10 seconds. The tests parse a realtime frame into RealTimeData and
 * the application singleton, switch the charger's load, send OTA start and data frames in the STM
 * and ESP layouts, see a stopped charger fail, and check the pure parsers and dataFormat.
 */
package com.evsaza.solar.solarcharger.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evsaza.solar.solarcharger.SolarChargerApplication;
import com.evsaza.solar.solarcharger.StandIns;
import com.evsaza.solar.solarcharger.model.RealTimeData;
import com.evsaza.solar.solarcharger.network.TcpCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import standins.ChargerServer;

@RunWith(RobolectricTestRunner.class)
public class CommandTest {
    private ChargerServer charger;

    @Before
    public void setUp() throws Exception {
        charger = StandIns.charger("--pv-voltage", "19.5", "--pv-current", "2.5", "--battery-voltage", "13.25",
                "--battery-current", "-1.5", "--load-voltage", "12.75", "--load-current", "0.5",
                "--model", "SCP050_MPPT", "--esp", "ESP2.31", "--stm", "STM1.81", "--mac", "11:22:33:44:55:66");
    }

    @After
    public void tearDown() throws Exception {
        charger.stop();
    }

    /** Hands the reply frame of one request to a future, null on failure. */
    private static class Reply implements TcpCallback {
        /**
         * A CompletableFuture completes only once, so a later callback for the same request cannot
         * replace the first result.
         */
        final CompletableFuture<byte[]> frame = new CompletableFuture<>();

        @Override
        public void OnSuccess(byte[] data) {
            frame.complete(data);
        }

        @Override
        public void OnFailure() {
            frame.complete(null);
        }

        byte[] get() throws Exception {
            // A callback that never arrives ends in a TimeoutException after 10 seconds rather
            // than a hung test.
            return frame.get(10, TimeUnit.SECONDS);
        }
    }

    @Test
    public void realtimeDataFromTheChargerFillsRealTimeData() throws Exception {
        Reply reply = new Reply();
        Command.getRealtimeData(reply);
        RealTimeData data = new RealTimeData();
        // With true, load readings are copied. Parsing also stores the STM and ESP versions, the
        // model and the MAC on the application singleton.
        Command.parseTcpData(reply.get(), data, true);

        assertEquals(19.5f, data.getPv_voltage(), 0);
        assertEquals(2.5f, data.getPv_current(), 0);
        assertEquals(13.25f, data.getBattery_voltage(), 0);
        assertEquals(-1.5f, data.getBattery_current(), 0);
        assertEquals(12.75f, data.getLoad_voltage(), 0);
        assertEquals(0.5f, data.getLoad_current(), 0);
        assertTrue(data.isLoad_state());
        assertEquals("SCP050_MPPT", data.getModel_name());
        assertEquals("11:22:33:44:55:66", data.getDevice_mac());
        SolarChargerApplication app = SolarChargerApplication.getInstance();
        assertEquals("STM1.81", app.getStm_version());
        assertEquals("ESP2.31", app.getEsp_version());
        assertEquals("SCP050_MPPT", app.getStm_model());
        assertEquals("11:22:33:44:55:66", app.getDevice_id());

        // Without a load the load readings are zero, but the state is still read.
        Command.parseTcpData(reply.get(), data, false);
        assertEquals(0f, data.getLoad_voltage(), 0);
        assertEquals(0f, data.getLoad_current(), 0);
        assertTrue(data.isLoad_state());
    }

    @Test
    public void loadFrameSwitchesTheChargersLoad() throws Exception {
        Command.setLoad(false);
        // setLoad takes no callback, so the test polls the charger until the switch shows.
        StandIns.waitFor(() -> !charger.loadOn());
        Command.setLoad(true);
        StandIns.waitFor(() -> charger.loadOn());
    }

    @Test
    public void otaFramesCarryTheFirmwareInBothLayouts() throws Exception {
        Reply start = new Reply();
        Command.otaSTMStart(start);
        assertTrue(Command.parseOTACommand(start.get()));
        byte[] stm = {1, 2, 3, 4, 5};
        Reply stmData = new Reply();
        // The STM bytes are padded with zeros to 8, but length 5 is passed, so the charger must
        // hold exactly the first 5. The trailing 1 matches the layout that parseOTAData is given
        // below.
        Command.otaData(Arrays.copyOf(stm, 8), stm.length, 300, 1, stmData, 1);
        assertTrue(Command.parseOTAData(stmData.get(), 1));
        assertArrayEquals(stm, charger.received("STM"));

        start = new Reply();
        Command.otaESPStart(start);
        assertTrue(Command.parseOTACommand(start.get()));
        byte[] esp = {9, 8, 7};
        Reply espData = new Reply();
        // The ESP data is sent unpadded, and 0 selects the other layout in both otaData and
        // parseOTAData.
        Command.otaData(esp, esp.length, 300, 0, espData, 0);
        assertTrue(Command.parseOTAData(espData.get(), 0));
        assertArrayEquals(esp, charger.received("ESP"));
        // The STM reply layout does not pass as an ESP one.
        assertFalse(Command.parseOTAData(stmData.get(), 0));
    }

    @Test
    public void noChargerIsAFailure() throws Exception {
        charger.stop();
        Reply reply = new Reply();
        Command.getRealtimeData(reply);
        // With the charger stopped, the request fails and Reply completes with null.
        assertNull(reply.get());
    }

    @Test
    public void parsersAndFormat() throws Exception {
        // Four bytes read as a little-endian IEEE float give 1.0, while three bytes give 0.
        assertEquals(1.0f, Command.data2float(new byte[]{0, 0, (byte) 0x80, 0x3F}, 0), 0);
        assertEquals(0f, Command.data2float(new byte[]{0, 0, (byte) 0x80}, 0), 0);

        // A frame of 100 bytes or less leaves the MAC alone.
        RealTimeData data = new RealTimeData();
        Command.acquireDeviceMac(new byte[100], data);
        assertNull(data.getDevice_mac());

        JSONObject json = new JSONObject("{\"pvVoltage\":18.5,\"pvCurrent\":2,\"batteryVoltage\":12.5,"
                + "\"batteryCurrent\":1,\"loadVoltage\":12,\"loadCurrent\":0.5,\"loadState\":1}");
        Command.parseJsonData(json, data);
        assertEquals(18.5f, data.getPv_voltage(), 0);
        // Load power is derived as voltage times current: 12 * 0.5 = 6. loadState 1 reads as on.
        assertEquals(6f, data.getLoad_power(), 0);
        assertTrue(data.isLoad_state());
        Command.parseJsonData(json, data, false);
        assertEquals(0f, data.getLoad_voltage(), 0);
        Command.parseJsonData(new JSONObject("{\"loadState\":0}"), data);
        // Fields missing from the JSON become NaN, and loadState 0 reads as off.
        assertTrue(Float.isNaN(data.getPv_voltage()));
        assertFalse(data.isLoad_state());
        Command.parseJsonData(null, data);
        // A null object gives zero readings with the load state on.
        assertEquals(0f, data.getPv_voltage(), 0);
        assertTrue(data.isLoad_state());

        // 123.5 loses its decimal and rounds to 124, while 12.34 and 0 keep one decimal.
        assertEquals("124", Command.dataFormat(123.5f));
        assertEquals("12.3", Command.dataFormat(12.34f));
        assertEquals("0.0", Command.dataFormat(0f));
    }
}
