// SKELETON
package blufi.espressif;
import android.bluetooth.*; import blufi.espressif.params.BlufiConfigureParams;
public class BlufiClient { public BlufiClient(BluetoothGatt g, BluetoothGattCharacteristic w, BluetoothGattCharacteristic n, BlufiCallback cb) {}
public void configure(BlufiConfigureParams p) {} public void requestCloseConnection() {} public void close() {}
public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int s) {} public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {} }
