/*
 * Binds a device to the user's account, using an ID that is typed in or read from a QR code.
 * Tapping the scan area asks for the camera permission through
 * AddDeviceActivityPermissionsDispatcher and then launches CaptureActivity, whose result fills the
 * ID field. Save checks the ID with checkMac and then calls Api.bind_device on a worker thread.
 * The server's code arrives in serverResponseHandler and is posted to mHandler; on success the
 * handler stores the ID, sets the shared bAddDevice flag, and either returns RESULT_OK to the
 * caller or opens CloudActivity.
 */
package com.evsaza.solar.solarcharger.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.IntentUtils;
import com.blankj.utilcode.util.LogUtils;
import com.evsaza.solar.solarcharger.R;
import com.evsaza.solar.solarcharger.SolarChargerApplication;
import com.evsaza.solar.solarcharger.base.BaseActivity;
import com.evsaza.solar.solarcharger.common.UserData;
import com.evsaza.solar.solarcharger.config.Constant;
import com.evsaza.solar.solarcharger.dialog.CustomDialog;
import com.evsaza.solar.solarcharger.protocol.Api;
import com.evsaza.solar.solarcharger.utils.Tools;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.util.Arrays;

import org.json.JSONObject;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

public class AddDeviceActivity extends BaseActivity {

