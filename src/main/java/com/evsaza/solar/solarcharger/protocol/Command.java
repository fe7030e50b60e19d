/*
 * Builds binary frames for a device reached through TcpClient and decodes the frames it returns
 * into a caller-supplied RealTimeData. Each outgoing frame shares the same first two bytes, has a
 * command code in bytes 2 and 3 and a big-endian total length in bytes 4 and 5, and ends with 0x0D
 * 0x0A. Each sender starts a new thread, except otaData, which queues its work on a single-thread
 * pool so that chunks go out in submission order. The TCP parse path reads fixed offsets and also
 * pushes model name, versions and device id into the SolarChargerApplication singleton, while the
 * JSON parse path fills only the readings.
 */
package com.evsaza.solar.solarcharger.protocol;

import android.util.Log;

import com.evsaza.solar.solarcharger.SolarChargerApplication;
import com.evsaza.solar.solarcharger.model.RealTimeData;
import com.evsaza.solar.solarcharger.network.TcpCallback;
import com.evsaza.solar.solarcharger.network.TcpClient;

import java.text.DecimalFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class Command {
    /**
     * With a single worker, otaData runnables run strictly one after another in submission order,
     * so a later firmware chunk cannot overtake an earlier one.
     */
    static final ExecutorService fixedThreadPool = Executors.newFixedThreadPool(1);
    private static final String TAG = "Command";

    /**
     * The frame has no payload: 8 bytes are 6 header bytes plus the 2 trailer bytes, matching
     * length 0x0008. The call returns at once because tcpSend runs on the new thread.
     */
    public static void getRealtimeData(final TcpCallback callback){
        new Thread(new Runnable(){
            @Override
            public void run() {
                byte[] data = new byte[]{0x54, 0x58, 0x47, 0x54, 0x00, 0x08, 0x0D, 0x0A};
                TcpClient.getInstance().tcpSend(data, callback);
            }
        }).start();
    }

    public static void setLoad(final boolean enable){
        new Thread(new Runnable(){
            @Override
            public void run() {
                // len 9 is 6 header bytes, 1 state byte and 2 trailer bytes, so bytes 4 and 5 come
                // out as 0x00 0x09.
                int len = 9;
                byte[] data = new byte[len];
                data[0] = (byte)0x54;
                data[1] = (byte)0x58;
                data[2] = (byte)0x4C;
                data[3] = (byte)0x44;
                data[4] = (byte)((len >> 8) & 0xFF);
                data[5] = (byte)(len & 0xFF);
                // The single payload byte sits at len - 3, which is index 6: 1 switches the load
                // on and 0 switches it off.
                data[len - 3] = enable ? (byte)0x01 : (byte)0x00;
                data[len - 2] = (byte)0x0D;
                data[len - 1] = (byte)0x0A;
                // No callback is passed, so the caller gets no hook for the device's reply to this
                // frame.
                TcpClient.getInstance().tcpSend(data, null);
            }
        }).start();
    }

    /**
     * Same 8-byte empty frame as getRealtimeData; only the command code differs, and otaESPStart
     * differs from this one only in byte 3.
     */
    public static void otaSTMStart(final TcpCallback callback){
        new Thread(new Runnable(){
            @Override
            public void run() {
                byte[] data = new byte[]{0x54, 0x58, 0x00, 0x03, 0x00, 0x08, 0x0D, 0x0A};
                TcpClient.getInstance().tcpSend(data, callback);
            }
        }).start();
    }

    public static void otaESPStart(final TcpCallback callback){
        new Thread(new Runnable(){
            @Override
            public void run() {
                byte[] data = new byte[]{0x54, 0x58, 0x00, 0x05, 0x00, 0x08, 0x0D, 0x0A};
                TcpClient.getInstance().tcpSend(data, callback);
            }
        }).start();
    }

    /**
     * Wraps one firmware chunk in a frame and queues it on fixedThreadPool. Type 1 keeps only the
     * low byte of seq, so the sequence wraps every 256 chunks; type 0 sends two big-endian bytes
     * and wraps at 65536. Any other type sends nothing. The first len bytes of data are copied, so
     * data must hold at least len bytes.
     */
    public static void otaData(final byte[] data, final int len, final int seq, final int option,
                               final TcpCallback callback, final int type){
        Runnable run = new Runnable() {
            @Override
            public void run() {
            // type 1: one-byte sequence header, type 0: two-byte sequence header
            if(type == 1) {
                // Example: a 512-byte chunk gives pack_len 522, which is 8 header bytes plus 512
                // data bytes plus 2 trailer bytes, sent as 0x02 0x0A in bytes 4 and 5. Lengths
                // above 65535 lose their high bits in this field.
                int pack_len = len + 10;
                byte[] pack_data = new byte[pack_len];
                pack_data[0] = (byte) 0x54;
                pack_data[1] = (byte) 0x58;
                pack_data[2] = (byte) 0x00;
                pack_data[3] = (byte) 0x04;
                pack_data[4] = (byte) ((pack_len >> 8) & 0xFF);
                pack_data[5] = (byte) (pack_len & 0xFF);
                pack_data[6] = (byte) (seq & 0xFF);
                pack_data[7] = (byte) (option & 0xFF);

                for (int i = 0; i < len; i++) {
                    pack_data[i + 8] = data[i];
                }
                pack_data[len + 8] = 0x0D;
                pack_data[len + 9] = 0x0A;
                TcpClient.getInstance().tcpSend(pack_data, callback);
            } else if (type == 0){
                // One byte longer than type 1 because seq takes two bytes. For example, seq 300
                // goes out as 0x01 0x2C in bytes 6 and 7, option goes to byte 8, and data starts
                // at byte 9.
                int pack_len = len + 11;
                byte[] pack_data = new byte[pack_len];
                pack_data[0] = (byte) 0x54;
                pack_data[1] = (byte) 0x58;
                pack_data[2] = (byte) 0x00;
                pack_data[3] = (byte) 0x06;
                pack_data[4] = (byte) ((pack_len >> 8) & 0xFF);
                pack_data[5] = (byte) (pack_len & 0xFF);
                pack_data[6] = (byte) ((seq >> 8) & 0xFF);
                pack_data[7] = (byte) (seq & 0xFF);
                pack_data[8] = (byte) (option & 0xFF);

                for (int i = 0; i < len; i++) {
                    pack_data[i + 9] = data[i];
                }
                pack_data[len + 9] = 0x0D;
                pack_data[len + 10] = 0x0A;
                TcpClient.getInstance().tcpSend(pack_data, callback);
            }
            }
        };
        fixedThreadPool.execute(run);
    }

    /**
     * Returns true only when bytes 6 and 7 equal 79 and 75. A reply shorter than 8 bytes throws on
     * the array index rather than returning false.
     */
    public static boolean parseOTACommand(byte[] data){
        if (data[6] == (byte)79 && data[7] == (byte)75){
            return true;
        }
        return false;
    }

    /**
     * The byte pair is checked at 9 - option and 10 - option, so a larger option moves it earlier:
     * option 0 checks bytes 9 and 10, and option 1 checks bytes 8 and 9.
     */
    public static boolean parseOTAData(byte[] data, int option) {
        if(data[9 - option] == (byte)79 && data[10 - option] == (byte)75) {
            return true;
        }
        return false;
    }

    /**
     * Assembles a little-endian 32-bit pattern from the four bytes at index and reinterprets it as
     * an IEEE 754 float; for example, bytes 00 00 80 3F give 0x3F800000, which is 1.0f. When fewer
     * than four bytes remain it returns 0, so a short frame yields zero readings instead of an
     * exception.
     */
    public static float data2float(byte[] data, int index) {
        if(data.length < index + 4) {
            return 0;
        }
        int l, h;
        l = ((data[index] & 0xFF) | ((data[index + 1] & 0xFF) << 8) | ((data[index + 2] & 0xFF) << 16));
        h = ((data[index + 3] & 0xFF) << 24);
        return Float.intBitsToFloat(l | h);
    }

    /**
     * Only frames longer than 100 bytes are read. Bytes 82 through 98, 17 in all, each become one
     * char with no stop at a zero byte, and the result is also stored as the application's device
     * id. Shorter frames leave the previous value in place.
     */
    public static void acquireDeviceMac(byte[] data, RealTimeData realTimeData){
        if (data.length > 100) {
            StringBuilder the_mac = new StringBuilder();
            for (int i = 82; i < 99; i++) {
                the_mac.append((char) data[i]);
            }
            realTimeData.setDevice_mac(the_mac.toString());
            SolarChargerApplication.getInstance().setDevice_id(realTimeData.getDevice_mac());
        }
    }

    /**
     * Reads up to 32 bytes from index 6 and stops at the first zero byte, so the frame needs at
     * least 38 bytes unless a zero appears earlier. Each byte becomes one char.
     */
    public static void acquireModelName(byte[] data, RealTimeData realTimeData){
        StringBuilder the_model = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            if (data[i + 6] != 0) {
                the_model.append((char) data[i + 6]);
            } else{
                break;
            }
        }
        realTimeData.setModel_name(the_model.toString());
        SolarChargerApplication.getInstance().setStm_model(realTimeData.getModel_name());
    }

    /**
     * Two fixed 8-byte fields, bytes 38 to 45 and 46 to 53, are each cut at their first zero byte.
     * An 8-character value with no terminator still stops at its field boundary, so the two
     * versions never run together.
     */
    public static void acquireVersion(byte[] data, RealTimeData realTimeData){
        StringBuilder the_stm = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            if (data[i + 38] != 0) {
                the_stm.append((char) data[i + 38]);
            } else{
                break;
            }
        }
        realTimeData.setStm_version(the_stm.toString());
        StringBuilder the_esp = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            if (data[i + 46] != 0) {
                the_esp.append((char) data[i + 46]);
            } else{
                break;
            }
        }
        realTimeData.setEsp_version(the_esp.toString());
    }

    /**
     * Reads four-byte floats at 54, 58, 62 and 66, plus 74 and 78 when hasLoad is set; without a
     * load, both load readings are forced to 0 instead of being read. The load state is true only
     * when byte 70 is exactly 1, and because data[70] is read unchecked, the frame must be at
     * least 71 bytes long.
     */
    public static void parseTcpData(byte[] data, RealTimeData realTimeData, boolean hasLoad){
        realTimeData.setPv_voltage(data2float(data, 54));
        realTimeData.setPv_current(data2float(data,58));
        realTimeData.setBattery_voltage(data2float(data, 62));
        realTimeData.setBattery_current(data2float(data, 66));
        if (hasLoad) {
            realTimeData.setLoad_voltage(data2float(data, 74));
            realTimeData.setLoad_current(data2float(data, 78));
        } else {
            realTimeData.setLoad_voltage(0f);
            realTimeData.setLoad_current(0f);
        }
        realTimeData.setLoad_state(data[70] == 1);
        acquireModelName(data, realTimeData);
        acquireVersion(data, realTimeData);
        acquireDeviceMac(data, realTimeData);
        // This must follow acquireVersion, which fills the version fields copied here.
        SolarChargerApplication.getInstance().setStm_version(realTimeData.getStm_version());
        SolarChargerApplication.getInstance().setEsp_version(realTimeData.getEsp_version());
        Log.i(TAG,"pv_v: " + realTimeData.getPv_voltage() + " pv_a:" + realTimeData.getPv_current());
        Log.i(TAG,"bt_v: " + realTimeData.getBattery_voltage() + " bt_a:" + realTimeData.getBattery_current());
        Log.i(TAG,"load_v: " + realTimeData.getLoad_voltage() + " load_a:" + realTimeData.getLoad_current());
        Log.i(TAG,"load_state: " + realTimeData.isLoad_state());
        Log.i(TAG,"stm version: " + realTimeData.getStm_version());
        Log.i(TAG,"esp version: " + realTimeData.getEsp_version());
        Log.i(TAG,"device mac: " + realTimeData.getDevice_mac());
    }

    /**
     * Behaves as the hasLoad form with hasLoad true: load voltage and current are always read from
     * offsets 74 and 78.
     */
    public static void parseTcpData(byte[] data, RealTimeData realTimeData){
        realTimeData.setPv_voltage(data2float(data, 54));
        realTimeData.setPv_current(data2float(data,58));
        realTimeData.setBattery_voltage(data2float(data, 62));
        realTimeData.setBattery_current(data2float(data, 66));
        realTimeData.setLoad_voltage(data2float(data, 74));
        realTimeData.setLoad_current(data2float(data, 78));
        realTimeData.setLoad_state(data[70] == 1);
        acquireModelName(data, realTimeData);
        acquireVersion(data, realTimeData);
        acquireDeviceMac(data, realTimeData);
        SolarChargerApplication.getInstance().setStm_version(realTimeData.getStm_version());
        SolarChargerApplication.getInstance().setEsp_version(realTimeData.getEsp_version());
        Log.i(TAG,"pv_v: " + realTimeData.getPv_voltage() + " pv_a:" + realTimeData.getPv_current());
        Log.i(TAG,"bt_v: " + realTimeData.getBattery_voltage() + " bt_a:" + realTimeData.getBattery_current());
        Log.i(TAG,"load_v: " + realTimeData.getLoad_voltage() + " load_a:" + realTimeData.getLoad_current());
        Log.i(TAG,"load_state: " + realTimeData.isLoad_state());
        Log.i(TAG,"stm version: " + realTimeData.getStm_version());
        Log.i(TAG,"esp version: " + realTimeData.getEsp_version());
        Log.i(TAG,"device mac: " + realTimeData.getDevice_mac());
    }

    /**
     * optDouble returns NaN for a missing or non-numeric key, and the float cast keeps it as NaN.
     * optInt returns 0, so a missing loadState reads as off. A null json sets every reading to 0
     * but sets the load state to true.
     */
    public static void parseJsonData(JSONObject json, RealTimeData realTimeData){
        if (json != null) {
            realTimeData.setPv_voltage((float) json.optDouble("pvVoltage"));
            realTimeData.setPv_current((float) json.optDouble("pvCurrent"));
            realTimeData.setBattery_voltage((float) json.optDouble("batteryVoltage"));
            realTimeData.setBattery_current((float) json.optDouble("batteryCurrent"));
            realTimeData.setLoad_voltage((float) json.optDouble("loadVoltage"));
            realTimeData.setLoad_current((float) json.optDouble("loadCurrent"));
            realTimeData.setLoad_state(json.optInt("loadState") == 1);
            Log.i(TAG, "pv_v: " + realTimeData.getPv_voltage() + " pv_a:" + realTimeData.getPv_current());
            Log.i(TAG, "bt_v: " + realTimeData.getBattery_voltage() + " bt_a:" + realTimeData.getBattery_current());
            Log.i(TAG, "load_v: " + realTimeData.getLoad_voltage() + " load_a:" + realTimeData.getLoad_current());
            Log.i(TAG, "load_state: " + realTimeData.isLoad_state());
        } else {
            realTimeData.setPv_voltage(0);
            realTimeData.setPv_current(0);
            realTimeData.setBattery_voltage(0);
            realTimeData.setBattery_current(0);
            realTimeData.setLoad_voltage(0);
            realTimeData.setLoad_current(0);
            realTimeData.setLoad_state(true);
        }
    }

    /**
     * Same as the two-argument form, except that with hasLoad false the load readings are forced
     * to 0 instead of being read from loadVoltage and loadCurrent.
     */
    public static void parseJsonData(JSONObject json, RealTimeData realTimeData, boolean hasLoad) {
        if (json != null) {
            realTimeData.setPv_voltage((float)json.optDouble("pvVoltage"));
            realTimeData.setPv_current((float)json.optDouble("pvCurrent"));
            realTimeData.setBattery_voltage((float)json.optDouble("batteryVoltage"));
            realTimeData.setBattery_current((float)json.optDouble("batteryCurrent"));
            if (hasLoad) {
                realTimeData.setLoad_voltage((float) json.optDouble("loadVoltage"));
                realTimeData.setLoad_current((float) json.optDouble("loadCurrent"));
            }
            else {
                realTimeData.setLoad_voltage(0f);
                realTimeData.setLoad_current(0f);
            }
            realTimeData.setLoad_state(json.optInt("loadState") == 1);
            Log.i(TAG,"pv_v: " + realTimeData.getPv_voltage() + " pv_a:" + realTimeData.getPv_current());
            Log.i(TAG,"bt_v: " + realTimeData.getBattery_voltage() + " bt_a:" + realTimeData.getBattery_current());
            Log.i(TAG,"load_v: " + realTimeData.getLoad_voltage() + " load_a:" + realTimeData.getLoad_current());
            Log.i(TAG,"load_state: " + realTimeData.isLoad_state());
        } else {
            realTimeData.setPv_voltage(0);
            realTimeData.setPv_current(0);
            realTimeData.setBattery_voltage(0);
            realTimeData.setBattery_current(0);
            realTimeData.setLoad_voltage(0);
            realTimeData.setLoad_current(0);
            realTimeData.setLoad_state(true);
        }
    }

    /**
     * Values of 100 and above are rounded half up to a whole number, so 123.5 gives 124. Anything
     * smaller, including negative values, keeps one decimal with at least one integer digit: 3.14
     * gives 3.1, and 99.96 stays in this branch and prints as 100.0.
     */
    public static String dataFormat(float number) {
        if (number >= 100) {
            return Integer.toString((int)(number + 0.5));
        } else {
            DecimalFormat df = new DecimalFormat("#0.0");
            return df.format(number);
        }
    }
}
