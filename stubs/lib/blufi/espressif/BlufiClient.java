/*
 * Replacement for the BluFi client library (blufi.espressif), which no registry serves: only the
 * members this app calls, written for this project. It speaks an encoding of its own, not the
 * maker's. Each frame is one GATT value: a type byte, a two-byte big-endian length, the value.
 * Phone to device, on the write characteristic, each written once the one before completed:
 * 1 op mode (one byte), 2 station SSID, 3 station password (UTF-8), 4 connect (join with what was
 * sent), 5 close (drop this connection), the last two empty. Device to phone, notified on the
 * notification characteristic: 0x81 status, its value the op mode, the station state (0: joined)
 * and the SSID joined (UTF-8).
 */
package blufi.espressif;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;

import blufi.espressif.params.BlufiConfigureParams;
import blufi.espressif.response.BlufiStatusResponse;

public class BlufiClient {
    private static final int OP_MODE = 1, STA_SSID = 2, STA_PASSWORD = 3, CONNECT = 4, CLOSE = 5, STATUS = 0x81;

    private BluetoothGatt gatt;
    private final BluetoothGattCharacteristic write, notification;
    private final BlufiCallback callback;
    private final ArrayDeque<byte[]> queue = new ArrayDeque<>();
    private byte[] current;

    public BlufiClient(BluetoothGatt gatt, BluetoothGattCharacteristic write, BluetoothGattCharacteristic notification, BlufiCallback callback) {
        this.gatt = gatt;
        this.write = write;
        this.notification = notification;
        this.callback = callback;
    }

    private static byte[] frame(int type, byte[] value) {
        byte[] f = new byte[3 + value.length];
        f[0] = (byte) type;
        f[1] = (byte) (value.length >> 8);
        f[2] = (byte) value.length;
        System.arraycopy(value, 0, f, 3, value.length);
        return f;
    }

    /** Sends op mode, SSID, password and connect; onConfigureResult follows the last write. */
    public synchronized void configure(BlufiConfigureParams params) {
        queue.add(frame(OP_MODE, new byte[]{(byte) params.getOpMode()}));
        queue.add(frame(STA_SSID, params.getStaSSID().getBytes(StandardCharsets.UTF_8)));
        queue.add(frame(STA_PASSWORD, params.getStaPassword().getBytes(StandardCharsets.UTF_8)));
        queue.add(frame(CONNECT, new byte[0]));
        writeNext();
    }

    public synchronized void requestCloseConnection() {
        queue.add(frame(CLOSE, new byte[0]));
        writeNext();
    }

    /** Stops writing and ignores the GATT's callbacks from now on; the app closes the GATT. */
    public synchronized void close() {
        gatt = null;
        queue.clear();
    }

    private void writeNext() {
        if (gatt == null || current != null || queue.isEmpty()) {
            return;
        }
        current = queue.poll();
        write.setValue(current);
        if (!gatt.writeCharacteristic(write)) {
            onCharacteristicWrite(gatt, write, BluetoothGatt.GATT_FAILURE);
        }
    }

    public synchronized void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
        if (gatt == null || current == null || !c.getUuid().equals(write.getUuid())) {
            return;
        }
        int type = current[0];
        current = null;
        if (status != BluetoothGatt.GATT_SUCCESS) {
            queue.clear();
            if (type != CLOSE) {
                callback.onConfigureResult(this, status);
            }
            return;
        }
        if (type == CONNECT) {
            callback.onConfigureResult(this, BlufiCallback.STATUS_SUCCESS);
        }
        writeNext();
    }

    public synchronized void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
        if (gatt == null || !c.getUuid().equals(notification.getUuid())) {
            return;
        }
        byte[] v = c.getValue();
        int length = v == null || v.length < 3 ? -1 : ((v[1] & 0xFF) << 8) | (v[2] & 0xFF);
        if (length < 2 || v.length < 3 + length || (v[0] & 0xFF) != STATUS) {
            callback.onError(this, v == null || v.length == 0 ? -1 : v[0] & 0xFF);
            return;
        }
        callback.onDeviceStatusResponse(this, BlufiCallback.STATUS_SUCCESS,
                new BlufiStatusResponse(v[3], v[4], new String(v, 5, length - 2, StandardCharsets.UTF_8)));
    }
}
