/*
 * Takes a Wi-Fi SSID and password from the user and sends them, in station mode, over the BluFi
 * protocol to a nearby BLE device whose advertised name contains BLUFI_PREFIX. The connect button
 * opens a confirmation dialog. configure() then checks the input and starts a BLE scan. The scan
 * callback leads to connectGatt(), and GattCallback discovers the service and requests an MTU. A
 * BlufiClient then posts the parameters, and BlufiCallbackMain waits for a status reply that
 * contains the SSID. Every step goes back to the main thread through mHandler, where pending
 * MSG_SCAN_TIMEOUT and MSG_LINK_ERROR messages act as timers that are checked, removed or
 * replaced. A separate Wi-Fi scan fills the SSID autocomplete list and a picker, and passwords are
 * stored per SSID through UserData.
 */
package com.evsaza.solar.solarcharger.activity;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import blufi.espressif.BlufiCallback;
import blufi.espressif.BlufiClient;
import blufi.espressif.params.BlufiConfigureParams;
import blufi.espressif.params.BlufiParameter;
import blufi.espressif.response.BlufiStatusResponse;

import com.evsaza.solar.solarcharger.R;
import com.evsaza.solar.solarcharger.common.UserData;
import com.evsaza.solar.solarcharger.config.BlufiConstants;
import com.evsaza.solar.solarcharger.dialog.CustomDialog;
import com.evsaza.solar.solarcharger.dialog.ProgressbarDialog;
import com.evsaza.solar.solarcharger.utils.SdkUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * @description: Bluetooth Blufi Config
 **/
public class BlufiWifiActivity extends AppCompatActivity {

    /**
     * Log tag shared by the activity and both inner callback classes.
     */
    public static final String TAG = "BlufiWifiActivityNew";

    /**
     * What codes handled by mHandler; each stage of the scan, connect and configure flow posts one
     * of these instead of touching views from Bluetooth threads.
     */
    public static final int MSG_SHOW_PROGRESSBAR = 0;
    public static final int MSG_DISMISS_PROGRESSBAR = 1;
    public static final int MSG_SCAN_TIMEOUT = 2;
    public static final int MSG_BLE_CONNECT = 3;
    public static final int MSG_SMART_LINK = 4;
    public static final int MSG_LINK_SUCCESS = 5;
    public static final int MSG_PASSWORD_ERROR = 6;
    public static final int MSG_LINK_ERROR = 7;
    /**
     * The scan callback uses contains(), so any advertised name that includes this text matches,
     * not only an exact name.
     */
    public static final String BLUFI_PREFIX = "ProVistaBluFi"; // Device Bluetooth Name

    /**
     * Used to read the current connection's SSID and frequency and to run Wi-Fi scans.
     */
    private WifiManager mWifiManager;

    /**
     * Stops scanWifi from starting a second scan while one runs; set before the background work
     * and cleared in its main-thread completion.
     */
    private boolean mScanning = false;

