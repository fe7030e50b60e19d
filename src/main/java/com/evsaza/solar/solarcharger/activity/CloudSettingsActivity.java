/*
 * Cloud-mode settings screen for the bound device, built on SettingsActivity. It reveals the
 * cloud-only rows and wires their clicks to server actions: checking for and starting firmware
 * upgrades, switching to local mode, unbinding, clearing data, setting an alias or time zone, and
 * syncing the device clock. Work that runs off the UI thread reports back through mHandler, which
 * alone touches the views. Time sync has two stages: syncTime obtains a command id, then isCommand
 * polls for that command using the shared bSuccess flag. When launched with the "Activity" extra
 * "CloudActivity", a successful alias, unbind or clear returns a "setting" result and finishes.
 */
package com.evsaza.solar.solarcharger.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evsaza.solar.solarcharger.R;
import com.evsaza.solar.solarcharger.SolarChargerApplication;
import com.evsaza.solar.solarcharger.base.BaseActivity;
import com.evsaza.solar.solarcharger.common.UserData;
import com.evsaza.solar.solarcharger.config.Constant;
import com.evsaza.solar.solarcharger.dialog.CustomDialog;
import com.evsaza.solar.solarcharger.model.EmptyDeviceDataModel;
import com.evsaza.solar.solarcharger.model.GetAliasModel;
import com.evsaza.solar.solarcharger.model.RealTimeData;
import com.evsaza.solar.solarcharger.model.SetTimeZoneModel;
import com.evsaza.solar.solarcharger.model.UnbindDeviceModel;
import com.evsaza.solar.solarcharger.network.MyHttpCallback;
import com.evsaza.solar.solarcharger.network.ResultCallback;
import com.evsaza.solar.solarcharger.protocol.Api;
import com.wang.avi.AVLoadingIndicatorView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;

import org.json.JSONObject;

public class CloudSettingsActivity extends SettingsActivity {
    private LinearLayout llSyncTimeLayout,llLM,llCloudLayout,llCU,llPS,llUnbindDevice,llEmptyDeviceData,llSettingAliases,llSetTimeZone;
    private Button btn_logout;
    private TextView tvTimeZoneName;
    private UserData mUserData;
    private PopupWindow settingAliasesWindow;
    /**
     * Value of the "Activity" extra from the launching intent. Alias, unbind and clear handlers
     * compare it with "CloudActivity" to decide whether to return a result and close.
     */
    private String whichActivity;
    /**
     * isSetTimeZone holds the last fetched timeZoneId. It is written on the network callback and
     * read when mHandler handles SHOW_TIME_ZONE. The two version strings come from the application
     * singleton and only control whether the sync-time row is shown.
     */
    private String isSetTimeZone,ESPVersion,STMVersion;
    private RealTimeData mRTdata;
    /**
     * Message codes local to mHandler. They share the msg.what space with the Constant codes
     * relayed by serverResponseHandler, so they must stay distinct from those.
     */
    private static final int GET_TIME_ZONE = 100;
    private static final int SHOW_TIME_ZONE = 101;
    private static final int SHOW_NO_TIME_ZONE = 102;
    private static final int MSG_COMMAND = 103;
    /**
     * Command id returned by a successful syncTime; it is passed to isCommand through MSG_COMMAND.
     */
    private String commandId;
    private AVLoadingIndicatorView avLoadingIndicatorView;

