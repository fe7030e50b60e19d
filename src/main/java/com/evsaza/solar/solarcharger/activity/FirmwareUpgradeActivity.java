/*
 * Downloads the ESP and STM firmware files from URLs returned by a server query and flashes them
 * to a device over its Wi-Fi TCP link, showing one 0–100 % ring for each process. Download threads
 * and TCP callbacks report through mHandler, which runs on the main thread and chains each next
 * step. In each process the first file fills 0–50 % and the second fills 50–100 %, and the first
 * time 50 % is seen (guarded by bHalf) the second file starts. Downloads go ESP then STM; upgrades
 * go STM then ESP and then drop Wi-Fi. A Wi-Fi receiver lets an ESP upgrade that loses its
 * connection be restarted with the resume button.
 */
package com.evsaza.solar.solarcharger.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evsaza.solar.solarcharger.R;
import com.evsaza.solar.solarcharger.SolarChargerApplication;
import com.evsaza.solar.solarcharger.base.BaseActivity;
import com.evsaza.solar.solarcharger.common.UserData;
import com.evsaza.solar.solarcharger.config.Constant;
import com.evsaza.solar.solarcharger.model.RealTimeData;
import com.evsaza.solar.solarcharger.network.TcpCallback;
import com.evsaza.solar.solarcharger.protocol.Api;
import com.evsaza.solar.solarcharger.protocol.Command;
import com.evsaza.solar.solarcharger.utils.Tools;
import com.evsaza.solar.solarcharger.utils.WifiAdmin;
import com.evsaza.solar.solarcharger.view.MyCircleView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class FirmwareUpgradeActivity extends BaseActivity {

    /**
     * Message codes for mHandler; MSG_FINISH carries the percent in arg1 and a PROCESS_* value in
     * arg2.
     */
    private static final int MSG_FINISH = 0;
    private static final int MSG_FAILURE = 1;
    private static final int MSG_UPGRADE = 2;
    private static final int MSG_NEW_VERSION = 3;
    private static final int MSG_LOCAL_VERSION = 4;
    private static final int MSG_NEW = 5;
    private static final int MSG_UPGRADE_DIFFERENT = 6;

    /**
     * Values for arg2 of MSG_FINISH, telling the handler whether a percent belongs to a download
     * or an upgrade.
     */
    private static final int PROCESS_DOWNLOAD = 0;
    private static final int PROCESS_UPGRADE = 1;

    /**
     * Besides naming the chip, these act as progress multipliers: downloads add type*50, putting
     * ESP at 0–50 and STM at 50–100, while upgrades add (TYPE_STM - type)*50, which reverses that.
     */
    public static final int TYPE_ESP = 0;
    public static final int TYPE_STM = 1;

    /**
     * Bytes of mUpgradeFile sent so far and the number for the next chunk; both are reset to 0
     * whenever a file transfer starts.
     */
    private long dataSend = 0;
    private int sequence = 0;

    private Button btn_download, btn_upgrade, btn_resume;
    private TextView tv_percent, tvTips;
    private MyCircleView circleView;
    private File mUpgradeFile = null;
    private int mDownloadType;
    private String mEspPath, mStmPath;
    /**
     * Stream over the file being flashed; it is set to null after the last chunk, so any later
     * MSG_UPGRADE reads nothing.
     */
    private DataInputStream m_data_in = null;
    /**
     * Folder under the app's files dir holding both downloaded images; set in onCreate before
     * initView, which may delete it.
     */
    private String PATH;
    private WifiReceiver wifiReceiver;
    private int mUpgradeType;

    protected WifiAdmin mWifiAdmin;

    /**
     * Created during activity construction with the no-argument constructor, so it uses the main
     * looper; background threads and TCP callbacks post here to touch views and to chain steps.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FINISH:
                    int percent = msg.arg1;
                    int process = msg.arg2;
                    tv_percent.setText(percent + " %");
                    circleView.setProgress(percent);
                    // 100 % means the second file of a process is done; the bHalf check makes this
                    // run only after the 50 % step.
                    if (percent == 100) {
                        if (bHalf) {
                            Toast.makeText(FirmwareUpgradeActivity.this, process == PROCESS_DOWNLOAD ?
                                    "Download Successfully." : "Upgrade Successfully.", Toast.LENGTH_SHORT).show();
                            // Cleared before the Wi-Fi disconnect below, so the receiver's bHalf
                            // checks show neither the reconnect tip nor the resume button for a
                            // finished upgrade.
                            bHalf = false;
                            if (process == PROCESS_UPGRADE) {
                                new WifiAdmin(FirmwareUpgradeActivity.this).disconnectWifi();
                            }
                            if (process == PROCESS_DOWNLOAD) {
                                btn_download.setEnabled(true);
                                // The flag is set only once both files are written; upgrade
                                // requires it, and onCreate deletes the folder when it is false.
                                UserData.getInstance().saveFileDownloadFlag(FirmwareUpgradeActivity.this, true);
                            }
                        }
                    } else if (percent == 50) {
                        // 50 can arrive twice: the first file ends on exactly 50, and the second
                        // file's first report can also round to 50 (1024 bytes of 102400 gives
                        // 1024*50/102400 = 0, plus 50). bHalf lets only the first one start the
                        // second half.
                        if (!bHalf) {
                            bHalf = true;
                            if (process == PROCESS_DOWNLOAD) {
                                // STM downloads on its own thread after ESP, and passing TYPE_STM
                                // adds 50 to its percentages.
                                mDownloadType = FirmwareUpgradeActivity.TYPE_STM;
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        downloadFile(mStmPath, mDownloadType);
                                    }
                                }).start();
                            } else {
                                // Upgrade order is STM then ESP; the ESP start command goes out
                                // one second after the STM image completes.
                                mHandler.sendEmptyMessageDelayed(MSG_NEW_VERSION,1000);
                            }
                        }
                    }
                    break;
                // Any rejected reply or TCP failure ends the transfer here; nothing retries, and
                // the user must press upgrade again.
                case MSG_FAILURE:
                    Toast.makeText(FirmwareUpgradeActivity.this, "Upgrade Failed. Please do upgrade again," +
                            " otherwise device may not working.", Toast.LENGTH_LONG).show();
                    btn_upgrade.setEnabled(true);
                    break;
                // Each MSG_UPGRADE sends one chunk, and that chunk's reply posts the next one, so
                // only one chunk is in flight at a time.
                case MSG_UPGRADE:
                    upgradeData();
                    break;
                case MSG_NEW_VERSION:
                    mUpgradeType = TYPE_ESP;
                    upgradeESP();
                    break;
                case MSG_LOCAL_VERSION:
                    Toast.makeText(FirmwareUpgradeActivity.this, "Get local version failed.", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_NEW:
                    Toast.makeText(FirmwareUpgradeActivity.this, "It's latest version.", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_UPGRADE_DIFFERENT:
                    Toast.makeText(FirmwareUpgradeActivity.this, "Sorry, Wrong Model, please Download Again.", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * True once the first file of the current process has reached 50 %; reset when a download or
     * upgrade starts and at 100 %.
     */
    private boolean bHalf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PATH = getFilesDir() + "/EcoSolar";
        setContentView(R.layout.activity_fw_upgrade);
        initWifi();
        initView();
        wifiReceiver = new WifiReceiver();
        IntentFilter mFilter = new IntentFilter();
        // The receiver stays registered for the activity's lifetime so it can react to Wi-Fi drops
        // during the ESP upgrade; onDestroy unregisters it.
        mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(wifiReceiver, mFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wifiReceiver);
    }

    public void initWifi(){
        mWifiAdmin = new WifiAdmin(this);
    }

    private RelativeLayout rlUpgradeLayout;

    @Override
    public void initView() {
        super.initView();
        tv_percent = findViewById(R.id.tv_percent);
        tvTips = findViewById(R.id.tv_tips);
        btn_download = findViewById(R.id.btn_download);
        btn_upgrade = findViewById(R.id.btn_upgrade);
        btn_resume = findViewById(R.id.btn_resume);
        circleView = findViewById(R.id.circle_view);
        rlUpgradeLayout = findViewById(R.id.rl_upgrade);
        // A false flag means the last download never finished, because the flag is cleared when
        // one starts, so leftover partial files are removed.
        if (!UserData.getInstance().getFileDownloadFlag(this)) {
            Tools.deleteFile(new File(PATH));
        }
        btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                String ssid = wifiInfo.getSSID();
                // The download needs a network other than the device's own access point, so it is
                // refused while connected to an SSID containing the device prefix.
                if (ssid.contains(Constant.SSID_PREFIX) && Tools.isWifiConnect(FirmwareUpgradeActivity.this)){
                    Toast.makeText(FirmwareUpgradeActivity.this, "Please switch WIFI to Intenet.", Toast.LENGTH_LONG).show();
                } else {
                    bHalf = false;
                    // Old images are deleted and the flag cleared first, so an interrupted
                    // download leaves nothing the upgrade button would accept.
                    Tools.deleteFile(new File(PATH));
                    UserData.getInstance().saveFileDownloadFlag(FirmwareUpgradeActivity.this,false);
                    btn_download.setEnabled(false);
                    // The ESP file downloads first and fills 0–50 %.
                    mDownloadType = FirmwareUpgradeActivity.TYPE_ESP;
                    ApiFwUpdate();
                }
            }
        });
        btn_upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkModel relies on both files being present; the && runs checkFileExist first,
                // so checkModel is reached only when both files exist.
                if (checkFileExist() && UserData.getInstance().getFileDownloadFlag(FirmwareUpgradeActivity.this)){
                    if (checkModel()){
                        final String serverVersion = UserData.getInstance().getServerVersion(FirmwareUpgradeActivity.this);
                        Log.i(TAG, "Server Version: "+serverVersion);
                        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        String ssid = wifiInfo.getSSID();
                        // Upgrade is the opposite of download: it needs the device's own access
                        // point to reach the device over TCP.
                        if (ssid.contains(Constant.SSID_PREFIX) && Tools.isWifiConnect(FirmwareUpgradeActivity.this)){
                            // The device is queried first; after parseTcpData handles the reply,
                            // the local version is read from the application object as the ESP and
                            // STM versions joined by a slash.
                            Command.getRealtimeData(new TcpCallback() {
                                @Override
                                public void OnSuccess(byte[] bytes) {
                                    Command.parseTcpData(bytes, new RealTimeData());
                                    String localVersion = SolarChargerApplication.getInstance().getEsp_version()
                                            +"/"+SolarChargerApplication.getInstance().getStm_version();
                                    Log.i(TAG, "local Version 2: "+localVersion);
                                    startUpgrade(localVersion, serverVersion);
                                }

                                @Override
                                public void OnFailure() {
                                    Log.i(TAG, "Data received error!");
                                    mHandler.sendEmptyMessage(MSG_LOCAL_VERSION);
                                }
                            });
                        } else {
                            Toast.makeText(FirmwareUpgradeActivity.this, "Please switch WIFI to ProvistaSolar network.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(FirmwareUpgradeActivity.this, "Firmware not match. Please download first.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(FirmwareUpgradeActivity.this, "Firmware not exist. Please check update first.", Toast.LENGTH_LONG).show();
                }
            }
        });
        btn_resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resume restarts the ESP image from its first byte with sequence 0. It posts
                // MSG_UPGRADE directly without sending otaESPStart again, and it keeps
                // mUpgradeType, which was TYPE_ESP when the button was shown.
                mUpgradeFile = getFileByPrefix(Constant.ESP_PREFIX);
                if (mUpgradeFile == null) {
                    mHandler.sendEmptyMessage(MSG_FAILURE);
                } else {
                    sequence = 0;
                    dataSend = 0;
                    mHandler.sendEmptyMessageDelayed(MSG_UPGRADE, 1000);
                    try {
                        m_data_in = new DataInputStream(new FileInputStream(mUpgradeFile));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Disabled whether or not the file was found, so one press starts at most one
                // transfer.
                btn_resume.setEnabled(false);
            }
        });
    }

    /**
     * Both file paths must contain the saved model string; both files must exist before this is
     * called.
     */
    private boolean checkModel() {
        String stm_name = getFileByPrefix(Constant.STM_PREFIX).getPath();
        String esp_name = getFileByPrefix(Constant.ESP_PREFIX).getPath();
        String model = UserData.getInstance().getOfflineModel(this);
        return stm_name.contains(model) && esp_name.contains(model);
    }

    /**
     * True only when PATH exists and holds a file matching each prefix.
     */
    private boolean checkFileExist() {
        File file = new File(PATH);
        if (!file.exists()) {
            return false;
        } else {
            if (getFileByPrefix(Constant.STM_PREFIX) == null) {
                return false;
            } else {
                return getFileByPrefix(Constant.ESP_PREFIX) != null;
            }
        }
    }

    /**
     * Stops when the device's STM model does not match the downloaded STM file, and only reports
     * when the versions are equal; otherwise it starts the two-step upgrade with STM.
     */
    private void startUpgrade(String local_version, String new_version) {
        String stm_model = SolarChargerApplication.getInstance().getStm_model();
        if (stm_model == null){
            // No model is known yet, so this returns without any message.
            return;
        }
        // Only the text before the first underscore is compared: "A_B_C" split with limit 2 gives
        // "A" and "B_C", and "A" is kept. The file name is cut the same way below.
        stm_model = stm_model.split("_", 2)[0];
        Log.i("startUpgrade", "STM Model: "+stm_model);
        String stm_name = getFileByPrefix(Constant.STM_PREFIX).getName();
        stm_name = stm_name.substring(0, stm_name.indexOf("_"));
        Log.i("startUpgrade", "STM File Model: "+stm_name);
        if (stm_model.equals(stm_name)){
            // Versions are compared as whole strings, so any difference, newer or older, starts
            // the upgrade.
            if (!local_version.equals(new_version)) {
                bHalf = false;
                // Posted with runOnUiThread, so the button changes on the main thread whatever
                // thread calls this method.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        btn_upgrade.setEnabled(false);
                    }
                });
                mUpgradeType = TYPE_STM;
                upgradeSTM();
            } else {
                mHandler.sendEmptyMessage(MSG_NEW);
            }
        } else {
            mHandler.sendEmptyMessage(MSG_UPGRADE_DIFFERENT);
        }
    }

    /**
     * Runs the server query on a new thread, sending the saved offline version and model.
     */
    private void ApiFwUpdate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Api.fw_update(FirmwareUpgradeActivity.this, baseCallback,
                        UserData.getInstance().getOfflineVersion(FirmwareUpgradeActivity.this),
                        UserData.getInstance().getOfflineModel(FirmwareUpgradeActivity.this));
            }
        }).start();
    }

    @Override
    public void serverResponseHandler(int stateCode, JSONObject json) {
        super.serverResponseHandler(stateCode, json);
        // On success, the reply's data object holds both download URLs; a missing data object
        // means there is no new firmware.
        if (stateCode == Constant.OPERATE_SUCCESS) {
            JSONObject jsonData = json.optJSONObject("data");
            if (jsonData == null){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btn_download.setEnabled(true);
                        Toast.makeText(FirmwareUpgradeActivity.this, "New FW not found", Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
            mEspPath = jsonData.optString("ESPpath");
            mStmPath = jsonData.optString("STMpath");
            Log.i(TAG, "ESP path: " + mEspPath);
            Log.i(TAG, "STM path: " + mStmPath);
            // downloadFile blocks until the ESP file is written or fails, so the server versions
            // are saved only after it returns, in either case. The handler starts the STM download
            // at 50 %, using the mStmPath kept here.
            downloadFile(mEspPath, mDownloadType);
            UserData.getInstance().saveServerVersion(this, jsonData.optString("ESPversion"), jsonData.optString("STMversion"));
        } else {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    btn_download.setEnabled(true);
                    Toast.makeText(FirmwareUpgradeActivity.this, "Get new FW Failed", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Sends the next chunk of up to 1024 bytes from m_data_in to the chip named by mUpgradeType.
     */
    public void upgradeData() {
        try {
            final long fileLen = mUpgradeFile.length();
            byte[] buffer = new byte[1024];
            if (m_data_in != null) {
                int readlen = m_data_in.read(buffer, 0, 1024);
                System.out.println(readlen);
                // End of stream, so nothing is sent.
                if (readlen == -1) {
                    return;
                }
                dataSend += readlen;
                int isLast = 0;
                // The chunk is marked last when the running total equals the file length: a
                // 2500-byte file goes as 1024, 1024 and 452, and the third is flagged. The stream
                // is closed and cleared at that point.
                if (dataSend == fileLen) {
                    m_data_in.close();
                    m_data_in = null;
                    isLast = 1;
                }
                // sequence++ passes the current number and then advances it, so chunks are
                // numbered 0, 1, 2 and so on.
                Command.otaData(buffer, readlen, sequence++, isLast, new TcpCallback() {
                    @Override
                    public void OnSuccess(byte[] bytes) {
                        if (Command.parseOTAData(bytes, mUpgradeType)) {
                            Message msg = new Message();
                            msg.what = MSG_FINISH;
                            // STM covers 0-50 %, ESP covers 50-100 %
                            msg.arg1 = (int) (dataSend * 50 / fileLen) + (TYPE_STM - mUpgradeType) * 50;
                            msg.arg2 = PROCESS_UPGRADE;
                            mHandler.sendMessage(msg);
                            // STM chunks wait 10 ms and ESP chunks go at once. After the last
                            // chunk m_data_in is null, so this final message does nothing.
                            mHandler.sendEmptyMessageDelayed(MSG_UPGRADE, mUpgradeType == TYPE_STM ? 10 : 0);
                        } else {
                            mHandler.sendEmptyMessage(MSG_FAILURE);
                        }
                    }

                    @Override
                    public void OnFailure() {
                        mHandler.sendEmptyMessage(MSG_FAILURE);
                    }
                }, mUpgradeType);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the STM start command; once the device accepts it, the STM image is opened and the
     * chunk loop begins one second later through MSG_UPGRADE.
     */
    public void upgradeSTM() {
        Command.otaSTMStart(new TcpCallback() {
            @Override
            public void OnSuccess(byte[] bytes) {
                if (Command.parseOTACommand(bytes)) {
                    mUpgradeFile = getFileByPrefix(Constant.STM_PREFIX);
                    if (mUpgradeFile == null) {
                        mHandler.sendEmptyMessage(MSG_FAILURE);
                    } else {
                        sequence = 0;
                        dataSend = 0;
                        // mHandler runs on the main thread and the message is delayed a second, so
                        // the stream below is opened before upgradeData first reads it.
                        mHandler.sendEmptyMessageDelayed(MSG_UPGRADE, 1000);
                        try {
                            m_data_in = new DataInputStream(new FileInputStream(mUpgradeFile));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    mHandler.sendEmptyMessage(MSG_FAILURE);
                }
            }

            @Override
            public void OnFailure() {
                Log.i(TAG, "Data received error!");
                mHandler.sendEmptyMessage(MSG_FAILURE);
            }
        });
    }

    /**
     * Same steps as upgradeSTM but for the ESP image; MSG_NEW_VERSION starts it once STM reaches
     * 50 %.
     */
    public void upgradeESP() {
        Log.i(TAG, "Start Upgrade ESP");
        Command.otaESPStart(new TcpCallback() {
            @Override
            public void OnSuccess(byte[] bytes) {
                if (Command.parseOTACommand(bytes)) {
                    mUpgradeFile = getFileByPrefix(Constant.ESP_PREFIX);
                    if (mUpgradeFile == null) {
                        mHandler.sendEmptyMessage(MSG_FAILURE);
                    } else {
                        sequence = 0;
                        dataSend = 0;
                        mHandler.sendEmptyMessageDelayed(MSG_UPGRADE, 1000);
                        try {
                            m_data_in = new DataInputStream(new FileInputStream(mUpgradeFile));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    mHandler.sendEmptyMessage(MSG_FAILURE);
                }
            }

            @Override
            public void OnFailure() {
                Log.i(TAG, "Data received error!");
                mHandler.sendEmptyMessage(MSG_FAILURE);
            }
        });
    }

    /**
     * Returns the first non-directory file in PATH whose name contains prefix, or null when PATH
     * is missing, empty or has no match. When several files match, the one returned depends on
     * listFiles order, which is not specified.
     */
    public File getFileByPrefix(String prefix) {
        File file = new File(PATH);
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files.length == 0) {
                return null;
            } else {
                for (File f : files) {
                    if (!f.isDirectory()) {
                        Log.i(TAG, "FileName: " + f.getName());
                        if (f.getName().contains(prefix)) {
                            return f;
                        }
                    }
                }
            }
        } else {
            return null;
        }
        return null;
    }

    private boolean isDisconnected = false;

    /**
     * Shows a reconnect tip when Wi-Fi drops during the ESP upgrade, and shows the resume button
     * when the phone rejoins a device SSID at that stage.
     */
    public class WifiReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
                Log.i(TAG, "wifi信号强度变化");
            }
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                //获取联网状态的NetworkInfo对象
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (NetworkInfo.State.DISCONNECTED == info.getState()) {
                    Log.i(TAG, "wifi断开");
                    isDisconnected = true;
                    // bHalf together with TYPE_ESP means STM is finished and ESP is under way;
                    // drops at any other time are only logged.
                    if(mUpgradeType == TYPE_ESP && bHalf){
                        tvTips.setText("WIFI is disconnected, please reconnect manually");
                        tvTips.setVisibility(View.VISIBLE);
                    }
                } else if (NetworkInfo.State.CONNECTED == info.getState()) {
                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    Log.i(TAG, "连接到网络 " + wifiInfo.getSSID());
                    // Rejoining the device network hides the upgrade layout and the tip and offers
                    // resume, which restarts ESP from the beginning.
                    if (wifiInfo.getSSID().contains(Constant.SSID_PREFIX) && mUpgradeType == TYPE_ESP && bHalf) {
                        btn_resume.setVisibility(View.VISIBLE);
                        tvTips.setVisibility(View.GONE);
                        rlUpgradeLayout.setVisibility(View.GONE);
                        isDisconnected = false;
                        tvTips.setText("");
                    }
                }
            }
            // Wi-Fi adapter on and off changes are only logged.
            if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_DISABLED);
                switch (state) {
                    case WifiManager.WIFI_STATE_DISABLED:
                        Log.i(TAG, "系统关闭wifi");
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        Log.i(TAG, "系统开启wifi");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Saves pathUrl into PATH under the URL's last path segment, posting progress offset by type;
     * it blocks the calling thread until the file is done or fails.
     */
    public void downloadFile(String pathUrl, int type) {
        try {
            long startTime = System.currentTimeMillis();
            Log.i(TAG, "startTime=" + startTime);

            // A URL ending in "/a/fw.bin" is saved as "fw.bin", so the saved name is whatever the
            // server uses, and getFileByPrefix later matches on it.
            String filename = pathUrl.substring(pathUrl.lastIndexOf("/") + 1);
            URL url = new URL(pathUrl);
            URLConnection conn = url.openConnection();
            conn.connect();
            InputStream in = conn.getInputStream();
            int fileSize = conn.getContentLength();
            // A missing or zero length would break the percent division below, so it fails early
            // into the catch.
            if (fileSize <= 0) throw new RuntimeException("get File length failed");
            if (in == null) throw new RuntimeException("stream is null");

            File file = new File(PATH);
            if (!file.exists()) {
                file.mkdirs();
            }

            FileOutputStream out = new FileOutputStream(PATH + "/" + filename);
            byte[] buf = new byte[1024];
            int downLoadFileSize = 0;
            int count = 0;
            int len = 0;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                downLoadFileSize += len;
                // Progress is posted on chunks 0, 10, 20 and so on; for ESP, 5120 of 10240 bytes
                // gives 5120*50/10240 + 0 = 25.
                if (count % 10 == 0) {
                    Message msg = new Message();
                    msg.what = MSG_FINISH;
                    msg.arg1 = downLoadFileSize * 50 / fileSize +type * 50;
                    msg.arg2 = PROCESS_DOWNLOAD;
                    mHandler.sendMessage(msg);
                }
                count++;
            }
            out.close();
            Message msg = new Message();
            msg.what = MSG_FINISH;
            // On success the last message is 50 for ESP and 100 for STM, even if the last periodic
            // report was lower, so the handler's 50 and 100 steps are reached.
            msg.arg1 = (type+1) * 50;
            msg.arg2 = PROCESS_DOWNLOAD;
            mHandler.sendMessage(msg);
            Log.i(TAG, "download success");

            long endTime = System.currentTimeMillis();
            Log.i(TAG, "totalTime=" + (endTime - startTime));

            in.close();
        } catch (Exception ex) {
            Log.e(TAG, "error: " + ex.getMessage(), ex);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btn_download.setEnabled(true);
                    Toast.makeText(FirmwareUpgradeActivity.this, "Download Failed.", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