    /**
     * Built without a Looper argument during construction, so it runs on the main thread and every
     * view change is serialized here; the presence of MSG_SCAN_TIMEOUT or MSG_LINK_ERROR in its
     * queue is itself read as state by other code.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case MSG_SHOW_PROGRESSBAR:
                    showProgressbarDialog(false);
                    break;

                case MSG_DISMISS_PROGRESSBAR:
                    dissMissProgressbarDialog();
                    break;

                // Handled only if no matching device turned up within the 10 s set in scan();
                // stops the scan and lets the user try again.
                case MSG_SCAN_TIMEOUT: // Scan Device Timeout
                    mBluetoothAdapter.stopLeScan(mBleCallback);
                    Toast.makeText(BlufiWifiActivity.this, "Device Not found", Toast.LENGTH_LONG).show();
                    dissMissProgressbarDialog();
                    btn_connect.setEnabled(true);
                    break;

                case MSG_BLE_CONNECT: // Scan Device Success
                    // Makes sure the scan timeout cannot fire after a device has been chosen and
                    // the connection is under way.
                    mHandler.removeMessages(MSG_SCAN_TIMEOUT);
                    connectGatt();
                    break;

                case MSG_SMART_LINK: // configure param
                    Toast.makeText(BlufiWifiActivity.this, "Bluetooth Connected", Toast.LENGTH_SHORT).show();
                    // Sends the parameters built in configure(); the MSG_LINK_ERROR posted next is
                    // a 5 s watchdog that onConfigureResult replaces with a 15 s one on success.
                    mBlufiClient.configure(mParams);
                    mHandler.sendEmptyMessageDelayed(MSG_LINK_ERROR, 5000L);
                    break;

                case MSG_LINK_SUCCESS:
                    dissMissProgressbarDialog();
                    // Removing every pending message, including the MSG_LINK_ERROR watchdog, stops
                    // an error toast and a disconnect from arriving after the activity finishes.
                    mHandler.removeCallbacksAndMessages(null);
                    Toast.makeText(BlufiWifiActivity.this, "Device Link Successfully", Toast.LENGTH_LONG).show();
                    // Stores the password under the typed SSID, so initWifiSsid and the picker can
                    // prefill it next time.
                    UserData.getInstance().saveWifiPassword(BlufiWifiActivity.this, mStationSsidET.getText().toString(), et_password.getText().toString());
                    finish();
                    break;

                case MSG_PASSWORD_ERROR:
                    dissMissProgressbarDialog();
                    Toast.makeText(BlufiWifiActivity.this, "Password Error", Toast.LENGTH_LONG).show();
                    btn_connect.setEnabled(true);
                    break;

                // Reached when a watchdog runs out or GattCallback sees the link fail or drop;
                // tears down both the BluFi client and GATT so the next try starts again from
                // scanning.
                case MSG_LINK_ERROR:
                    dissMissProgressbarDialog();
                    Toast.makeText(BlufiWifiActivity.this, "Link Error, please Reboot the device and Try again", Toast.LENGTH_LONG).show();
                    disconnectBT();
                    btn_connect.setEnabled(true);
                    break;

                default:
                    break;
            }
        }

    };

    private EditText et_password;
    private Button btn_connect;
    private RelativeLayout rl_wifiscan, rl_showpassword;
    /**
     * True while the password is shown in clear text; flipped by the rl_showpassword click
     * handler.
     */
    private boolean isChecked = false;
    private ProgressbarDialog progressDialog;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothDevice mDevice;
    private BluetoothGatt mGatt;
    /**
     * Built in configure() before scanning and read later when MSG_SMART_LINK is handled.
     */
    private BlufiConfigureParams mParams;
    /**
     * Made again for each connection in onServicesDiscovered and set to null by disconnectBT; the
     * GATT callbacks pass events on only while it is non-null.
     */
    private BlufiClient mBlufiClient;
    /**
     * Written and read in GattCallback.onConnectionStateChange, which decides from it whether to
     * post MSG_LINK_ERROR.
     */
    private boolean mConnected = false;