    /**
     * Receives device info for the time zone row. It never touches views: it stores the zone in
     * isSetTimeZone and posts SHOW_TIME_ZONE or SHOW_NO_TIME_ZONE for mHandler to apply. A null
     * response posts nothing, so the label keeps its previous text.
     */
    public MyHttpCallback cloudCallback = new MyHttpCallback() {
        @Override
        public void OnSuccess(JSONObject responseObj) {

            if (responseObj != null) {

                JSONObject data = responseObj.optJSONObject("data");
                int code = responseObj.optInt("code");

                // optString returns an empty string for a missing key, so an absent timeZoneId
                // ends up as "" rather than null and takes the no-GMT branch below.
                isSetTimeZone = data != null ? data.optString("timeZoneId") : null;

                if (code == Constant.OPERATE_SUCCESS) {

                    if (isSetTimeZone != null) {

                        // Only a zone id containing "GMT" counts as set. Anything else, including
                        // "", blanks the label, and that in turn blocks the sync-time click.
                        if (!isSetTimeZone.contains("GMT")) {
                            mHandler.sendEmptyMessage(SHOW_NO_TIME_ZONE);
                        } else {
                            mHandler.sendEmptyMessage(SHOW_TIME_ZONE);
                        }
                    } else {
                        mHandler.sendEmptyMessage(SHOW_NO_TIME_ZONE);
                    }

                } else {
                    mHandler.sendEmptyMessage(SHOW_NO_TIME_ZONE);
                }
            }
        }

        @Override
        public void OnFailure() {
            Log.i(BaseActivity.TAG, "OnFailure");
        }

        @Override
        public void OnBefore() {

        }

        @Override
        public void OnAfter() {

        }

    };
    /**
     * Created without an explicit Looper, so it binds to the thread that builds the activity, the
     * UI thread. This is why background callbacks post here instead of touching views or dialogs
     * directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case Constant.HAS_NEW_VERSION:
                    initUpgradeDialog();
                    break;
                case Constant.LATEST_VERSION:
                    initNoUpgradeDialog();
                    break;
                case Constant.DEVICE_OFFLINE:
                    Toast.makeText(CloudSettingsActivity.this, "Sorry, Device offline now.", Toast.LENGTH_LONG).show();
                    break;
                // Fetching device info is a network call, so it moves onto a fresh thread; the
                // result returns through cloudCallback.
                case GET_TIME_ZONE:{
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            Api.get_device_info(CloudSettingsActivity.this, mUserData.getUserId(), mUserData.getMac(), mUserData.getToken(),cloudCallback);

                        }
                    }).start();
                    break;
                }
                case SHOW_TIME_ZONE:
                    tvTimeZoneName.setText(isSetTimeZone);
                    break;
                case SHOW_NO_TIME_ZONE:
                    tvTimeZoneName.setText("");
                    break;
                // Runs isCommand on the handler thread so its first step, showing the loading
                // indicator, happens on the UI thread.
                case MSG_COMMAND: {
                    isCommand(commandId);
                    break;
                }
            }
        }
    };

    /**
     * Shared between the polling thread in isCommand and the get_exist_command callback. It is
     * reset to false after a success so the next sync starts fresh.
     */
    private boolean bSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        // Bound here rather than in initView because the version check below sets its visibility.
        llSyncTimeLayout=findViewById(R.id.ll_syncTime);

