/*
 * Shows and edits a solar charger's battery and timer settings. On create it loads the saved user
 * and requests the device settings on a worker thread; serverResponseHandler copies the reply into
 * fields and posts MSG_GET_DATA so mHandler fills the views. The radio groups, the timer switch
 * and the T1/T2 time pickers then update those same fields as the user edits. Saving posts
 * MSG_NEW_VERSION, whose handler checks the voltages with isCorrectRange; if they pass,
 * startSettingRange sends every field to the server, polls for the command result and reports by
 * toast. The UI thread, the handler and worker threads all share these fields, so a save sends
 * whatever they hold at that moment.
 */
package com.evsaza.solar.solarcharger.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evsaza.solar.solarcharger.R;
import com.evsaza.solar.solarcharger.SolarChargerApplication;
import com.evsaza.solar.solarcharger.base.BaseActivity;
import com.evsaza.solar.solarcharger.common.UserData;
import com.evsaza.solar.solarcharger.config.Constant;
import com.evsaza.solar.solarcharger.model.RealTimeData;
import com.evsaza.solar.solarcharger.network.MyHttpCallback;
import com.evsaza.solar.solarcharger.protocol.Api;
import com.evsaza.solar.solarcharger.utils.MoneyValueFilter;
import com.evsaza.solar.solarcharger.utils.Tools;
import com.evsaza.solar.solarcharger.view.timePicker.OnDateSetListener;
import com.evsaza.solar.solarcharger.view.timePicker.TimePickerDialog;
import com.evsaza.solar.solarcharger.view.timePicker.Type;