    private AutoCompleteTextView mStationSsidET;
    /**
     * Scan results with duplicate SSIDs removed; showWifiListDialog reads from it, and its SSIDs
     * are copied into mAutoCompleteSSIDs.
     */
    private List<ScanResult> mWifiList;
    private ArrayAdapter<String> mAutoCompleteSSIDAdapter;
    /**
     * The very list instance wrapped by mAutoCompleteSSIDAdapter, so updateWifi changes it in
     * place and then calls notifyDataSetChanged.
     */
    private List<String> mAutoCompleteSSIDs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluefi_wifi);
        // Taken from the application context, so the WifiManager is not tied to this activity
        // instance.
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mWifiList = new ArrayList<>();
        mAutoCompleteSSIDs = new LinkedList<>();
        // Has to run after both lists exist, because initView wraps mAutoCompleteSSIDs in the
        // adapter.
        initView();
    }

    // Bluetooth interaction start
    public void disconnectBT() {
        if (mBlufiClient != null) {
            mBlufiClient.requestCloseConnection();
            mBlufiClient.close();
            mBlufiClient = null;
        }
        if (mGatt != null) {
            mGatt.disconnect();
            mGatt.close();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes queued timeouts and step messages first, so none is handled against a destroyed
        // activity.
        mHandler.removeCallbacksAndMessages(null);
        // mBluetoothAdapter is set only once configure() has passed its Bluetooth check, so it can
        // still be null here.
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(mBleCallback);
        }
        disconnectBT();
    }

    // Bluetooth interaction end

    // UI initialization
    private void initView() {
        mStationSsidET = findViewById(R.id.et_WifiSsid);
        et_password = findViewById(R.id.et_password);
        rl_wifiscan = findViewById(R.id.rl_WifiScan);
        rl_showpassword = findViewById(R.id.rl_showPassword);
        btn_connect = findViewById(R.id.btn_connect);
        progressDialog = ProgressbarDialog.createDialog(this);
        // The password starts masked; the show-password toggle switches between this and the
        // visible variant.
        et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // Show password
        rl_showpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isChecked = !isChecked;
                if (isChecked) {
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Changing the input type can move the cursor, so it is put back after the last
                // character.
                et_password.setSelection(et_password.getText().length());
            }
        });

        // Fills the SSID and saved password from the current Wi-Fi connection when the screen
        // opens.
        initWifiSsid();

        btn_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initDialog();
            }
        });

        rl_wifiscan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanWifi();
            }
        });
        // The adapter holds the same list object that updateWifi refills, so later scans show up
        // without a new adapter.
        mAutoCompleteSSIDAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line, mAutoCompleteSSIDs);
        mStationSsidET.setAdapter(mAutoCompleteSSIDAdapter);
    }

    // show dialog
    public void initDialog() {

        new CustomDialog.Builder(this)
                .setTitle("Reminder")
                .setMessage("Please CLOSE to Device")
                .setConfrimButton("Confirm", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        configure();
                        dialog.dismiss();
                    }
                })
                .setCancelButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * The Back key closes the dialog and finishes the activity even when it is not cancelable,
     * which ends the flow; onDestroy then clears pending messages and disconnects. The key
     * listener is set again on each show.
     */
    public void showProgressbarDialog(boolean cancelable) {
        if (progressDialog != null) {
            progressDialog.setCancelable(cancelable);
            progressDialog.show();
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            finish();
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Dismisses only a dialog that is showing, so the several error paths can each post a dismiss
     * without any harm.
     */
    public void dissMissProgressbarDialog() {
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Checks that the SSID and password are not empty, shows progress, builds the parameters,
     * checks that Bluetooth is on, then disables the connect button and scans. Each exit after
     * progress is shown posts MSG_DISMISS_PROGRESSBAR. Only the timeout, password-error and
     * link-error messages enable the button again.
     */
    private void configure() {

        if(mStationSsidET.getText().length() == 0)
        {
            Toast.makeText(BlufiWifiActivity.this, "Please input WIFI SSID", Toast.LENGTH_LONG).show();
            return;
        }

        if(et_password.getText().length() == 0)
        {
            Toast.makeText(BlufiWifiActivity.this, "Please input Password", Toast.LENGTH_LONG).show();
            return;
        }

        // Posted rather than called directly, so the show is handled in queue order before any
        // dismiss posted later in this method.
        mHandler.sendEmptyMessage(MSG_SHOW_PROGRESSBAR);
        mParams = checkInfo();
        if (mParams == null) {
            Log.w(TAG, "Generate configure params null");
            mHandler.sendEmptyMessage(MSG_DISMISS_PROGRESSBAR);
            return;
        }

        // Check Bluetooth
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Toast.makeText(BlufiWifiActivity.this, "Please Enable Bluetooth!", Toast.LENGTH_LONG).show();
            mHandler.sendEmptyMessage(MSG_DISMISS_PROGRESSBAR);
            return;
        }

        // Scan Device
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        btn_connect.setEnabled(false);
        scan();
    }


    private void scan() {
        Log.d(TAG, "Start scan ble");
        // The timeout is queued before scanning starts because the scan callback accepts a device
        // only while this message is still pending.
        mHandler.sendEmptyMessageDelayed(MSG_SCAN_TIMEOUT, 10000);
        mBluetoothAdapter.startLeScan(mBleCallback);
    }

    /**
     * Results come in on a Bluetooth thread and are moved to the UI thread to be checked alongside
     * the timeout. Devices without a name are skipped. Once a match removes the timeout, or the
     * timeout has fired, hasMessages is false, so later results are ignored and only the first
     * matching device is connected.
     */
    private BluetoothAdapter.LeScanCallback mBleCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (device != null && device.getName() != null && device.getName().contains(BLUFI_PREFIX)
                            && mHandler.hasMessages(MSG_SCAN_TIMEOUT)) {
                        Log.i(TAG, "Get BLE Device " + BLUFI_PREFIX );
                        mDevice = device;
                        mHandler.removeMessages(MSG_SCAN_TIMEOUT);
                        mBluetoothAdapter.stopLeScan(mBleCallback);
                        mHandler.sendEmptyMessage(MSG_BLE_CONNECT);
                    }
                }
            });

        }
    };

    /**
     * Builds station-mode parameters whose SSID and password are copied from the two input fields
     * by checkSta.
     */
    private BlufiConfigureParams checkInfo()
    {
        BlufiConfigureParams params = new BlufiConfigureParams();
        params.setOpMode(BlufiParameter.OP_MODE_STA);
        boolean parseSsid = checkSta(params);
        return parseSsid ? params : null;
    }

    private boolean checkSta(BlufiConfigureParams params) {

        params.setStaSSID(mStationSsidET.getText().toString());
        params.setStaPassword(et_password.getText().toString());
        return true;
    }

    /**
     * Returns -1 when Wi-Fi is off or there is no connection info, and otherwise the current
     * connection's frequency in MHz as WifiInfo reports it.
     */
    private int getConnectionFrequncy() {
        if (!mWifiManager.isWifiEnabled()) {
            return -1;
        }

        WifiInfo info = mWifiManager.getConnectionInfo();
        if (info == null) {
            return -1;
        }

        return info.getFrequency();
    }

    /**
     * Both bounds are exclusive: 5180 gives true, while 2437 and 4900 give false.
     */
    public static boolean is5GHz(int freq) {
        return freq > 4900 && freq < 5900;
    }

    private void initWifiSsid(){
        // A null SSID, meaning Wi-Fi is off or there is no connection info, leaves both fields
        // empty.
        String ssid = getConnectionSSID();
        if (ssid != null) {
            mStationSsidET.setText(ssid);
            et_password.setText(UserData.getInstance().getWifiPassword(BlufiWifiActivity.this, ssid));
        }
    }

    /**
     * WifiInfo can wrap the SSID in double quotes, and one pair is removed, so "\"Home\"" becomes
     * Home. The length check keeps a lone quote character, which both starts and ends with a
     * quote, from reaching substring(1, 0).
     */
    private String getConnectionSSID() {
        if (!mWifiManager.isWifiEnabled()) {
            return null;
        }

        WifiInfo info = mWifiManager.getConnectionInfo();
        if (info == null) {
            return null;
        }
        String ssid = info.getSSID();
        if (ssid.startsWith("\"") && ssid.endsWith("\"") && ssid.length() >= 2) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * Runs startScan on an io thread, waits 1.5 s for results, and reads them through updateWifi.
     * Back on the main thread it closes the non-cancelable progress dialog and opens the picker.
     */
    private void scanWifi() {
        if (!mWifiManager.isWifiEnabled()) {
            Toast.makeText(this, "Wifi is disable", Toast.LENGTH_SHORT).show();
            return;
        }

        if (mScanning) {
            return;
        }
        mScanning = true;

        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage("Scanning wifi...");
        dialog.show();

        // just() emits one item, so the scan and wait in doOnNext run once before completion.
        Observable.just(mWifiManager)
                .subscribeOn(Schedulers.io())
                .doOnNext(manager -> {
                    manager.startScan();
                    try {
                        //noinspection BusyWait
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // updateWifi queues its list swap on the main thread before this chain's
                    // completion is queued there, so showWifiListDialog reads the refreshed
                    // mWifiList.
                    updateWifi();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> {
                    dialog.dismiss();
                    showWifiListDialog();
                    mScanning = false;
                })
                .subscribe();
    }

    private void updateWifi() {


        // Filled on the io thread and read on the main thread only after the source has completed.
        List<ScanResult> tempWifiList = new LinkedList<>();
        Observable.fromIterable(mWifiManager.getScanResults())
                .filter(result -> {
                    if(TextUtils.isEmpty(result.SSID))
                    {
                        return  false;
                    }
                    boolean isSame = false;
                    for(ScanResult temp : tempWifiList)
                    {
                        if(temp.SSID.equals(result.SSID))
                        {
                            isSame = true;
                            break;
                        }
                    }
                    return !isSame;
                })
                .doOnNext(tempWifiList::add)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> {
                    // The contents are replaced in place so the adapter and the picker keep seeing
                    // the same list objects.
                    mWifiList.clear();
                    mWifiList.addAll(tempWifiList);
                    mAutoCompleteSSIDs.clear();
                    Observable.fromIterable(mWifiList)
                            .doOnNext(result -> mAutoCompleteSSIDs.add(result.SSID))
                            .subscribe();
                    mAutoCompleteSSIDAdapter.notifyDataSetChanged();
                }).subscribe();
    }

    private void showWifiListDialog() {
        // Nothing to pick from after an empty scan or one where every result had an empty SSID.
        int wifiCount = mWifiList.size();
        if (wifiCount == 0) {
            Toast.makeText(this, "Found no WIFI", Toast.LENGTH_SHORT).show();
            return;
        }

        String currentSSID = mStationSsidET.getText().toString();
        // -1 tells the dialog to select nothing when the typed SSID is not in the list; SSIDs are
        // unique, so at most one index matches.
        int checkedIndex = -1;
        String[] items = new String[wifiCount];
        for (int i = 0; i < wifiCount; i++) {
            ScanResult result = mWifiList.get(i);
            items[i] = result.SSID;
            if (currentSSID.equals(result.SSID)) {
                checkedIndex = i;
            }
        }

        new AlertDialog.Builder(this)
                .setSingleChoiceItems(items, checkedIndex, (dialog, which) -> {
                    // Picking an SSID also fills its stored password, if UserData has one for it.
                    mStationSsidET.setText(items[which]);
                    et_password.setText(UserData.getInstance().getWifiPassword(BlufiWifiActivity.this, items[which]));
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * Closes any earlier client and GATT object so only one connection stays open. autoConnect
     * false asks for a direct connection, and from M onward the LE transport is forced.
     */
    private void connectGatt() {
        if (mBlufiClient != null) {
            mBlufiClient.close();
            mBlufiClient = null;
        }
        if (mGatt != null) {
            mGatt.close();
        }
        GattCallback callback = new GattCallback();
        if (SdkUtil.isAtLeastM()) {
            mGatt = mDevice.connectGatt(BlufiWifiActivity.this, false, callback, BluetoothDevice.TRANSPORT_LE);
        } else {
            mGatt = mDevice.connectGatt(BlufiWifiActivity.this, false, callback);
        }
    }


    /**
     * Callbacks arrive on a Bluetooth thread. Connection and discovery steps are passed to the UI
     * through mHandler messages, and characteristic events go straight to mBlufiClient.
     */
    private class GattCallback extends BluetoothGattCallback {

        public void updateMessage(String msg)
        {
            Log.d(TAG,msg);
        }
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            updateMessage(String.format(Locale.ENGLISH, "onConnectionStateChange addr=%s, status=%d, newState=%d",
                    gatt.getDevice().getAddress(), status, newState));
            // Any status other than success is treated as a failed link, and the GATT object is
            // closed whatever the new state is.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        gatt.discoverServices();
                        mConnected = true;
                        updateMessage(String.format("Connected %s", gatt.getDevice().getAddress()));
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        gatt.close();
                        mConnected = false;
                        updateMessage(String.format("Disconnected %s", gatt.getDevice().getAddress()));
                        break;
                    default:
                        break;
                }
            } else {
                gatt.close();
                mConnected = false;
                updateMessage(String.format(Locale.ENGLISH, "Disconnect %s, connection error code %d",
                        gatt.getDevice().getAddress(), status));
            }
            // The link failed or dropped while the user waits and no link-error timer is set yet
            if (!mConnected && progressDialog.isShowing() && !mHandler.hasMessages(MSG_LINK_ERROR)) {
                // Handled right away, so the user sees the link error without waiting for a
                // watchdog timer.
                mHandler.sendEmptyMessage(MSG_LINK_ERROR);
            }
        }

        /**
         * Needs the BluFi service plus both its write and notification characteristics; if any is
         * missing the link is disconnected, and onConnectionStateChange then reports the failure.
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            updateMessage(String.format(Locale.ENGLISH, "onServicesDiscovered status=%d", status));
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BluetoothGattService service = gatt.getService(BlufiConstants.UUID_SERVICE);
                if (service == null) {
                    gatt.disconnect();
                    updateMessage("Discover service failed");
                    return;
                }
                BluetoothGattCharacteristic writeCharact = service.getCharacteristic(BlufiConstants.UUID_WRITE_CHARACTERISTIC);
                if (writeCharact == null) {
                    gatt.disconnect();
                    updateMessage("Get write characteristic failed");
                    return;
                }
                BluetoothGattCharacteristic notifyCharact = service.getCharacteristic(BlufiConstants.UUID_NOTIFICATION_CHARACTERISTIC);
                if (notifyCharact == null) {
                    gatt.disconnect();
                    updateMessage("Get notification characteristic failed");
                    return;
                }
                updateMessage("Discover service and characteristics success");
                if (mBlufiClient != null) {
                    mBlufiClient.close();
                }

                // Turns on local delivery of notifications so the device's replies reach
                // onCharacteristicChanged.
                gatt.setCharacteristicNotification(notifyCharact, true);

                boolean requestMtu = false;
                if (SdkUtil.isAtLeastL()) {
                    gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                    // true means onMtuChanged will follow and post MSG_SMART_LINK; false, or an
                    // API level below L, means it is posted below. Either way one MSG_SMART_LINK
                    // is posted per discovery.
                    requestMtu = gatt.requestMtu(128);
                    if (!requestMtu) {
                        String msg = String.format(Locale.ENGLISH, "Request mtu %d failed", 128);
                        updateMessage(msg);
                    }
                }

                // Created before MSG_SMART_LINK can be handled, so configure() finds the client
                // set.
                mBlufiClient = new BlufiClient(gatt, writeCharact, notifyCharact, new BlufiCallbackMain());
                if (!requestMtu) {
                    mHandler.sendEmptyMessage(MSG_SMART_LINK); // onMtuChanged will not come
                }
            } else {
                gatt.disconnect();
                updateMessage(String.format(Locale.ENGLISH, "Discover services error status %d", status));
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            updateMessage(String.format(Locale.ENGLISH, "onMtuChanged status=%d, mtu=%d", status, mtu));
            if (status == BluetoothGatt.GATT_SUCCESS) {
                updateMessage(String.format(Locale.ENGLISH, "Set mtu %d complete", mtu));
            } else {
                updateMessage(String.format(Locale.ENGLISH, "Set mtu %d error status %d", mtu, status));
            }
            // Posted even if the MTU change failed, so configuration goes ahead with whatever MTU
            // is in force.
            mHandler.sendEmptyMessage(MSG_SMART_LINK);

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            updateMessage("onCharacteristicWrite " + status);
            // A local copy keeps the check and the call on the same object if disconnectBT sets
            // the field to null on the main thread in between.
            BlufiClient client = mBlufiClient;
            if (client != null) {
                client.onCharacteristicWrite(gatt, characteristic, status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            updateMessage("onCharacteristicChanged");
            BlufiClient client = mBlufiClient;
            if (client != null) {
                client.onCharacteristicChanged(gatt, characteristic);
            }
        }
    }


    /**
     * Gets BluFi protocol results from the client. A reply that contains the SSID ends the flow
     * with success, while errors are only logged and left for the MSG_LINK_ERROR watchdog to
     * report.
     */
    public class BlufiCallbackMain extends BlufiCallback {
        public void updateMessage(String msg)
        {
            Log.i(TAG, msg);
        }

        @Override
        public void onConfigureResult(BlufiClient client, int status) {
            if (status == STATUS_SUCCESS) {
                updateMessage("Post configure params complete");
                // Once the parameters are delivered, the 5 s watchdog becomes 15 s to give the
                // device time to join Wi-Fi and report back.
                mHandler.removeMessages(MSG_LINK_ERROR);
                mHandler.sendEmptyMessageDelayed(MSG_LINK_ERROR, 15000L);
            } else {
                updateMessage("Post configure params failed");
            }
        }

        @Override
        public void onDeviceStatusResponse(BlufiClient client, int status, BlufiStatusResponse response) {
            if (status == STATUS_SUCCESS) {
                String info = response.generateValidInfo();
                updateMessage(String.format("Receive device status response:\n%s", info));
                // Success is a substring test: the status text only has to contain the typed SSID
                // somewhere.
                if(info.contains(mStationSsidET.getText().toString()))
                {
                    mHandler.sendEmptyMessage(MSG_LINK_SUCCESS);
                }
            } else {
                updateMessage("Device status response error");
            }
        }

        @Override
        public void onError(BlufiClient client, int errCode) {
            // Errors are only logged; the pending MSG_LINK_ERROR timer is what tells the user the
            // link failed.
            updateMessage(String.format(Locale.ENGLISH, "Receive error code %d", errCode));
        }
    }
}