    private EditText et_mac;
    private RelativeLayout QRCodeScan;
    private Button btn_save;
    private String whichActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_add);

        Intent intent = getIntent();
        if(intent != null){
            // Callers that pass "AddDevice" in this extra get a result back instead of being sent
            // on to CloudActivity.
            whichActivity = intent.getStringExtra("Activity");
        }

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The handler is created while the activity is constructed, so it runs on that thread's
     * looper, the main thread. This is what lets the response code from the network side touch
     * views and show toasts.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case Constant.OPERATE_SUCCESS:
                {
                    UserData userdata = UserData.getInstance();
                    // The saved MAC is upper-cased, but device_id keeps the text as typed. For
                    // example, entering "ab12" saves "AB12" but sets device_id to "ab12".
                    userdata.saveNewMac(AddDeviceActivity.this,et_mac.getText().toString().toUpperCase());
                    SolarChargerApplication.getInstance().setDevice_id(et_mac.getText().toString());
                    Toast.makeText(AddDeviceActivity.this, "Bind Device Successfully", Toast.LENGTH_LONG).show();
                    SolarChargerApplication.getInstance().bAddDevice = true;
                    // Only a launch with the extra "AddDevice" returns RESULT_OK to the caller.
                    // Any other value, or no value, opens CloudActivity, and finish() runs in both
                    // cases.
                    if(null != whichActivity && whichActivity.equals("AddDevice")){
                        Intent data = new Intent();
                        setResult(RESULT_OK,data);
                    }else {
                        startActivity(new Intent(AddDeviceActivity.this, CloudActivity.class));
                    }
                    finish();
                    break;
                }
                // This case only shows a toast, so the activity stays open and another ID can be
                // entered. Any code that matches no case falls to default and is ignored.
                case Constant.REPEAT_BIND:
                {
                    Toast.makeText(AddDeviceActivity.this, "Device Already Bind", Toast.LENGTH_LONG).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void serverResponseHandler(int code,JSONObject object){
        super.serverResponseHandler(code,object);
        // The code becomes the message's what, so it must equal a Constant value to have any
        // effect. The JSON object is not used here.
        mHandler.sendEmptyMessage(code);
    }

    @Override
    public void initView() {
        super.initView();

        et_mac = findViewById(R.id.et_mac);
        //Set QRCode
        QRCodeScan = findViewById(R.id.rl_QRCodeScan);
        QRCodeScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the permission is already held, the camera opens at once. Otherwise the
                // dispatcher chooses between the rationale callback and the system dialog.
                if (PermissionUtils.hasSelfPermissions(AddDeviceActivity.this, Manifest.permission.CAMERA)) {
                    openCamera();
                } else {
                    AddDeviceActivityPermissionsDispatcher.requestPermissionWithPermissionCheck(AddDeviceActivity.this);
                }
            }
        });

        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkMac())
                    return;

                // The request runs off the main thread. Each tap that passes checkMac starts a new
                // thread.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        UserData data = UserData.getInstance();
                        data.restoreInfo(AddDeviceActivity.this);
                        Api.bind_device(AddDeviceActivity.this,data.getUserId(),et_mac.getText().toString(),data.getToken(), baseCallback);
                    }
                });

                t.start();
            }
        });

    }

    private void openCamera() {
        Intent intent = new Intent(this, CaptureActivity.class);
        // Constant.SCAN_CODE is the request code onActivityResult matches.
        startActivityForResult(intent, Constant.SCAN_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //处理扫描结果（在界面上显示）
        if (requestCode == Constant.SCAN_CODE) {
            if (null != data) {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                // A result_type of 1 carries the scanned text, which replaces the ID field without
                // validation; checkMac only runs when Save is tapped. A result_type of 2 shows a
                // failure toast. A null intent or missing extras leave the field unchanged.
                if (bundle.getInt("result_type") == 1) {
                    String result = bundle.getString("result_string");
                    Log.i(TAG, "QR: " + result);
                    if(result != null){
                        et_mac.setText(result);
                    }
                } else if (bundle.getInt("result_type") == 2) {
                    Toast.makeText(this, "Scan QR code failed!", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public boolean checkMac(){
        // An empty field gets its own message. Any other text is accepted or rejected by
        // Tools.macChecker alone, and a rejection shows a toast and returns false.
        if(et_mac.getText().toString().length() == 0){
            Toast.makeText(this, "Please input Device ID", Toast.LENGTH_LONG).show();
            return false;
        }

        String mac = et_mac.getText().toString();

        if(Tools.macChecker(mac)){
            return true;
        }
        Toast.makeText(this, "Please input a valid Device ID", Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * The dispatcher calls this when the user denies the camera permission but can still be asked
     * again.
     */
    public void onPermissionDenied() {
        showTip();
    }

    private void showTip(){
        new CustomDialog.Builder(this)
                .setTitle("Warm Reminder")
                .setMessage("Please grant permission, otherwise it cannot be used normally")
                .setConfrimButton("Confirm", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Confirm runs the same permission check again, so a further denial comes
                        // back here or to onCameraNeverAskAgain.
                        AddDeviceActivityPermissionsDispatcher.requestPermissionWithPermissionCheck(AddDeviceActivity.this);
                    }
                })
                .setCancelButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * The dispatcher calls this when the permission is held or has just been granted. The camera
     * itself is opened by the click handler and by onRequestPermissionsResult.
     */
    public void requestPermission() {
    }

    public void showRationaleForCamera(PermissionRequest request) {
        // The request proceeds immediately, so the system permission dialog appears without an
        // in-app explanation first.
        request.proceed();
    }

    /**
     * Reached when the system will no longer show the permission dialog. The way forward is the
     * app's details page in system settings, which the "Turn on" button opens.
     */
    public void onCameraNeverAskAgain() {
        new CustomDialog.Builder(this)
                .setTitle("Warm Reminder")
                .setMessage("Please grant permission, otherwise it cannot be used normally")
                .setConfrimButton("Turn on", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startActivity(IntentUtils.getLaunchAppDetailsSettingsIntent(getPackageName(),true));
                    }
                })
                .setCancelButton("No,thanks",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher handles the denial paths first. The camera then opens here only when the
        // array is non-empty and its first entry is granted, so an empty result array opens
        // nothing.
        AddDeviceActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
        LogUtils.i("onRequestPermissionsResult:requestCode:"+requestCode+",grantResults:"+ Arrays.toString(grantResults));
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            openCamera();
        }
    }
}
