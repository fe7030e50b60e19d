/*
 * Drives the local-connection screen: it finds and joins the device's Wi-Fi access point, whose
 * SSID contains Constant.SSID_PREFIX, then polls real-time data over TCP and shows it. Every step
 * runs as a message on mHandler: a weather lookup or an existing device connection leads to
 * MSG_WIFI_SCAN, and a scan leads to MSG_WIFI_CONNECT. mReceiver turns connectivity broadcasts
 * into MSG_WIFI_CONNECTED or MSG_WIFI_CONNECT_FAILURE. A connection starts the
 * MSG_UPDATE_REALTIMEDATA loop, whose replies are parsed into mRTdata and drawn by MSG_UPDATE_UI.
 * The flags bConnecting, bConnected, bStop and bWeather are shared by the receiver, the handler
 * and worker threads and decide which messages take effect.
 */
package com.evsaza.solar.solarcharger.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evsaza.solar.solarcharger.R;
import com.evsaza.solar.solarcharger.SolarChargerApplication;
import com.evsaza.solar.solarcharger.common.UserData;
import com.evsaza.solar.solarcharger.config.Constant;
import com.evsaza.solar.solarcharger.network.TcpCallback;
import com.evsaza.solar.solarcharger.protocol.Command;
import com.evsaza.solar.solarcharger.utils.LocationUtils;
import com.evsaza.solar.solarcharger.utils.Tools;
import com.evsaza.solar.solarcharger.utils.VersionInfoUtil;
import com.evsaza.solar.solarcharger.utils.WeatherInfoCallback;
import com.evsaza.solar.solarcharger.utils.WifiAdmin;

import java.util.List;

public class LocalActivity extends MainActivity {

    private static final String TAG = "LocalActivity";
    /**
     * What values for mHandler; each names the step its case runs.
     */
    private static final int MSG_UPDATE_WEATHER = 0x0;
    private static final int MSG_WIFI_SCAN = 0x1;
    private static final int MSG_WIFI_CONNECT = 0x2;
    private static final int MSG_WIFI_CONNECTED = 0x3;
    private static final int MSG_WIFI_CONNECT_FAILURE = 0x4;
    private static final int MSG_UPDATE_REALTIMEDATA = 0x5;
    private static final int MSG_MAX = 0x7;
    private static final int MSG_UPDATE_UI = 0x6;
    protected WifiAdmin mWifiAdmin;
    /**
     * Target network name, kept without quotes; it starts as the bare prefix in initData and is
     * replaced by the connected name or by the first matching scan result.
     */
    protected String SSID;
    /**
     * Set by the first MSG_WIFI_SCAN pass; until then connection messages from mReceiver change
     * nothing.
     */
    protected boolean bConnecting = false;
    /**
     * True between onStop and onStart; mHandler drops every message while it is set.
     */
    protected boolean bStop = false;
    /**
     * Set once the scan may run: at once on a device network, or when the weather request answers;
     * onStart restarts the scan only when it is true.
     */
    protected boolean bWeather = false;
    private int emptyScanCount = 0;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Only connectivity changes are handled; each one yields a connected or failure
            // message, or just a log line when no network is active.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Log.d(TAG, "Connectivity action received");

