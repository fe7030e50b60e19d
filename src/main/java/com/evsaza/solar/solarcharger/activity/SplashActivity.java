/*
 * Runs the startup screen: it checks the GPS provider and location permission, posts device
 * firmware versions to a server, asks the server whether a newer app release exists, and lets the
 * user choose local or cloud mode. onCreate starts the GPS check, the permission popup and the
 * version upload in that order. Work on background threads (the update check and the login with
 * saved credentials) reaches the main thread only as messages to mHandler, which shows the upgrade
 * dialog, routes to the next screen or falls back to the login screen. Results travel to the
 * handler through mResponse and mFilePath. Download progress travels through MSG_UPDATE_PROGRESS
 * into progressDialog.
 */
package com.evsaza.solar.solarcharger.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PathUtils;
import com.google.gson.Gson;
import com.evsaza.solar.solarcharger.R;
import com.evsaza.solar.solarcharger.base.BaseActivity;
import com.evsaza.solar.solarcharger.common.UserData;
import com.evsaza.solar.solarcharger.config.Constant;
import com.evsaza.solar.solarcharger.dialog.CustomDialog;
import com.evsaza.solar.solarcharger.model.LoginModel;
import com.evsaza.solar.solarcharger.model.UploadVersionModel;
import com.evsaza.solar.solarcharger.network.MyHttpCallback;
import com.evsaza.solar.solarcharger.network.ResultCallback;
import com.evsaza.solar.solarcharger.protocol.Api;
import com.evsaza.solar.solarcharger.utils.Tools;
import com.evsaza.solar.solarcharger.utils.VersionConvertUtil;
import com.evsaza.solar.solarcharger.utils.VersionInfoUtil;
import com.evsaza.solar.solarcharger.view.LocationPermissionPopup;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;

import org.json.JSONObject;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

public class SplashActivity extends BaseActivity {

    private static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * These local message codes share mHandler's switch with server result codes forwarded by
     * serverResponseHandler, so they must stay distinct from the Constant values used as case
     * labels there.
     */
    private static final int MSG_APP_UPDATE = 11;
    private static final int MSG_UPDATE_PROGRESS = 100;
    /**
     * Request code for the unknown-sources settings screen; onActivityResult only logs this case.
     */
    private static final int REQUEST_CODE_APP_INSTALL = 1000;

    private TextView local, cloud;

    private UserData mUserData;

    /**
     * Last server reply, written by serverResponseHandler before it posts the message that the
     * OPERATE_SUCCESS case reads.
     */
    private JSONObject mResponse;

    /**
     * Download address taken from the update check; the upgrade dialog's OK button opens it.
     */
    private String mFilePath;

    /**
     * Download directory under the app's internal files; initView deletes it and downloadFile
     * recreates it.
     */
    private String PATH;
    private String mLocalPath;

    private ProgressDialog progressDialog;
    /**
     * Set by the progress dialog's Cancel button; downloadFile tests it before each read.
     */
    private boolean bStop = false;

    private int GPS_REQUEST_CODE = 10001;
    /**
     * Kept so onResume and onRequestPermissionsResult can close the popup once permission is held.
     */
    private LocationPermissionPopup mLocationPermissionPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PATH must be set before openGPSSetting, because that call may run initView at once, and
        // initView deletes this directory.
        PATH = PathUtils.getInternalAppFilesPath() + "/EcoSolarApp";
        setContentView(R.layout.activity_splash);
        // When GPS is off, initView waits until the user comes back from location settings with
        // GPS on; choosing Cancel closes the activity instead.
        openGPSSetting();

