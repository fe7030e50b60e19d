// Stand-in for the charger's BluFi Wi-Fi module (the ESP32 the phone reaches over Bluetooth LE),
// written for this project's tests. It is not the real module, and it runs only inside a
// Robolectric test JVM, through Robolectric's Bluetooth shadows: while started it answers the
// BluetoothAdapter's LE scans with a device named "ProVistaBluFi_..." (the shadow only records
// LeScanCallbacks, so the stand-in calls them, on the main looper); on connectGatt it offers
// BlufiConstants' service with its write and notification characteristics and reports the link
// up (or, with --link fails, only reports the attempt failed); it reads each frame the app writes
// (the encoding BlufiClient's header describes) and on a connect request notifies its status: the
// SSID it "joined", or (--answer refused) none, or (--answer silent) nothing. The shadows have no
// way to notify, so it calls the app's BluetoothGattCallback itself, as the framework would.
package standins;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.evsaza.solar.solarcharger.config.BlufiConstants;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.shadows.ShadowBluetoothGatt;

public class BlufiModule {
    private String name = "ProVistaBluFi_0001", address = "24:0A:C4:00:00:01", answer = "joined", link = "up";
    private volatile String ssid, password;
    private int opMode;
    private volatile boolean running = true;
    private final AtomicBoolean advertising = new AtomicBoolean();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final BluetoothGattService service = new BluetoothGattService(BlufiConstants.UUID_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic notification = new BluetoothGattCharacteristic(BlufiConstants.UUID_NOTIFICATION_CHARACTERISTIC,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    private BluetoothDevice device;

    /** Call on the test's main thread. Options: --name, --address, --answer joined|refused|silent, --link up|fails. */
    public static BlufiModule start(String... args) {
        BlufiModule m = new BlufiModule();
        if (args.length % 2 != 0) throw new IllegalArgumentException("every option takes a value");
        for (int i = 0; i < args.length; i += 2) {
            switch (args[i]) {
                case "--name" -> m.name = args[i + 1];
                case "--address" -> m.address = args[i + 1];
                case "--answer" -> m.answer = args[i + 1];
                case "--link" -> m.link = args[i + 1];
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        m.service.addCharacteristic(new BluetoothGattCharacteristic(BlufiConstants.UUID_WRITE_CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        m.service.addCharacteristic(m.notification);
        m.device = m.adapter.getRemoteDevice(m.address);
        shadowOf(m.device).setName(m.name);
        shadowOf(m.device).setGattConnectionInterceptor(m::connected);
        Thread t = new Thread(m::advertise, "blufi-advertise");
        t.setDaemon(true);
        t.start();
        System.out.println("[blufi] stand-in advertising " + m.name);
        return m;
    }

    public void stop() {
        running = false;
    }

    /** The SSID and password the app last wrote. */
    public String ssid() {
        return ssid;
    }

    public String password() {
        return password;
    }

    // Every 100 ms, one advertisement to each LE scan under way (at most one waits on the looper).
    private void advertise() {
        byte[] name = this.name.getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[name.length + 2];
        record[0] = (byte) (name.length + 1);
        record[1] = 0x09; // complete local name
        System.arraycopy(name, 0, record, 2, name.length);
        while (running) {
            if (advertising.compareAndSet(false, true)) {
                main.post(() -> {
                    advertising.set(false);
                    for (BluetoothAdapter.LeScanCallback c : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                        c.onLeScan(device, -55, record);
                    }
                });
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void connected(BluetoothGatt gatt) {
        ShadowBluetoothGatt g = shadowOf(gatt);
        BluetoothGattCallback app = g.getGattCallback();
        if (link.equals("fails")) {
            main.post(() -> app.onConnectionStateChange(gatt, BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED));
            return;
        }
        g.addDiscoverableService(service);
        g.allowCharacteristicNotification(notification);
        // Sees each write the shadow completes, then hands every callback on to the app's.
        g.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gt, int status, int state) {
                app.onConnectionStateChange(gt, status, state);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gt, int status) {
                app.onServicesDiscovered(gt, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt gt, int mtu, int status) {
                app.onMtuChanged(gt, mtu, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gt, BluetoothGattCharacteristic c, int status) {
                received(gt, app, g.getLatestWrittenBytes());
                app.onCharacteristicWrite(gt, c, status);
            }
        });
        main.post(() -> g.notifyConnection(address));
    }

    private void received(BluetoothGatt gatt, BluetoothGattCallback app, byte[] f) {
        int length = ((f[1] & 0xFF) << 8) | (f[2] & 0xFF);
        String text = new String(f, 3, length, StandardCharsets.UTF_8);
        switch (f[0]) {
            case 1 -> opMode = f[3];
            case 2 -> ssid = text;
            case 3 -> password = text;
            case 4 -> {
                if (answer.equals("silent")) return;
                byte[] joined = answer.equals("joined") ? ssid.getBytes(StandardCharsets.UTF_8) : new byte[0];
                byte[] status = new byte[5 + joined.length];
                status[0] = (byte) 0x81;
                status[1] = (byte) ((joined.length + 2) >> 8);
                status[2] = (byte) (joined.length + 2);
                status[3] = (byte) opMode;
                status[4] = (byte) (answer.equals("joined") ? 0 : 1);
                System.arraycopy(joined, 0, status, 5, joined.length);
                main.post(() -> {
                    notification.setValue(status);
                    app.onCharacteristicChanged(gatt, notification, status);
                });
            }
            case 5 -> main.post(gatt::disconnect);
            default -> System.out.println("[blufi] unknown frame type " + f[0]);
        }
    }
}