                //getting the current network info
                ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork != null && activeNetwork.isAvailable()) {
                    String currentNetwork = activeNetwork.getTypeName();//getting current connected network name
                    NetworkInfo infoWifi = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    Log.d(TAG, "wifi state: " + infoWifi.isConnected());
                    // The active network's type name must be "WIFI" and the Wi-Fi NetworkInfo must
                    // report connected before the SSID is checked; any other active network counts
                    // as a failure.
                    if (currentNetwork.equals("WIFI") && infoWifi.isConnected()) {
                        String temp = getWifiSSid();
                        // The system reports the SSID wrapped in double quotes, so the unquoted
                        // SSID is quoted before comparing; e.g. a stored X must arrive as "X".
                        if (temp.equals("\"" + SSID + "\"")) {
                            // mHandler is null after onDestroy, so each send is guarded.
                            if (mHandler != null) {
                                mHandler.sendEmptyMessage(MSG_WIFI_CONNECTED);
                            }
                        } else {
                            if (mHandler != null) {
                                mHandler.sendEmptyMessage(MSG_WIFI_CONNECT_FAILURE);
                            }
                        }
                    } else {
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(MSG_WIFI_CONNECT_FAILURE);
                        }

                    }
                } else {
                    Log.d(TAG, "Not Network Service");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the device-info block and clears the application-wide version, model and id values
        // before any device is reached.
        LinearLayout ll_deviceInfo = findViewById(R.id.ll_deviceInfo);
        ll_deviceInfo.setVisibility(View.GONE);
        SolarChargerApplication.getInstance().setStm_version(null);
        SolarChargerApplication.getInstance().setEsp_version(null);
        SolarChargerApplication.getInstance().setStm_model(null);
        SolarChargerApplication.getInstance().setDevice_id(null);
        coolTime = 11000;
        // The receiver is registered and WifiAdmin is created before initWeather, because
        // initWeather uses mWifiAdmin and its messages lead to a connection whose result arrives
        // through mReceiver.
        initAction();
        initWifi();
        initWeather();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver, drops pending messages and nulls mHandler; worker callbacks
        // check for null before posting.
        unregisterReceiver(mReceiver);
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");

        // The scan resumes on restart once it has started: at once on a device network, else
        // after the weather request has answered.
        if (bWeather) {
            // sendEmptyMessage only queues the message; handleMessage runs after onStart returns,
            // when bStop has already been cleared, so the scan is not dropped.
            mHandler.sendEmptyMessage(MSG_WIFI_SCAN);
        }
        bStop = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
        bStop = true;
        mHandler.removeMessages(MSG_UPDATE_REALTIMEDATA);
        // Drops every pending message, the polling loop included; polling starts again only when a
        // later scan reports a connection.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void initData() {
        super.initData();

        // The bare prefix is what mReceiver compares against until a scan or the current
        // connection sets the real name.
        SSID = Constant.SSID_PREFIX;
    }

    private void initWifi() {
        mWifiAdmin = new WifiAdmin(this);
    }

    private void initAction() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, intentFilter);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Messages that arrive while stopped are discarded, not deferred.
            if (bStop) {
                return;
            }

            switch (msg.what) {
                case MSG_UPDATE_UI:
                    showPV();
                    showBT();
                    showLoad();
                    showModelName();
                    // The version info saved here comes from the same parsed mRTdata that was just
                    // drawn.
                    VersionInfoUtil.saveVersionInfo(LocalActivity.this, new VersionInfoUtil.VersionInfo(mRTdata.getDevice_mac(), mRTdata.getEsp_version(), mRTdata.getStm_version(), mRTdata.getModel_name()));
                    break;
                case MSG_WIFI_CONNECTED:
                    // Ignored until a scan has run; otherwise it marks the link up and starts the
                    // polling loop with an immediate MSG_UPDATE_REALTIMEDATA.
                    if (bConnecting) {
                        wifi_state.setText("Connected");
                        Toast.makeText(LocalActivity.this, "WIFI " + SSID + " Connected", Toast.LENGTH_LONG).show();
                        stopDotAnimation(true);
                        bConnected = true;
                        mHandler.sendEmptyMessage(MSG_UPDATE_REALTIMEDATA);
                        startCircleAnimation();
                        selectPV(Type.VOLTAGE);
                        selectBT(Type.VOLTAGE);
                        selectLoad(Type.VOLTAGE);
                    }
                    break;
                case MSG_WIFI_CONNECT_FAILURE:
                    if (bConnecting) {
                        wifi_state.setText("Disconnected");
                        stopDotAnimation(false);
                        stopCircleAnimation();
                        bConnected = false;
                    }
                    break;

                case MSG_UPDATE_WEATHER:
                    city_name.setText(mCityName);
                    weather_info.setImageBitmap(mWeatherBmp);
                    //获取wifi name
                    mHandler.sendEmptyMessage(MSG_WIFI_SCAN);
                    break;
                case MSG_WIFI_SCAN:
                    String wifiSSid = getWifiSSid();
                    bConnecting = true;

                    //if already connected to wifi
                    if (wifiSSid.contains(Constant.SSID_PREFIX) && Tools.isWifiConnect(LocalActivity.this)) {
                        // getWifiSSid returns the name in quotes, so they are stripped to keep
                        // SSID unquoted like scan results.
                        SSID = wifiSSid.replace("\"", "");
                        mHandler.sendEmptyMessage(MSG_WIFI_CONNECTED);
                    } else {
                        // emptyScanCount counts empty scan results, with a 2 s retry after each. Two
                        // empty results in a row make the third pass show the manual-connect Toast
                        // and reset the count.
                        if (emptyScanCount == 2) {
                            Toast.makeText(LocalActivity.this, "Please Connect to ProvistaSolar WIFI manually.", Toast.LENGTH_LONG).show();
                            emptyScanCount = 0;
                            return;
                        }

                        // An empty list is retried after 2 s as counted above; a non-empty one is
                        // searched for the first SSID containing the prefix.
                        List<ScanResult> mWifiList = mWifiAdmin.getWifiList();
                        Log.i(TAG, "SIZE: " + mWifiList.size());

                        //scan first
                        if (mWifiList.size() == 0) {
                            emptyScanCount++;
                            mHandler.sendEmptyMessageDelayed(MSG_WIFI_SCAN, 2000);
                        } else {
                            if (mWifiList.size() > 0) {
                                for (int i = 0; i < mWifiList.size(); i++) {
                                    Log.i(TAG, mWifiList.get(i).SSID);
                                    if (mWifiList.get(i).SSID.contains(Constant.SSID_PREFIX)) {
                                        // The first match wins; later matching networks are not
                                        // tried.
                                        SSID = mWifiList.get(i).SSID;

                                        mHandler.sendEmptyMessageDelayed(MSG_WIFI_CONNECT, 0);
                                        break;
                                    } else if (i == mWifiList.size() - 1) {
                                        Toast.makeText(LocalActivity.this, "Please Connect to ProvistaSolar WIFI manually.", Toast.LENGTH_LONG).show();
                                        emptyScanCount = 0;
                                    }
                                }

                            }
                        }
                    }
                    break;
                case MSG_WIFI_CONNECT:
                    // The outcome is not read here; it arrives through mReceiver as
                    // MSG_WIFI_CONNECTED or MSG_WIFI_CONNECT_FAILURE.
                    WifiConfiguration configuration = mWifiAdmin.CreateWifiInfo(SSID, Constant.PASSWORD, 3);
                    mWifiAdmin.addNetworkWithoutReconnect(configuration);
                    mWifiAdmin.addNetworkOnly(configuration);
                    mWifiAdmin.enableNetworkWithPriority(SSID);
                    break;
                case MSG_UPDATE_REALTIMEDATA:
                    // Reschedules itself before the check, so the loop keeps ticking every
                    // Constant.UPDATE_PERIOD while disconnected and only skips the request.
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE_REALTIMEDATA, Constant.UPDATE_PERIOD);
                    if (bConnected) {
                        Command.getRealtimeData(new TcpCallback() {
                            @Override
                            public void OnSuccess(byte[] data) {
                                // Parses the reply into mRTdata, passing the current load state.
                                Command.parseTcpData(data, mRTdata, bLoadState);
                                // Saves the part of the model name before its first "_", e.g.
                                // "ABC_1" saves "ABC"; a name without "_" is saved whole.
                                UserData.getInstance().saveModelAndVersion(LocalActivity.this, mRTdata.getModel_name().split("_", 2)[0], mRTdata.getEsp_version());
                                // This callback can run after onDestroy, when mHandler is null.
                                if (mHandler != null){
                                    mHandler.sendEmptyMessage(MSG_UPDATE_UI);
                                }
                            }

                            @Override
                            public void OnFailure() {
                                Log.i(TAG, "Data received error!");
                            }
                        });
                    }
                    break;
            }
        }
    };

    public void initWeather() {
        // Without location permission only a Toast is shown; bWeather stays false, so no scan
        // starts, not even on later onStart calls.
        if (initPermission()) {
            mWifiAdmin.openWifi();
            mWifiAdmin.startScan();
            // Already on a device network: the weather request is skipped and the scan, which will
            // report the connection, runs at once.
            if (getWifiSSid().contains(Constant.SSID_PREFIX) && Tools.isWifiConnect(this)) {
                bWeather = true;
                if (mHandler != null){
                    mHandler.sendEmptyMessage(MSG_WIFI_SCAN);
                }
            } else {
                LocationUtils.initLocation(this);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Tools.getWeatherInfo(LocalActivity.this, LocationUtils.getLatitude(), LocationUtils.getLongitude(), new WeatherInfoCallback() {
                            @Override
                            public void OnSuccess(String City, Bitmap Weather) {
                                bWeather = true;
                                mCityName = City;
                                mWeatherBmp = Weather;

                                // If the city or the image is null nothing is sent, so the scan
                                // waits for a later onStart, where bWeather is now true.
                                if (mCityName != null && mWeatherBmp != null) {
                                    if (mHandler != null){
                                        mHandler.sendEmptyMessage(MSG_UPDATE_WEATHER);
                                    }
                                }
                            }

                            @Override
                            public void OnFailure() {
                                // A failed weather request still starts the scan, only without
                                // updating the city and image.
                                bWeather = true;
                                if (mHandler != null){
                                    mHandler.sendEmptyMessage(MSG_WIFI_SCAN);
                                }
                            }
                        });
                    }
                }).start();
            }
        } else {
            Toast.makeText(this, "Please Grant location permission for better experience.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void loadControl() {
        super.loadControl();
        // After the parent's load handling, bLoadState is sent to the device.
        Command.setLoad(bLoadState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_local, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.device_wifi){
            startActivity(new Intent(this, BlufiWifiActivityNew.class));
        }else if (id == R.id.fw_upgrade){
            // The upgrade screen opens only once a model name longer than 8 characters has been
            // parsed; e.g. null or an 8-character name shows the wait Toast.
            if (mRTdata.getModel_name() != null && mRTdata.getModel_name().length() > 8){
                startActivity(new Intent(this, FirmwareUpgradeActivity.class));
            }else {
                Toast.makeText(this, "Device is connecting, please wait...", Toast.LENGTH_LONG).show();
            }
        }

        // The parent handler is called for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the current Wi-Fi name as the system gives it, usually quoted. When WifiInfo reports
     * an unknown SSID, the Wi-Fi NetworkInfo extra info is used if non-null; otherwise the unknown
     * value is returned, and it matches no device name.
     */
    public String getWifiSSid(){
        String wifiName = "";
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        wifiName = wifiInfo.getSSID();
        if (wifiName.contains("unknown ssid")) {
            ConnectivityManager connManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWifi.getExtraInfo() != null) {
                wifiName = mWifi.getExtraInfo();
                Log.i(TAG, "wifiName: " + wifiName);
            }
        }
        return wifiName;
    }

    /**
     * Time of the last back press that showed the exit Toast; starting at 0 makes the first press
     * always show it.
     */
    private long exitTime = 0;
    private Toast mToast = null;

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // A second press within 1000 ms exits: presses at 5000 and 5600 ms exit, while presses at
        // 5000 and 6200 ms only show the Toast again and restart the window.
        if ((currentTime - exitTime) < 1000) {
            if (mToast != null) {
                mToast.cancel();
            }
            super.onBackPressed();
        } else {
            mToast = Toast.makeText(this, "Press again to exit!", Toast.LENGTH_SHORT);
            mToast.show();
            exitTime = currentTime;
        }
    }

}