        checkPermissionOrKeepGoing();
        Log.d(TAG, "path:" + PATH);
        // The upload is skipped when VersionInfoUtil returns null.
        VersionInfoUtil.VersionInfo versionInfo = VersionInfoUtil.getVersionInfo(this);
        if (versionInfo != null) {
            uploadVersion(versionInfo.getMac(), versionInfo.getEspVersion(), versionInfo.getStmVersion(), versionInfo.getModel());
        }
    }

    /**
     * Serializes the device fields and fixed account fields to JSON and posts them asynchronously;
     * the reply is only logged, and errors are ignored.
     */
    public void uploadVersion(String mac, String espVersion, String stmVersion, String model) {
        Map<String, Object> map = new HashMap<>();
        map.put("token", "123");
        map.put("userId", "user@mail.example");
        map.put("mac", mac);
        map.put("espVersion", espVersion);
        map.put("stmVersion", stmVersion);
        map.put("model", model);
        String json = new Gson().toJson(map);
        MediaType type = MediaType.parse("application/json");
        OkHttpUtils.postString().url("http://203.0.113.10:10001/App/AddVersion").mediaType(type).content(json).build()
                .execute(new ResultCallback<UploadVersionModel>() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(UploadVersionModel response, int id) {
                        // Any code other than OPERATE_SUCCESS counts as a failed upload.
                        if (response.getCode() == Constant.OPERATE_SUCCESS) {
                            Log.d("upload版本号", "上传成功");
                        } else {
                            Log.d("upload版本号", "上传失败");
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                    }
                });
    }

    /**
     * Called from onCreate and again after returning from location settings; views, click
     * listeners and the update check start only once the GPS provider reports enabled.
     */
    private void openGPSSetting() {
        if (!checkGpsIsOpen()) {
            showGPSOpenDialog();
        } else {
            Log.d(TAG, "openGPSSetting------>GPS is open");
            initView();
        }
    }

    private void showGPSOpenDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this)
                .setTitle("Warm Reminder")// 提示
                .setMessage("This feature requires the location service to be turned on. Is it open now?");
        // Opens system location settings for a result, so onActivityResult can re-run the GPS
        // check.
        builder.setConfrimButton("Confirm", (dialog, which) -> {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, GPS_REQUEST_CODE);
            dialog.dismiss();
        });
        builder.setCancelButton("Cancel", (dialog, which) -> {
            dialog.dismiss();
            finish();
        });
        builder.create().show();
    }

    /**
     * 判断GPS是否开启
     *
     * @return true 表示开启
     */
    private boolean checkGpsIsOpen() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts; network-based location alone is treated as off.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages so no activity launch or dialog update runs after the screen is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Loads the saved credentials into the UserData singleton; the cloud button reads them.
     */
    private void initData() {

        mUserData = UserData.getInstance();
        mUserData.restoreInfo(SplashActivity.this);

    }

    @Override
    public void initView() {
        super.initView();

        local = findViewById(R.id.local);
        cloud = findViewById(R.id.cloud);

        initData();

        local.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button stops repeated taps from launching LocalActivity more than
                // once.
                local.setEnabled(false);
                Intent intent = new Intent(SplashActivity.this, LocalActivity.class);
                startActivity(intent);
                finish();
            }
        });

        cloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                local.setEnabled(false);
                // An empty saved user id or password sends the user to the login screen. Otherwise
                // the activity logs in with the saved values on a worker thread, and mHandler
                // handles the outcome.
                if (mUserData.getUserId().length() == 0 || mUserData.getPwd().length() == 0) {
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Api.login(SplashActivity.this, mUserData.getUserId(), mUserData.getPwd(), baseCallback);
                        }
                    }).start();
                }
            }
        });

        // Removes files left by an earlier download each time views are set up.
        Tools.deleteFile(new File(PATH));

        new Thread(new Runnable() {
            @Override
            public void run() {
                Api.get_app_update(SplashActivity.this, Tools.packageVersionName(SplashActivity.this),
                        getString(R.string.app_name), new MyHttpCallback() {
                            @Override
                            public void OnSuccess(JSONObject json) {
                                Log.i(TAG, "OnSuccess");
                                Log.i(TAG, json.toString());

                                // Only code 11 is handled; other codes and a missing data object
                                // end the callback without action.
                                int code = json.optInt("code");
                                switch (code) {
                                    case 11:
                                        JSONObject data = json.optJSONObject("data");
                                        if (data == null) {
                                            return;
                                        }

                                        String versions = data.optString("versions");
                                        // Both version strings are converted to integer codes and
                                        // compared. For example, a server code of 105 against an
                                        // installed 104 posts MSG_APP_UPDATE, while equal codes do
                                        // nothing.
                                        int versionCode = VersionConvertUtil.INSTANCE.convert2VersionCode(versions);
                                        int currentVersionCode = VersionConvertUtil.INSTANCE.convert2VersionCode(AppUtils.getAppVersionName());
                                        LogUtils.i("最新版本:" + versionCode + "，现版本:" + currentVersionCode);
                                        // Stored before the message is sent, so the dialog reads
                                        // the new address.
                                        mFilePath = data.optString("filePath");
                                        if (versionCode > currentVersionCode) {
                                            mHandler.sendEmptyMessage(MSG_APP_UPDATE);
                                        }
                                        break;
                                }
                            }

                            @Override
                            public void OnFailure() {

                            }

                            @Override
                            public void OnBefore() {

                            }

                            @Override
                            public void OnAfter() {

                            }
                        });
            }
        }).start();

    }

    @Override
    public void serverResponseHandler(int what, JSONObject json) {

        super.serverResponseHandler(what, json);
        // mResponse must be written before the message is posted, because the handler reads it
        // when that message runs.
        mResponse = json;
        mHandler.sendEmptyMessage(what);

    }

    /**
     * Created with no Looper argument while the activity is constructed, so it binds to the main
     * thread. UI work from worker threads goes through it, and message codes with no case label
     * are ignored.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    // showDialog must have created progressDialog before any progress message
                    // arrives.
                    progressDialog.setProgress(msg.arg1);
                    if (msg.arg1 == 100) {
                        // At 100 percent on Android 8.0 and later, the per-app
                        // install-unknown-apps setting is opened if the app may not yet request
                        // package installs.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                            boolean installAllowed = getPackageManager().canRequestPackageInstalls();
                            Log.i(TAG, "installAllowed="+installAllowed);
                            if(!installAllowed) {
                                startInstallPermissionSettingActivity(SplashActivity.this);
                            }
                        }
                        progressDialog.dismiss();
                    }
                    break;
                case Constant.OPERATE_SUCCESS:
                    JSONObject jsonObject = mResponse.optJSONObject("data");
                    // Token and mac are saved together with the stored credentials and then
                    // reloaded, so the singleton holds the new token.
                    String token = jsonObject.optString("token");
                    Log.i(TAG, "Token: " + token);
                    String mac = jsonObject.optString("mac");
                    Log.i(TAG, "Mac: " + mac);
                    UserData.getInstance().saveLoginInfo(SplashActivity.this, mUserData.getUserId(), mUserData.getPwd(), token, mac);
                    UserData.getInstance().restoreInfo(SplashActivity.this);
                    // The same data object is parsed into LoginModel and passed to the next
                    // screen.
                    LoginModel loginModel = new Gson().fromJson(mResponse.optJSONObject("data").toString(), LoginModel.class);
                    String macs = jsonObject.optString("macs");
                    // A comma in "macs" means several devices, so the chooser opens. For example,
                    // "A,B" goes to the chooser, while "A" or an empty value goes straight to
                    // CloudActivity.
                    if (macs.contains(",")) {
                        Intent intent = new Intent(SplashActivity.this, ChooseECODeviceActivity.class);
                        intent.putExtra("loginModel", loginModel);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(SplashActivity.this, CloudActivity.class);
                        intent.putExtra("loginModel", loginModel);
                        startActivity(intent);
                        finish();
                    }
                    break;
                case MSG_APP_UPDATE:
                    initUpgradeDialog();
                    break;
                case Constant.LOGIN_ACCOUNT_NOT_EXIST:
                case Constant.LOGIN_PWD_ERROR:
                case Constant.OPERATE_FAILED:
                    Toast.makeText(SplashActivity.this, "Login Failed!", Toast.LENGTH_SHORT).show();
                    // Clearing the saved credentials makes the next cloud tap go to the login
                    // screen instead of retrying them.
                    UserData.getInstance().saveLoginInfo(SplashActivity.this, "", "", "", "");
                    mUserData = null;
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }

        }

    };

    /**
     * 开启安装未知来源权限
     */
    private void startInstallPermissionSettingActivity(Context context) {
        // Opens this app's unknown-sources settings page; the cast means context must be an
        // Activity.
        if (context == null) {
            return;
        }

        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_APP_INSTALL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The GPS branch runs only when resultCode is not RESULT_OK; it shows the GPS dialog again
        // or continues to initView.
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult");
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == GPS_REQUEST_CODE) {//GPS开启回调
                openGPSSetting();//设置完成后再次检查是否开启，
            } else {
                Log.d(TAG, "onActivityResult------>");
            }

        }
    }

    /**
     * OK passes mFilePath to ACTION_VIEW, so whatever app handles that URI opens it; Cancel only
     * closes the dialog.
     */
    public void initUpgradeDialog() {
        new CustomDialog.Builder(this)
                .setTitle("Reminder")// 提示
                .setMessage("Found New APP version. Would you like to update?").setConfrimButton("OK", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                Uri uri = Uri.parse(mFilePath);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }).setCancelButton("Cancel", new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Builds a non-cancelable horizontal bar running from 0 to 100. Its Cancel button sets bStop
     * so downloadFile stops before the next read. It must be shown before downloadFile runs,
     * because the handler and the error path both use progressDialog.
     */
    public void showDialog() {

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("APP Update");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);

        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressDialog.dismiss();
                bStop = true;
            }
        });

        progressDialog.show();

    }

    /**
     * Blocking network and file I/O, so it runs off the main thread. It streams pathUrl into PATH
     * in 1024-byte chunks and reports progress through mHandler.
     */
    public void downloadFile(String pathUrl) {

        try {

            long startTime = System.currentTimeMillis();
            Log.i(TAG, "startTime=" + startTime);

            // The file name is the text after the last slash, e.g. "a/b/c.apk" becomes "c.apk";
            // with no slash, the index is 0 and the whole string is used.
            String fileName = pathUrl.substring(pathUrl.lastIndexOf("/") + 1);

            URL url = new URL(pathUrl);
            // 创建连接
            URLConnection conn = url.openConnection();
            conn.connect();
            // 获取文件大小
            InputStream is = conn.getInputStream();
            int length = conn.getContentLength();

            // A length of zero or less stops the download with an exception, since the progress
            // percentage divides by it.
            if (length <= 0) {
                throw new RuntimeException("get File length failed");
            }

            if (is == null) {
                throw new RuntimeException("stream is null");
            }

            File rootFile = new File(PATH);
            // Needed because initView deletes PATH on every setup.
            if (!rootFile.exists()) {
                rootFile.mkdirs();
            }

            mLocalPath = PATH + "/" + fileName;
            FileOutputStream fos = new FileOutputStream(mLocalPath);
            // 缓冲数组
            byte[] buf = new byte[1024];
            int ch = 0;
            int progress = 0;
            int count = 0;

            // 循环读取
            while (!bStop) {

                Message msg;

                // End of stream posts 100 percent, which triggers the install-permission check and
                // closes the dialog.
                if ((ch = is.read(buf)) == -1) {
                    msg = new Message();
                    msg.what = MSG_UPDATE_PROGRESS;
                    msg.arg1 = 100;
                    mHandler.sendMessage(msg);
                    Log.i(TAG, "download success");
                    long endTime = System.currentTimeMillis();
                    Log.i(TAG, "totalTime=" + (endTime - startTime));
                    break;
                }

                fos.write(buf, 0, ch);
                count += ch;

                // report progress every 10 reads
                if ((progress++) % 10 == 0) {
                    msg = new Message();
                    msg.what = MSG_UPDATE_PROGRESS;
                    msg.arg1 = (int) (count * 100L / length);
                    mHandler.sendMessage(msg);
                }

            }

            fos.close();
            is.close();

        } catch (Exception e) {

            Log.e(TAG, "error: " + e.getMessage(), e);
            // The error path runs on the worker thread, so the dialog and toast are moved to the
            // main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    Toast.makeText(SplashActivity.this, "Download Failed.", Toast.LENGTH_SHORT).show();
                }
            });

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // On return from settings or a permission prompt, the popup is closed once both location
        // permissions are held.
        if (PermissionUtils.hasSelfPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (mLocationPermissionPopup != null)
                mLocationPermissionPopup.dismiss();
        }
    }

    /*------------------------------------------------- runtime permission start -------------------------------------------------*/
    public void requestPermission(){

    }

    private void checkPermissionOrKeepGoing() {
        // The popup appears only when either permission is missing. Agreeing starts the
        // dispatcher's request, and declining closes the activity.
        if (!PermissionUtils.hasSelfPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            mLocationPermissionPopup = LocationPermissionPopup.showPopup(this, agree -> {
                LogUtils.i("invoke:" + agree);
                if (agree) {
                    SplashActivityPermissionsDispatcher.requestPermissionWithPermissionCheck(SplashActivity.this);
                } else {
                    finish();
                }
                return null;
            });
        }
    }

    /**
     * The dispatcher calls this when a request is denied and a rationale can still be shown, or
     * when a pending request is cancelled.
     */
    public void onPermissionDenied() {
        showTip();

    }

    private void showTip() {
        new CustomDialog.Builder(this)
                .setTitle("Warm Reminder")// 提示
                .setMessage("Please grant permission, otherwise it cannot be used normally").setConfrimButton("confirm", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Confirm repeats the dispatcher request; Cancel leaves the permission popup in
                // place.
                SplashActivityPermissionsDispatcher.requestPermissionWithPermissionCheck(SplashActivity.this);
            }
        }).setCancelButton("Cancel", new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    public void showRationaleForLocation(PermissionRequest request) {
        // Proceeds at once, so the system prompt shows again with no separate explanation.
        request.proceed();
    }

    /**
     * Once the system stops showing the prompt, the app details settings page is the only way to
     * grant permission, and onResume closes the popup afterwards.
     */
    public void onLocationNeverAskAgain() {
        new CustomDialog.Builder(this)
                .setTitle("Warm Reminder")// 提示
                .setMessage("Please grant permission, otherwise it cannot be used normally")
                .setConfrimButton("Turn on", (dialog, which) -> {
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                }).setCancelButton("No,thanks", (dialog, which) -> dialog.dismiss()).create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results go to the dispatcher first. The popup is then closed when the first two results,
        // coarse and then fine location in the dispatcher's array order, are granted.
        SplashActivityPermissionsDispatcher.onRequestPermissionsResult(SplashActivity.this, requestCode, grantResults);
        if(grantResults.length>0 && grantResults[0]== PackageManager.PERMISSION_GRANTED && grantResults[1]== PackageManager.PERMISSION_GRANTED){
            if (mLocationPermissionPopup != null)
                mLocationPermissionPopup.dismiss();
        }
    }
    /*------------------------------------------------- runtime permission end ---------------------------------------------------*/
}