        if (intent != null) {
            whichActivity = intent.getStringExtra("Activity");
            mRTdata = (RealTimeData) intent.getSerializableExtra("RealTimeData");
            ESPVersion=SolarChargerApplication.getInstance().getEsp_version();
            STMVersion=SolarChargerApplication.getInstance().getStm_version();
            // Skips the visibility logic when either version is missing or has 4 characters or
            // fewer. This leaves the row as inflated, and the length check also keeps substring(3)
            // below from going out of range.
            if ( ESPVersion==null||ESPVersion.length()<=4||STMVersion==null||STMVersion.length()<=4){

            }else {
                // The text from the fourth character on is parsed as a number. A tail of "2.3"
                // gives 2.3, and 2.3 - 2.2 = 0.1 > 0.001, so it passes. A tail of "2.2" gives 0
                // and fails, so each threshold is strictly greater-than. An unparsable tail such
                // as "2.3.1" becomes 0.0 and hides the row.
                float f_esp=convertToFloat(ESPVersion.substring(3),0.0f);
                float f_stm=convertToFloat(STMVersion.substring(3),0.0f);
                if (SolarChargerApplication.getInstance().getModelName()!=null)
                {
                    String modelName=SolarChargerApplication.getInstance().getModelName();
                    // Models are matched by case-insensitive substring, and the first matching
                    // branch wins. Each model has its own minimum for the second version, but they
                    // all share the same minimum for the first.
                    if (modelName.toUpperCase().contains("SCP030")){
                        //ESP大于2.2，stm大于1.7
                        if ((f_esp-2.2f)>0.001f&& (f_stm-1.7f)>0.001f){
                            llSyncTimeLayout.setVisibility(View.VISIBLE);
                        }else{
                            llSyncTimeLayout.setVisibility(View.GONE);
                        }
                    }else if (modelName.toUpperCase().contains("SCP050")){
                        //ESP大于2.2，stm大于1.8
                        if ((f_esp-2.2f)>0.001f&& (f_stm-1.8f)>0.001f){
                            llSyncTimeLayout.setVisibility(View.VISIBLE);
                        }else{
                            llSyncTimeLayout.setVisibility(View.GONE);
                        }
                    }else if (modelName.toUpperCase().contains("SCE030")){
                        //ESP大于2.2，stm大于1.0
                        if ((f_esp-2.2f)>0.001f&& (f_stm-1.0f)>0.001f){
                            llSyncTimeLayout.setVisibility(View.VISIBLE);
                        }else{
                            llSyncTimeLayout.setVisibility(View.GONE);
                        }
                    }
                    else if (modelName.toUpperCase().contains("SCE050")){
                        //ESP大于2.2，stm大于1.0
                        if ((f_esp-2.2f)>0.001f&& (f_stm-1.0f)>0.001f){
                            llSyncTimeLayout.setVisibility(View.VISIBLE);
                        }else{
                            llSyncTimeLayout.setVisibility(View.GONE);
                        }
                    }
                    else {
                        // An unrecognised model only logs its values and leaves the row's
                        // visibility as inflated.
                        Log.d("CloudSettingsActivity","f_esp------"+f_esp);
                        Log.d("CloudSettingsActivity","f_stm------"+f_stm);
                        Log.d("CloudSettingsActivity","getModel_name------"+mRTdata.getModel_name().toUpperCase());
                    }
                }else {
                    llSyncTimeLayout.setVisibility(View.GONE);
                }
            }

            // The listener reads tvTimeZoneName and mUserData, which are set in initView and
            // initData, so those must have run before any click.
            llSyncTimeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Syncing needs a configured zone. The label is non-empty only after
                    // cloudCallback has seen a GMT zone id.
                    if (TextUtils.isEmpty( tvTimeZoneName.getText().toString() ) ){
                        Toast.makeText(CloudSettingsActivity.this,"You have not set the time zone, please set the time zone first, and then synchronize the time.",Toast.LENGTH_SHORT).show();
                    }else {
                        syncTime(mUserData.getUserId(),mUserData.getMac(),mUserData.getToken());
                    }

                }
            });

        }

    }

    @Override
    public void initView() {
        super.initView();
        // initData must run first because every handler below reads mUserData.
        initData();

        llCloudLayout=findViewById(R.id.ll_cloudLayout);
        llCloudLayout.setVisibility(View.VISIBLE);

        llCU=findViewById(R.id.llCU);
        llCU.setVisibility(View.VISIBLE);

        llPS=findViewById(R.id.llPS);
        llPS.setVisibility(View.VISIBLE);
        llUnbindDevice=findViewById(R.id.ll_unbind);
        llEmptyDeviceData=findViewById(R.id.ll_clearData);
        llSettingAliases=findViewById(R.id.ll_settingAliases);
        llSetTimeZone=findViewById(R.id.ll_setTimeZone);
        tvTimeZoneName =findViewById(R.id.tv_time);
        avLoadingIndicatorView = findViewById(R.id.av_loadingIndicatorView);

        btn_logout=findViewById(R.id.btn_logout);
        btn_logout.setVisibility(View.VISIBLE);
        btn_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving empty strings clears the stored login, so the next launch asks for
                // credentials again.
                UserData.getInstance().saveLoginInfo(CloudSettingsActivity.this,"","","","");
                Intent cloudIntent = new Intent(CloudSettingsActivity.this, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK removes this screen and everything under it
                // from the back stack, so Back cannot return to the logged-in screens.
                cloudIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(cloudIntent);
                finish();
            }
        });

        llCU.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // The outcome comes through the inherited baseCallback. mHandler shows the
                        // upgrade or no-upgrade dialog once HAS_NEW_VERSION or LATEST_VERSION
                        // reaches serverResponseHandler.
                        Api.get_updates(CloudSettingsActivity.this,mUserData.getUserId(), mUserData.getMac(), mUserData.getToken(),baseCallback);
                    }
                }).start();
            }
        });

        llLM=findViewById(R.id.llLM);
        llLM.setVisibility(View.VISIBLE);
        llLM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDeviceLocalDialog();
            }
        });
        llPS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens system settings only when a device MAC is stored, and passes along the
                // RealTimeData received from the launching intent.
                if (mUserData != null && mUserData.getMac() != null && !mUserData.getMac().isEmpty()) {
                    Intent intent = new Intent(CloudSettingsActivity.this, SystemSettingActivity.class);
                    intent.putExtra("RealTimeData",mRTdata);
                    startActivity(intent);
                } else {
                    Toast.makeText(CloudSettingsActivity.this, "Not device found. Please bind device first.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        llUnbindDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no bound device, unbind and clear do nothing and show no message, unlike
                // the alias and time zone rows, which show a toast.
                if (!UserData.getInstance().getMac().equals("")){
                    showUnbindDialog();
                }
            }
        });

        llEmptyDeviceData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UserData.getInstance().getMac().equals("")){
                    showEmptyDialog();
                }
            }
        });

        llSettingAliases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mUserData.getMac().length() > 0) {
                    showSettingAliasesWindow();
                } else {
                    Toast.makeText(CloudSettingsActivity.this, "Not device found. Please bind device first.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        llSetTimeZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mUserData.getMac().length() > 0) {
                    Intent intent=new Intent(CloudSettingsActivity.this,TimeZoneChooseActivity.class);
                    startActivityForResult(intent,Constant.SELECT_TIME_ZONE);
                } else {
                    Toast.makeText(CloudSettingsActivity.this, "Not device found. Please bind device first.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The first time zone fetch starts only at the end of initView, after tvTimeZoneName is
        // bound, so the handler's label update has a view to write to.
        mHandler.sendEmptyMessage(GET_TIME_ZONE);
    }

    /**
     * float转换
     */
    private float convertToFloat(String floatString, float defaultFloat) {
        // TextUtils.isEmpty treats null and "" alike, so both return the default. A parse failure
        // also returns the default instead of throwing.
        if(TextUtils.isEmpty(floatString)){
            return defaultFloat;
        }

        try {
            return Float.parseFloat(floatString);
        } catch (Exception e) {
            return defaultFloat;
        }
    }

    /**
     * 同步时间
     *
     * @param userId
     * @param mac
     * @param token
     */

    private void syncTime(String userId, String mac, String token) {
        // Posts userId, token and mac as a JSON object. A success code means the server accepted
        // the command. It does not mean the device has synced, which isCommand confirms later.
        String url = "http://203.0.113.1:10001/RXapi/syncTime";
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("token", token);
        paramsMap.put("userId", userId);
        paramsMap.put("mac", mac);
        String json = new Gson().toJson(paramsMap);
        MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");
        OkHttpUtils.postString()
                .url(url)
                .mediaType(MEDIA_TYPE_JSON)
                .content(json)
                .build()
                .execute(new ResultCallback<SetTimeZoneModel>() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(CloudSettingsActivity.this,"Time synchronization failed",Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onResponse(SetTimeZoneModel response, int id) {
                        // On success the response data is the command id to poll. Any other code
                        // shows the failure toast immediately, and no polling starts.
                        if (response.getCode() == Constant.OPERATE_SUCCESS) {
                            commandId = response.getData();
                            mHandler.sendEmptyMessage(MSG_COMMAND);
                        }else {
                            Toast.makeText(CloudSettingsActivity.this,"Time synchronization failed",Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs only when TimeZoneChooseActivity returns RESULT_OK for this request. Device info is
        // then fetched again so the label shows the zone just chosen.
        if (resultCode == RESULT_OK && requestCode == Constant.SELECT_TIME_ZONE) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Api.get_device_info(CloudSettingsActivity.this, mUserData.getUserId(), mUserData.getMac(), mUserData.getToken(),cloudCallback);
                }
            }).start();
        }
    }

    /**
     * 设置设备别名
     */
    private void showSettingAliasesWindow() {
        //加载窗口布局
        final View view = LayoutInflater.from(this)
                .inflate(R.layout.setting_aliases_popwindow_item, null);
        // The fourth argument makes the popup focusable, so the alias EditText can take keyboard
        // input and Back closes the window.
        settingAliasesWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        //设置动画
        settingAliasesWindow.setAnimationStyle(R.style.AlphaAnimation);
        settingAliasesWindow.setTouchable(true);
        settingAliasesWindow.setOutsideTouchable(true);
        //透明背景
        settingAliasesWindow.setBackgroundDrawable(new ColorDrawable(0x66000000));
        settingAliasesWindow.update();

        final EditText name = view.findViewById(R.id.et_changeUserName);
        TextView confirm = view.findViewById(R.id.tv_confirm);
        TextView cancel = view.findViewById(R.id.tv_cancel);
        //确定
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty names are rejected locally and never reach the server.
                if (name.getText().toString().length() > 0) {
                    setAlias(mUserData.getUserId(), mUserData.getToken(), mUserData.getMac(), name.getText().toString());
                } else {
                    Toast.makeText(CloudSettingsActivity.this, "Alias Can Not Be Empty.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //取消
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (settingAliasesWindow != null) {
                    settingAliasesWindow.dismiss();
                    settingAliasesWindow = null;
                }
            }
        });
        // Dismissing and nulling settingAliasesWindow on cancel or success lets each open build a
        // new window with an empty field.
        settingAliasesWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    private void setAlias(String userId, String token, String mac, final String alias) {
        // Posts userId, token, mac and the new alias as JSON. The popup stays open on failure, and
        // the server's message is shown so the user can retry.
        String url = "http://203.0.113.1:10001/App/SetAlias";
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("userId", userId);
        paramsMap.put("token", token);
        paramsMap.put("mac", mac);
        paramsMap.put("alias", alias);
        String json = new Gson().toJson(paramsMap);
        MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");
        OkHttpUtils.postString()
                .url(url)
                .mediaType(MEDIA_TYPE_JSON)
                .content(json)
                .build()
                .execute(new ResultCallback<GetAliasModel>() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("GetAliasModel","onError------"+e);
                    }
                    @Override
                    public void onResponse(GetAliasModel response, int id) {
                        Log.d("GetAliasModel","onResponse------>"+response.getCode());

                        if (response.getCode() == Constant.OPERATE_SUCCESS) {
                            if (settingAliasesWindow != null) {
                                settingAliasesWindow.dismiss();
                                settingAliasesWindow = null;
                            }
                            Toast.makeText(CloudSettingsActivity.this, "Setting Alias Successfully", Toast.LENGTH_SHORT).show();

                            // Only when launched from "CloudActivity" does success return the
                            // alias as the "setting" extra and close this screen. Otherwise the
                            // user stays here.
                            if (whichActivity.equals("CloudActivity")) {
                                Intent intent = new Intent();
                                intent.putExtra("setting",alias);
                                setResult(RESULT_OK,intent);
                                finish();
                            }
                        } else {
                            Toast.makeText(CloudSettingsActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                    }
                });
    }

    @Override
    public void serverResponseHandler(int MessageType, final JSONObject jsonObject){
        super.serverResponseHandler(MessageType,jsonObject);
        // Each relayed message type becomes msg.what, so mHandler shows the matching dialog or
        // toast. Types without a case are ignored.
        mHandler.sendEmptyMessage(MessageType);
    }

    /**
     * Fills mUserData from stored data. This supplies the userId, mac and token that every request
     * on this screen sends.
     */
    protected void initData() {
        mUserData = UserData.getInstance();
        mUserData.restoreInfo(this);

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Both buttons simply close the dialog. It only reports that no newer firmware exists.
     */
    public void  initNoUpgradeDialog(){
        new CustomDialog.Builder(this)
                .setTitle("Reminder")
                .setMessage("This is Latest Version")
                .setConfrimButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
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

    public void  initUpgradeDialog(){
        new CustomDialog.Builder(this)
                .setTitle("Reminder")
                .setMessage("New version found. Would you like to upgrade?")
                .setConfrimButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts the upgrade request on a background thread. The "Device
                        // Upgrading..." toast appears at once, without waiting for the server.
                        dialog.dismiss();
                        //start OTA upgrade thread
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                Api.start_upgrade(CloudSettingsActivity.this, mUserData.getUserId(), mUserData.getMac(), mUserData.getToken(),new MyHttpCallback() {
                                    @Override
                                    public void OnSuccess(JSONObject responseObj) {

                                        // Of the possible responses, only DEVICE_OFFLINE is acted
                                        // on. It goes to mHandler, which shows the offline toast
                                        // on the UI thread.
                                        int code = responseObj.optInt("code");
                                        if (code == Constant.DEVICE_OFFLINE) {
                                            mHandler.sendEmptyMessage(code);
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
                        Toast.makeText(CloudSettingsActivity.this, "Device Upgrading...", Toast.LENGTH_LONG).show();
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
     * Waits for the device to complete the sync command whose id syncTime returned. The indicator
     * is shown here, and the result is reported back on the UI thread.
     */
    private void isCommand(final String id) {
        avLoadingIndicatorView.show();
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Up to 4 passes. Each sleeps 2000 ms, then asks whether the command exists, so
                // the loop sleeps at most 4 × 2 s = 8 s. The callback sets bSuccess, and the check
                // at the top of the next pass ends the loop early.
                for (int i=0; i<4; i++) {
                    if (bSuccess) {
                        break;
                    }

                    try {
                        Thread.sleep(1000 * 2);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }

                    Api.get_exist_command(CloudSettingsActivity.this, id, new MyHttpCallback() {
                        @Override
                        public void OnSuccess(JSONObject responseObj) {
                            Log.i(BaseActivity.TAG, "ExistCmd: " + responseObj);
                            int code  = responseObj.optInt("code");
                            if (code == Constant.OPERATE_SUCCESS) {
                                bSuccess = true;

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

                // The outcome is judged only after the loop. Resetting bSuccess here keeps a later
                // sync from being reported as succeeded before its own poll answers.
                if (bSuccess) {
                    bSuccess = false;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            avLoadingIndicatorView.hide();
                            Toast.makeText(CloudSettingsActivity.this, "Time synchronization succeeded", Toast.LENGTH_LONG).show();
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            avLoadingIndicatorView.hide();
                            Toast.makeText(CloudSettingsActivity.this, "Time synchronization failed", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    public void setDeviceLocalDialog() {
        new CustomDialog.Builder(this)
                .setTitle("Reminder")
                .setMessage("Would you like to set Device to Local Mode? In local mode, you should do WIFI config to make device online.")
                .setConfrimButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        //start set local mode thread
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // A null callback means the local-mode request's result is never
                                // observed, and this screen gives no feedback.
                                Api.set_local_mode(CloudSettingsActivity.this, mUserData.getUserId(), mUserData.getMac(), mUserData.getToken(), null);
                            }
                        }).start();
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

    public void showUnbindDialog() {
        new CustomDialog.Builder(this)
                .setTitle("Reminder")
                .setMessage("Are you sure you want to unbind this device?")
                .setConfrimButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request is asynchronous, so the dialog closes before the server
                        // answers. The outcome arrives later as a toast.
                        unbindDevice(UserData.getInstance().getUserId(), UserData.getInstance().getMac(), UserData.getInstance().getToken());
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

    public void showEmptyDialog() {
        new CustomDialog.Builder(this)
                .setTitle("Reminder")
                .setMessage("Are you sure you want to empty this device data?")
                .setConfrimButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        emptyDeviceData(UserData.getInstance().getUserId(), UserData.getInstance().getMac(), UserData.getInstance().getToken());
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
     * 取消绑定
     * @param userId
     * @param mac
     * @param token
     */
    private void unbindDevice(String userId, String mac, String token) {
        // Posts userId, mac and token as JSON to remove the device binding. Errors are only
        // logged, with no toast.
        String url = "http://203.0.113.1:10001/App/DelBindingDevice";
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("userId", userId);
        paramsMap.put("mac", mac);
        paramsMap.put("token", token);
        String json = new Gson().toJson(paramsMap);
        MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");
        OkHttpUtils.postString()
                .url(url)
                .mediaType(MEDIA_TYPE_JSON)
                .content(json)
                .build()
                .execute(new ResultCallback<UnbindDeviceModel>() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("UnbindDeviceModel","onError------"+e.getMessage());
                    }

                    @Override
                    public void onResponse(UnbindDeviceModel response, int id) {
                        Log.d("UnbindDeviceModel","onResponse------>"+response.getCode());
                        if (response.getCode() == Constant.OPERATE_SUCCESS) {
                            Toast.makeText(CloudSettingsActivity.this, "Unbind Successful", Toast.LENGTH_SHORT).show();

                            // When launched from "CloudActivity", success returns "unbind" as the
                            // "setting" extra so the caller can react, then closes.
                            if (whichActivity.equals("CloudActivity")) {
                                Intent intent = new Intent();
                                intent.putExtra("setting","unbind");
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        } else {
                            Toast.makeText(CloudSettingsActivity.this, "Unbind Failure", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                    }
                });
    }

    private void emptyDeviceData(String userId, String mac, String token) {
        // Same request shape as unbindDevice, sent to the reset endpoint to clear the device's
        // stored data.
        String url = "http://203.0.113.1:10001/App/reset";
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("userId", userId);
        paramsMap.put("mac", mac);
        paramsMap.put("token", token);
        String json = new Gson().toJson(paramsMap);
        MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");
        OkHttpUtils.postString()
                .url(url)
                .mediaType(MEDIA_TYPE_JSON)
                .content(json)
                .build()
                .execute(new ResultCallback<EmptyDeviceDataModel>() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("EmptyDeviceDataModel","onError------"+e.getMessage());

                    }

                    @Override
                    public void onResponse(EmptyDeviceDataModel response, int id) {
                        Log.d("EmptyDeviceDataModel","onResponse------>"+response.getCode());
                        if (response.getCode() == Constant.OPERATE_SUCCESS) {
                            Toast.makeText(CloudSettingsActivity.this, "Empty Device Data Successful", Toast.LENGTH_SHORT).show();
                            // When launched from "CloudActivity", success returns "emptyData" as
                            // the "setting" extra and closes this screen.
                            if (whichActivity.equals("CloudActivity")) {
                                Intent intent = new Intent();
                                intent.putExtra("setting","emptyData");
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        } else {
                            Toast.makeText(CloudSettingsActivity.this, "Empty Device Data Failure", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                    }
                });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


}