import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SystemSettingActivity extends BaseActivity implements OnDateSetListener {
    private static final String TAG = SystemSettingActivity.class.getSimpleName();

    // battery type
    private static final int LA_BATTERY = 1;
    /**
     * Battery type codes as read from the server's "baType" field and sent back as mBatype; any
     * other value leaves no battery radio checked.
     */
    private static final int L_BATTERY = 2;
    private static final int HLA_BATTERY = 3;

    // timer type
    private static final int LO_TIMER = 1;
    /**
     * Timer type codes as read from "timingType"; 0 means the timer is off, which is how bTimer is
     * derived and what switching the timer off writes back.
     */
    private static final int LD_TIMER = 2;
    private static final int TO_TIMER = 3;

    /**
     * What mHandler does for each of these message codes is set in its switch; MSG_NEW_VERSION is
     * the one the save button posts.
     */
    private static final int MSG_OLD_VERSION = 10;
    private static final int MSG_NEW_VERSION = 11;

    private static final int MSG_GET_DATA = 1; // get data

    /**
     * Values for mTimeSet, telling onDateSet whether the picker that just closed chose the start
     * (T1) or the end (T2) time.
     */
    private static final int PHASE_T1 = 1; // T1
    private static final int PHASE_T2 = 2; // T2

    /**
     * Numeric firmware version from getRealVersion; values of 26 and above switch SCP030 devices
     * to the 12.5 V per gear limits.
     */
    private int mVersion = 0;
    private String model;
    private int mBatype;
    /**
     * Battery gear: multiplies every per-gear voltage limit and indexes the rows of LVP_RANGE and
     * OVR_RANGE, so checkRange expects it in 1..4.
     */
    private int mBatv;
    private double lvp;
    private double ovr;
    /**
     * Upper limit for low voltage protection, set when MSG_GET_DATA is handled and read later by
     * isCorrectRange.
     */
    private double lvpMax;
    private int mTimerType;
    /**
     * Raw "T1,T2" strings for the LO, LD and TO timers as the server sent them; split when
     * MSG_GET_DATA is handled.
     */
    private String slo;
    private String sld;
    private String sto;
    private boolean bTimer;

    /**
     * View id of the radio button last checked, by code or by the user; the change listeners
     * compare against it to ignore a check that changes nothing.
     */
    private int rg_bt_id = 0; // checked battery type
    private int rg_timer_id = 0; // checked timer type
    /**
     * Start and end times per timer type; filled from the server reply or from the pickers in
     * onDateSet, and all six are sent on save.
     */
    private String lo_start = "";
    private String lo_end = "";
    private String ld_start = "";
    private String ld_end = "";
    private String to_start = "";
    private String to_end = "";

    private TextView tv_bv; // Battery Voltage

    //组件
    private RadioGroup rg_bt; // Battery type
    private RadioGroup rg_timer;
    private AutoCompleteTextView et_lvp; // 1 digit
    private AutoCompleteTextView et_ovr;
    private ImageView iv_timer;

    private RadioButton rbl;
    private RadioButton rbla;
    private RadioButton rbhla;
    private RadioButton rblo; // LO timer
    private RadioButton rbld; // LD timer
    private RadioButton rbto; // TO timer

    /**
     * Posts MSG_NEW_VERSION instead of validating directly, so the check runs through mHandler
     * like the initial load.
     */
    private Button btn_save; // save setting to server and device

    private UserData mUserData;
    private RealTimeData mRTdata;

    private String STMVersion;
    private float f_stm;
    /**
     * Starts at T1 and is overwritten by each setTimePicker or setTimePickerOther call with its
     * mtype argument.
     */
    private int mTimeSet = PHASE_T1; // phase T1/T2

    /**
     * Row n holds the {min, max} volts for gear n: 10n to 11.5n for protection and 12n to 13n for
     * recovery; row 0 is all zeros.
     */
    private static final double[][] LVP_RANGE = {{0, 0}, {10, 11.5}, {20, 23}, {30, 34.5}, {40, 46}};
    private static final double[][] OVR_RANGE = {{0, 0}, {12, 13}, {24, 26}, {36, 39}, {48, 52}};

    /**
     * Shared between the polling thread and the get_exist_command callback; set when the command
     * is found and reset after a success toast so the next save starts false.
     */
    boolean bSuccess = false;
    /**
     * Holds the T1 text between the two picker dialogs; the timer's start field is written only
     * once T2 is chosen.
     */
    private String t1_tmp = "";

    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs there and can touch the views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_OLD_VERSION:
                    // Validates with the fixed LVP_RANGE and OVR_RANGE tables instead of the
                    // per-model limits that MSG_NEW_VERSION uses.
                    startSettingRange(checkRange());
                    break;
                case MSG_GET_DATA:
                    // Worked example: gear 2 gives 12.0 × 2 = 24.0, shown as "24.0V"; an SCP030 at
                    // version 26 or above gets 12.5 × 2 = 25.0 instead.
                    lvpMax = 12.0f * mBatv;
                    // model is the optString result from the reply, so it is "" rather than null
                    // when the field is missing.
                    if (model.equals("SCP030")) { //适用于SCP030设备
                        if (mVersion >= 26) {
                            lvpMax = 12.5 * mBatv;
                        } else {
                            lvpMax = 12.0f * mBatv;
                        }
                    }
                    tv_bv.setText(lvpMax + "V");
                    et_lvp.setText(String.valueOf(lvp));
                    et_ovr.setText(String.valueOf(ovr));

                    // The switch icon and the visibility of the timer choices both follow bTimer,
                    // matching what the switch's click listener does later.
                    iv_timer.setImageResource(bTimer ? R.mipmap.icon_switch_on : R.mipmap.icon_switch_off);
                    rg_timer.setVisibility(bTimer ? View.VISIBLE : View.GONE);

                    // Example: "06:00,18:00" gives T1 "06:00" and T2 "18:00". A missing field
                    // comes back from optString as "", which splits into one part, so the label
                    // and fields keep their defaults.
                    String[] loArr = slo.split(",");
                    if (loArr.length == 2) {
                        rblo.setText("LO\nT1: " + loArr[0] + "\t\t\t\t\tT2: " + loArr[1]);
                        lo_start = loArr[0];
                        lo_end = loArr[1];
                    }

                    String[] ldArr = sld.split(",");
                    if (ldArr.length == 2) {
                        rbld.setText("LD\nT1: " + ldArr[0] + "\t\tT2: " + ldArr[1]);
                        ld_start = ldArr[0];
                        ld_end = ldArr[1];
                    }

                    String[] toArr = sto.split(",");
                    if (toArr.length == 2) {
                        rbto.setText("TO\nT1: " + toArr[0] + "\t\tT2: " + toArr[1]);
                        to_start = toArr[0];
                        to_end = toArr[1];
                    }

                    // Any gear above 1 hides the L battery choice, so only gear 1 offers it.
                    if (mBatv > 1) {
                        rbl.setVisibility(View.GONE);
                    }

                    // rg_bt_id is set before setChecked so the group's change listener, which
                    // setChecked triggers, sees the same id and leaves mBatype alone.
                    switch (mBatype) {
                        case LA_BATTERY:
                            rg_bt_id = rbla.getId();
                            rbla.setChecked(true);
                            break;
                        case L_BATTERY:
                            rg_bt_id = rbl.getId();
                            rbl.setChecked(true);
                            break;
                        case HLA_BATTERY:
                            rg_bt_id = rbhla.getId();
                            rbhla.setChecked(true);
                            break;
                    }

                    // Same ordering as above: setting rg_timer_id first keeps the timer listener
                    // from opening a time picker while the screen is being filled.
                    switch (mTimerType) {
                        case LO_TIMER:
                            rg_timer_id = rblo.getId();
                            rblo.setChecked(true);
                            break;
                        case LD_TIMER:
                            rg_timer_id = rbld.getId();
                            rbld.setChecked(true);
                            break;
                        case TO_TIMER:
                            rg_timer_id = rbto.getId();
                            rbto.setChecked(true);
                            break;
                    }
                    break;
                case MSG_NEW_VERSION:
                    startSettingRange(isCorrectRange(SystemSettingActivity.this));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * On success, copies the "data" object into fields, then posts MSG_GET_DATA so the views are
     * updated from mHandler rather than from this call.
     */
    @Override
    public void serverResponseHandler(int code, JSONObject joData) {
        super.serverResponseHandler(code, joData);

        if (code == Constant.OPERATE_SUCCESS) {
            JSONObject data = joData.optJSONObject("data");
            mBatype = data.optInt("baType");
            mBatv = data.optInt("baGear");
            // optDouble yields NaN for a missing key, and NaN is what the voltage boxes would then
            // show.
            lvp = data.optDouble("uvp");
            ovr = data.optDouble("uvprv");
            mTimerType = data.optInt("timingType");
            slo = data.optString("lo");
            sld = data.optString("ld");
            sto = data.optString("to");
            model = data.optString("model");
            // Example with a made-up string: "XYZ2.6" loses its first three characters, leaving
            // "2.6", which becomes 26.
            mVersion = getRealVersion(data.optString("firmwareversion"));

            // The timer counts as on for any non-zero timing type.
            bTimer = mTimerType != 0;

            mHandler.sendEmptyMessage(MSG_GET_DATA);
        }
    }

    /**
     * Drops the first three characters before extracting digits, so the string must be at least
     * three characters long.
     */
    private int getRealVersion(String version) {
        String tempStr = version.substring(3, version.length());
        return convert2VersionCode(tempStr);
    }

    /**
     * Strips every non-digit and parses the rest, so "1.2.6" becomes 126. Null or empty input
     * returns 0, and so does input with no digits or too many to fit an int, because parseInt
     * throws and the catch leaves 0.
     */
    private int convert2VersionCode(String version) {
        int versionCode = 0;
        if (version != null && !version.isEmpty()) {
            Pattern r = Pattern.compile("[^0-9]");
            try {
                String tempStr = r.matcher(version).replaceAll("").trim();
                versionCode = Integer.parseInt(tempStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return versionCode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_system_setting);

        Intent intent = getIntent();
        if (intent != null) {
            mRTdata = (RealTimeData) intent.getSerializableExtra("RealTimeData");

            // When the application holds no STM version, onCreate returns here, skipping initView,
            // initUserData and the settings request.
            STMVersion = SolarChargerApplication.getInstance().getStm_version();
            if (STMVersion == null) {
                return;
            }
            // Parses the STM version after its first three characters, falling back to 0 when that
            // part isn't a float.
            f_stm = convertToFloat(STMVersion.substring(3), 0);
        }

        // Views must be bound before the request starts, because its reply ends in MSG_GET_DATA,
        // which writes to them.
        initView();
        initUserData();

        // The settings request runs on a new thread with the stored user id, MAC and token; the
        // reply is delivered through baseCallback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Api.get_device_setting(SystemSettingActivity.this,
                        mUserData.getUserId(), mUserData.getMac(),
                        mUserData.getToken(), baseCallback);
            }
        }).start();

    }

    /**
     * Returns defaultValue for null or empty text and for anything Float.parseFloat rejects.
     */
    private float convertToFloat(String str, float defaultValue) {

        if (TextUtils.isEmpty(str))
            return defaultValue;

        try {
            return Float.parseFloat(str);
        } catch (Exception e) {
            // fall back to the default value
        }
        return defaultValue;
    }


    public void initUserData() {
        mUserData = UserData.getInstance();
        // Reloads the saved user info into the shared UserData, whose id, MAC and token every
        // request uses.
        mUserData.restoreInfo(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending mHandler messages so none reaches the views after the activity is
        // gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void initView() {
        super.initView();

        tv_bv = findViewById(R.id.tv_bv);
        rg_bt = findViewById(R.id.rg_bt);
        rbl = findViewById(R.id.rbl);
        rbla = findViewById(R.id.rbla);
        rbhla = findViewById(R.id.hrbl);
        et_lvp = findViewById(R.id.et_lvp);
        et_ovr = findViewById(R.id.et_ovr);
        rg_timer = findViewById(R.id.rg_timer);
        rblo = findViewById(R.id.rblo);
        rbld = findViewById(R.id.rbld);
        rbto = findViewById(R.id.rbto);
        iv_timer = findViewById(R.id.iv_switch);
        btn_save = findViewById(R.id.btn_save);

        // Both voltage boxes accept at most one decimal digit.
        et_lvp.setFilters(new InputFilter[]{new MoneyValueFilter().setDigits(1)});
        et_ovr.setFilters(new InputFilter[]{new MoneyValueFilter().setDigits(1)});

        //电池类型Battery type
        rg_bt.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                Log.i(TAG, "Battery type:" + i);
                // Only a real change of checked button updates mBatype; a check that repeats
                // rg_bt_id, such as the one made while loading, is only logged.
                if (i == rg_bt_id) {
                    Log.i(TAG, "Battery type not change");
                } else {
                    rg_bt_id = i;
                    switch (rg_bt_id) {
                        case R.id.rbla:
                            mBatype = LA_BATTERY;
                            break;
                        case R.id.rbl:
                            mBatype = L_BATTERY;
                            break;
                        case R.id.hrbl:
                            mBatype = HLA_BATTERY;
                            break;
                    }
                }
            }
        });

        //打开/关闭定时器
        iv_timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turning the timer off also sets mTimerType to 0; turning it on leaves the type
                // unchanged until a timer choice is tapped.
                bTimer = !bTimer;
                if (!bTimer) {
                    mTimerType = 0;
                }
                iv_timer.setImageResource(bTimer ? R.mipmap.icon_switch_on : R.mipmap.icon_switch_off);
                rg_timer.setVisibility(bTimer ? View.VISIBLE : View.GONE);
            }
        });
        // Tapping a choice that is already checked fires no group change, so these click listeners
        // are what reopen the picker; when both fire for one tap, the 200 ms check in the picker
        // methods makes the second call return early.
        rblo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTimerType = LO_TIMER;
                // LO uses the OTHER picker type, while LD and TO use an hours-and-minutes picker.
                setTimePickerOther(1);
            }
        });
        rbld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTimerType = LD_TIMER;
                setTimePicker(1);
            }
        });
        rbto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTimerType = TO_TIMER;
                setTimePicker(1);
            }
        });
        //定时器Timer
        rg_timer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                Log.i(TAG, "timer:" + i);
                // A check matching rg_timer_id is ignored, so loading the saved timer type opens
                // no picker.
                if (i == rg_timer_id) {
                    Log.i(TAG, "Timer not change");
                } else {
                    rg_timer_id = i;
                    switch (rg_timer_id) {
                        case R.id.rblo:
                            mTimerType = LO_TIMER;
                            setTimePickerOther(1);
                            break;
                        case R.id.rbld:
                            mTimerType = LD_TIMER;
                            setTimePicker(1);
                            break;
                        case R.id.rbto:
                            mTimerType = TO_TIMER;
                            setTimePicker(1);
                            break;
                    }
                }
            }
        });

        //发送指令到设备上
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts MSG_NEW_VERSION, which runs isCorrectRange and, if it passes,
                // startSettingRange.
                mHandler.sendEmptyMessage(MSG_NEW_VERSION);
            }
        });

    }


    /**
     * Sends the settings only when validation passed. The request runs on a worker thread, and
     * every view change inside the callbacks goes back to the UI thread.
     */
    private void startSettingRange(boolean isCorrectRange) {
        // With false nothing is sent; the check has already shown its own toast.
        if (isCorrectRange) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Sends the current field values; any field the user hasn't edited carries
                    // what the server reply set.
                    Api.set_device_setting(SystemSettingActivity.this,
                            mUserData.getUserId(), mUserData.getMac(),
                            mUserData.getToken(), mBatype, mBatv,
                            mTimerType, lvp, ovr, lo_start, lo_end,
                            ld_start, ld_end, to_start, to_end,
                            new MyHttpCallback() {
                                @Override
                                public void OnBefore() {
                                    // The callback may run off the UI thread, so the progress
                                    // dialog is shown through runOnUiThread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showProgressbarDialog(false);
                                        }
                                    });
                                }

                                @Override
                                public void OnSuccess(JSONObject resp) {
                                    Log.i(TAG, "Setting: " + resp);
                                    int code = resp.optInt("code");
                                    // -12 is the offline code, reported separately from other
                                    // failures.
                                    if (code == -12) { // Device Offline
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dissMissProgressbarDialog();
                                                Toast.makeText(SystemSettingActivity.this, "Sorry, Device Offline. Please try later.", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    } else if (code == Constant.OPERATE_SUCCESS) {
                                        // The "data" field of a successful reply is the id used to
                                        // poll for the command's result.
                                        final String id = resp.optString("data");
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Up to four attempts, each waiting 2 s before
                                                // asking again, so about 8 s at most; the loop stops
                                                // early once bSuccess has been set.
                                                for (int i = 0; i < 4; i++) {
                                                    if (!bSuccess) {
                                                        try {
                                                            Thread.sleep(2000);
                                                        } catch (InterruptedException e) {
                                                            e.printStackTrace();
                                                        }
                                                        Api.get_exist_command(SystemSettingActivity.this, id, new MyHttpCallback() {
                                                            @Override
                                                            public void OnFailure() {

                                                            }

                                                            @Override
                                                            public void OnSuccess(JSONObject joData) {
                                                                Log.i(TAG, "ExistCmd: " + joData);
                                                                int code = joData.optInt("code");
                                                                // Only a success code marks the command as done;
                                                                // failures and other codes let the loop try again.
                                                                if (code == Constant.OPERATE_SUCCESS) {
                                                                    bSuccess = true;
                                                                }
                                                            }

                                                            @Override
                                                            public void OnBefore() {

                                                            }

                                                            @Override
                                                            public void OnAfter() {

                                                            }
                                                        });
                                                    } else {
                                                        break;
                                                    }
                                                }

                                                // Reading bSuccess here decides which toast is
                                                // shown; it is reset to false so the shared flag
                                                // doesn't carry over to the next save.
                                                if (bSuccess) {
                                                    bSuccess = false;
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            dissMissProgressbarDialog();
                                                            Toast.makeText(SystemSettingActivity.this, "Device Config Success!", Toast.LENGTH_LONG).show();
                                                        }
                                                    });
                                                } else {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            dissMissProgressbarDialog();
                                                            Toast.makeText(SystemSettingActivity.this, "Sorry, Device Config Failed!", Toast.LENGTH_LONG).show();
                                                        }
                                                    });
                                                }
                                            }
                                        }).start();
                                    } else {
                                        // Any code other than success or offline is reported as a
                                        // failed configuration.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dissMissProgressbarDialog();
                                                Toast.makeText(SystemSettingActivity.this, "Sorry, Device Config Failed!", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void OnFailure() {
                                    // Network failure goes to the base activity's handler: the
                                    // dismiss message is sent first, then the network-error
                                    // message.
                                    baseHandler.sendEmptyMessage(MSG_DISMISS_PROGRESSBAR);
                                    baseHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
                                }

                                @Override
                                public void OnAfter() {

                                }
                            });
                }
            }).start();
        }
    }


    /**
     * Validates against LVP_RANGE and OVR_RANGE for the current gear. Example: gear 2 allows
     * protection from 20 to 23 V and recovery from 24 to 26 V. It returns false after a toast on
     * the first failing check.
     */
    public boolean checkRange() {
        if (et_lvp.getText().toString().length() == 0 || et_ovr.getText().toString().length() == 0) {
            Toast.makeText(SystemSettingActivity.this, "Please Input Voltage.", Toast.LENGTH_LONG).show();
            return false;
        }

        // Parsed values are stored in lvp and ovr even when a later range check fails.
        lvp = Double.valueOf(et_lvp.getText().toString());
        ovr = Double.valueOf(et_ovr.getText().toString());

        if (lvp < LVP_RANGE[mBatv][0] || lvp > LVP_RANGE[mBatv][1]) {
            Toast.makeText(this, "Low Voltage Protection Range " + LVP_RANGE[mBatv][0] + " - " + LVP_RANGE[mBatv][1], Toast.LENGTH_LONG).show();
            return false;
        }

        if (ovr < OVR_RANGE[mBatv][0] || ovr > OVR_RANGE[mBatv][1]) {
            Toast.makeText(this, "Over Voltage Recovery Range " + OVR_RANGE[mBatv][0] + " - " + OVR_RANGE[mBatv][1], Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }


    /**
     * Time of the last picker opening; calls within 200 ms of it return early in both picker
     * methods.
     */
    private long pressTime = 0;

    /**
     * 对话框-时间选择
     */
    public void setTimePicker(int mtype) {

        // Rejects a second call within 200 ms, such as the click and check-change listeners firing
        // for the same tap.
        if (System.currentTimeMillis() - pressTime < 200) {
            return;
        }
        pressTime = System.currentTimeMillis();

        mTimeSet = mtype;

        String hm;
        // Stays 0 for LO, or when the stored time is empty or not in "HH:mm" form, because the
        // parse exception is caught.
        long millseconds = 0;
        // Parses only hours and minutes, so the result is that time of day on the formatter's base
        // date in the default time zone.
        SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
        try {
            if (mTimerType == TO_TIMER) {
                hm = mtype == 1 ? to_start : to_end;
                millseconds = sf.parse(hm).getTime();
            } else if (mTimerType == LD_TIMER) {
                hm = mtype == 1 ? ld_start : ld_end;
                millseconds = sf.parse(hm).getTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // LD times are limited to hour values up to 11, while the others allow up to 23.
        TimePickerDialog timePickerDialog = new TimePickerDialog.Builder()
                .setType(Type.HOURS_MINS)
                .setCallBack(this)
                .setHourText("")
                .setMinuteText("")
                .setCurrentMillseconds(millseconds)
                .setMaxValue(mTimerType == LD_TIMER ? 11 : 23)
                .setTitleStringId(mtype == 1 ? "T1" : "T2")
                .build();
        timePickerDialog.show(getSupportFragmentManager(), "hour_minute");
    }

    /**
     * Opens the OTHER-type picker for LO without seeding it from lo_start or lo_end; it shares the
     * 200 ms check and the mTimeSet update with setTimePicker.
     */
    public void setTimePickerOther(int mtype) {

        if (System.currentTimeMillis() - pressTime < 200) {
            return;
        }
        pressTime = System.currentTimeMillis();

        mTimeSet = mtype;
        TimePickerDialog timePickerDialog = new TimePickerDialog.Builder()
                .setType(Type.OTHER)
                .setCallBack(this)
                .setTitleStringId(mtype == 1 ? "T1" : "T2")
                .build();
        timePickerDialog.show(getSupportFragmentManager(), "other");
    }


    /**
     * T1 T2 设置
     */
    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        String text;

        // The T1 branch only stores its text and opens the T2 picker of the same kind; nothing is
        // written to the timer fields until T2 is chosen.
        if (mTimeSet == PHASE_T1) {
            if (mTimerType == LO_TIMER) {
                // LO keeps only the last three digits of the value the picker returns; for example
                // 1234 becomes "234".
                text = String.valueOf(millseconds % 1000L);
            } else {
                // LD and TO values are turned into text by Tools.longToDate.
                text = Tools.longToDate(millseconds);
            }
            t1_tmp = text;
            if (mTimerType == LO_TIMER) {
                setTimePickerOther(2);
            } else {
                setTimePicker(2);
            }
            Log.i(TAG, "T1: " + text);

        } else {
            if (mTimerType == LO_TIMER) {
                text = String.valueOf(millseconds % 1000L);
            } else {
                text = Tools.longToDate(millseconds);
            }

            Log.i(TAG, "T2: " + text);

            // Pairs the stored T1 with this T2, writes both to the fields for the current timer
            // type and updates that radio button's label.
            switch (mTimerType) {
                case LO_TIMER:
                    lo_start = t1_tmp;
                    lo_end = text;
                    rblo.setText("LO\nT1: " + lo_start + "\t\t\t\t\tT2: " + lo_end);
                    break;
                case LD_TIMER:
                    ld_start = t1_tmp;
                    ld_end = text;
                    rbld.setText("LD\nT1: " + ld_start + "\t\tT2: " + ld_end);
                    break;
                case TO_TIMER:
                    to_start = t1_tmp;
                    to_end = text;
                    rbto.setText("TO\nT1: " + to_start + "\t\tT2: " + to_end);
                    break;
            }

        }
    }

    /**
     * Limits scale with the gear: protection runs from 10 V per gear up to lvpMax, and recovery
     * from 12 V per gear (12.5 for SCP030 at version 26 or above) to 13 V per gear. Example: gear
     * 2 on an older device allows protection from 20.0 to 24.0 and recovery from 24.0 to 26.0.
     */
    private boolean isCorrectRange(Context context) {
        if (et_lvp.getText().toString().length() == 0 || et_ovr.getText().toString().length() == 0) {
            Toast.makeText(SystemSettingActivity.this, "Please Input Voltage.", Toast.LENGTH_LONG).show();
            return false;
        }

        // A parse failure is caught, so lvp and ovr keep their earlier values and are checked as
        // they stand.
        try {
            lvp = Double.valueOf(et_lvp.getText().toString());
            ovr = Double.valueOf(et_ovr.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // lvpMax comes from the MSG_GET_DATA step, so this check expects the settings reply to
        // have been handled first.
        double lvpMin = 10.0 * mBatv;
        if (lvp < lvpMin || lvp > lvpMax) {
            // %1$s prints the doubles as Java text, giving for example "Low Voltage Protection
            // Range 20.0 ~ 24.0".
            Toast.makeText(context, String.format("Low Voltage Protection Range %1$s ~ %2$s",
                    lvpMin, lvpMax), Toast.LENGTH_LONG).show();
            return false;
        }

        // Written with the literal first, so a null model simply takes the else branch.
        if ("SCP030".equals(model)) { //适用于SCP030设备
            if (mVersion >= 26) {
                // Newer SCP030 firmware raises the recovery minimum to 12.5 V per gear; the
                // maximum stays 13 V per gear.
                double ovrMin = 12.5 * mBatv;
                double ovrMax = 13 * mBatv;
                if (ovr < ovrMin || ovr > ovrMax) {
                    Toast.makeText(context, String.format("Over Voltage Recovery Range %1$s ~ %2$s", ovrMin, ovrMax), Toast.LENGTH_LONG).show();
                    return false;
                }
            } else {
                double ovrMin = 12.0 * mBatv;
                double ovrMax = 13 * mBatv;
                if (ovr < ovrMin || ovr > ovrMax) {
                    Toast.makeText(context, String.format("Over Voltage Recovery Range %1$s ~ %2$s", ovrMin, ovrMax), Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        } else {
            // All other models use the same limits as older SCP030 firmware.
            double ovrMin = 12.0 * mBatv;
            double ovrMax = 13 * mBatv;
            if (ovr < ovrMin || ovr > ovrMax) {
                Toast.makeText(context, String.format("Over Voltage Recovery Range %1$s ~ %2$s", ovrMin, ovrMax), Toast.LENGTH_LONG).show();
                return false;
            }
        }

        // keep the recovery voltage at least 0.5V above the protection voltage
        if (!(ovr - lvp >= 0.5)) {
            // Example: lvp 23.8 with ovr 24.0 becomes ovr 24.3. The negated test also sends a NaN
            // difference here. The new value is written back to the box and the method still
            // returns true, so the adjusted ovr is what gets sent.
            ovr = lvp + 0.5;
            et_ovr.setText(ovr + "");
        }

        return true;
    }

    /**
     * Builds the message by joining the given voltage text into a fixed sentence and shows it as a
     * long toast.
     */
    private void showToast(Context context, String voltage) {
        Toast.makeText(context, "The overload voltage is at least" + voltage + "V greater than the protection voltage", Toast.LENGTH_LONG).show();
    }
}
