/*
 * Dashboard that shows live readings for the PV input, the battery and the load, each as voltage,
 * current or power, chosen by three buttons per group. Readings are kept in mRTdata and drawn by
 * showPV, showBT and showLoad. The select methods store the chosen Type, highlight its button and
 * redraw that group. Tapping the load icon while connected flips the load state, shows zero, calls
 * loadControl and starts a cool-down during which showLoad keeps zeros instead of device data.
 * initView and initData must both run before any show method, which uses the views and selections
 * they set.
 */
package com.evsaza.solar.solarcharger.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evsaza.solar.solarcharger.R;
import com.evsaza.solar.solarcharger.base.BaseActivity;
import com.evsaza.solar.solarcharger.model.RealTimeData;
import com.evsaza.solar.solarcharger.protocol.Command;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = MainActivity.class.getSimpleName();

    protected String mCityName;
    protected ImageView dot1;
    protected ImageView dot2;
    protected ImageView dot3;
    protected ImageView dot4;
    protected ImageView dot5;
    protected AnimationDrawable dotDrawable1;
    protected AnimationDrawable dotDrawable2;
    protected AnimationDrawable dotDrawable3;
    protected AnimationDrawable dotDrawable4;
    protected AnimationDrawable dotDrawable5;
    protected ImageView pv_circle;
    protected ImageView battery_circle;
    protected ImageView load_circle;
    protected ImageView weather_info;
    protected TextView city_name;
    protected TextView wifi_state;
    protected TextView pv_value;
    protected TextView battery_value;
    protected TextView load_value;
    protected TextView model_name;
    protected Button pv_v;
    protected Button pv_a;
    protected Button pv_w;
    protected Button bt_v;
    protected Button bt_a;
    protected Button bt_w;
    protected Button load_v;
    protected Button load_a;
    protected Button load_w;
    protected ImageView load_state;
    protected Bitmap mWeatherBmp;

    /**
     * Last known load state. It is copied from mRTdata in showLoad outside the cool-down and
     * inverted by a tap on the load icon.
     */
    protected boolean bLoadState = false;
    /**
     * The quantity each group displays. All three start as VOLTAGE in initData and must be set
     * before any show or switch on them runs.
     */
    protected Type pv_sel;
    protected Type bt_sel;
    protected Type load_sel;

    protected RealTimeData mRTdata;
    /**
     * Gates the load toggle: taps on the load icon are ignored while this is false.
     */
    protected boolean bConnected = false;
    /**
     * Stays true for coolTime milliseconds after a load toggle. While it is set, showLoad shows
     * zero rather than device readings, so older data does not overwrite the state the user just
     * tapped.
     */
    protected boolean bCoolTime = false;
    /**
     * Cool-down length in milliseconds: 11000 is 11 seconds.
     */
    protected int coolTime = 11000;

    private static final int MSG_COOL_TIME = 0;
    private static final int MSG_MAX = 1;

    /**
     * Only MSG_COOL_TIME is handled, and it ends the cool-down. It is built with the no-argument
     * constructor, so it runs on the looper of the thread that creates the activity.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_COOL_TIME:
                    bCoolTime = false;
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending cool-down message so it cannot be delivered after the activity is
        // destroyed.
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns true if either coarse or fine location is granted. It only checks and never requests
     * a permission.
     */
    public boolean initPermission() {
        return checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public void initData() {
        // A fresh RealTimeData holds the readings that every show method reads.
        mRTdata = new RealTimeData();
        pv_sel = Type.VOLTAGE;
        bt_sel = Type.VOLTAGE;
        load_sel = Type.VOLTAGE;
    }

    @Override
    public void initView() {
        //dot
        dot1 = findViewById(R.id.dot1);
        dot2 = findViewById(R.id.dot2);
        dot3 = findViewById(R.id.dot3);
        dot4 = findViewById(R.id.dot4);
        dot5 = findViewById(R.id.dot5);
        //circle
        pv_circle = findViewById(R.id.pv_circle);
        battery_circle = findViewById(R.id.battery_circle);
        load_circle = findViewById(R.id.load_circle);
        //weather
        weather_info = findViewById(R.id.weather_info);
        //city name
        city_name = findViewById(R.id.city_name);
        wifi_state = findViewById(R.id.wifi_state);
        pv_value = findViewById(R.id.pv_value);
        battery_value = findViewById(R.id.battery_value);
        load_value = findViewById(R.id.load_value);
        model_name = findViewById(R.id.model_name);
        //pv
        pv_v = findViewById(R.id.pv_v);
        pv_a = findViewById(R.id.pv_a);
        pv_w = findViewById(R.id.pv_w);
        pv_v.setOnClickListener(this);
        pv_a.setOnClickListener(this);
        pv_w.setOnClickListener(this);
        //battery
        bt_v = findViewById(R.id.bt_v);
        bt_a = findViewById(R.id.bt_a);
        bt_w = findViewById(R.id.bt_w);
        bt_v.setOnClickListener(this);
        bt_a.setOnClickListener(this);
        bt_w.setOnClickListener(this);
        //load
        load_v = findViewById(R.id.load_v);
        load_a = findViewById(R.id.load_a);
        load_w = findViewById(R.id.load_w);
        load_v.setOnClickListener(this);
        load_a.setOnClickListener(this);
        load_w.setOnClickListener(this);
        load_state = findViewById(R.id.load_state);
        // Each tap while connected inverts the state and swaps the icon. Turning the load off also
        // sets the stored load voltage and current to 0.0.
        load_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bConnected) {
                    bLoadState = !bLoadState;
                    load_state.setImageResource(bLoadState ? R.mipmap.load_on : R.mipmap.load_off);
                    if (!bLoadState) {
                        mRTdata.setLoad_voltage(0.0f);
                        mRTdata.setLoad_current(0.0f);
                    }
                    // The value is set to zero in the selected unit whether the load was just
                    // turned on or off. The cool-down then keeps it at zero.
                    switch (load_sel) {
                        case VOLTAGE:
                            load_value.setText("0.0V");
                            break;
                        case CURRENT:
                            load_value.setText("0.0A");
                            break;
                        case POWER:
                            load_value.setText("0.0W");
                            break;
                    }
                    loadControl();
                    bCoolTime = true;
                    // Any pending MSG_COOL_TIME is removed first, so rapid taps push the cool-down
                    // end to 11 s after the last tap rather than the first.
                    mainHandler.removeMessages(MSG_COOL_TIME);
                    mainHandler.sendEmptyMessageDelayed(MSG_COOL_TIME, coolTime);
                }
            }
        });
        wifi_state.setText("WIFI");
        // The dots start animating as soon as the views have been looked up.
        startDotAnimation();
    }

    //start
    public void startCircleAnimation() {
        // Three separate Animation objects are loaded so each circle can get its own duration: PV
        // 2000 ms, battery 1200 ms and load 1500 ms.
        Animation pvAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        Animation batAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        Animation loadAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        pvAnim.setDuration(2000);
        pv_circle.startAnimation(pvAnim);
        batAnim.setDuration(1200);
        battery_circle.startAnimation(batAnim);
        loadAnim.setDuration(1500);
        load_circle.startAnimation(loadAnim);
    }

    //stop
    public void stopCircleAnimation() {
        pv_circle.clearAnimation();
        battery_circle.clearAnimation();
        load_circle.clearAnimation();
    }

    /**
     * Each dot gets its own animation resource. The casts require each resource to yield an
     * AnimationDrawable, and the frames run only once start() is called.
     */
    public void startDotAnimation() {
        dot1.setImageResource(R.drawable.dot_animation1);
        dot2.setImageResource(R.drawable.dot_animation2);
        dot3.setImageResource(R.drawable.dot_animation3);
        dot4.setImageResource(R.drawable.dot_animation4);
        dot5.setImageResource(R.drawable.dot_animation5);
        dotDrawable1 = (AnimationDrawable) dot1.getDrawable();
        dotDrawable2 = (AnimationDrawable) dot2.getDrawable();
        dotDrawable3 = (AnimationDrawable) dot3.getDrawable();
        dotDrawable4 = (AnimationDrawable) dot4.getDrawable();
        dotDrawable5 = (AnimationDrawable) dot5.getDrawable();
        dotDrawable1.start();
        dotDrawable2.start();
        dotDrawable3.start();
        dotDrawable4.start();
        dotDrawable5.start();
    }

    //stop
    public void stopDotAnimation(boolean bOn) {
        if (bOn) {
            dot1.setImageResource(R.mipmap.dot_5);
            dot2.setImageResource(R.mipmap.dot_5);
            dot3.setImageResource(R.mipmap.dot_5);
            dot4.setImageResource(R.mipmap.dot_5);
            dot5.setImageResource(R.mipmap.dot_5);
        } else {
            dot1.setImageResource(R.mipmap.dot_1);
            dot2.setImageResource(R.mipmap.dot_1);
            dot3.setImageResource(R.mipmap.dot_1);
            dot4.setImageResource(R.mipmap.dot_1);
            dot5.setImageResource(R.mipmap.dot_1);
        }
    }

    /**
     * Skips the update when the model name is null, empty or already equal to the displayed text,
     * so the view is rewritten only when the name changes.
     */
    public void showModelName() {
        String model = mRTdata.getModel_name();
        if (model == null || model.length() == 0 || model.equals(model_name.getText())) {
            return;
        }
        model_name.setText(model);
    }

    /**
     * Formats the selected PV reading with Command.dataFormat and appends the unit letter V, A or
     * W to match pv_sel.
     */
    public void showPV() {
        switch (pv_sel) {
            case VOLTAGE:
                pv_value.setText(Command.dataFormat(mRTdata.getPv_voltage()) + "V");
                break;
            case CURRENT:
                pv_value.setText(Command.dataFormat(mRTdata.getPv_current()) + "A");
                break;
            case POWER:
                pv_value.setText(Command.dataFormat(mRTdata.getPv_power()) + "W");
                break;
        }
    }

    /**
     * Same scheme as showPV, applied to the battery readings chosen by bt_sel.
     */
    public void showBT() {
        switch (bt_sel) {
            case VOLTAGE:
                battery_value.setText(Command.dataFormat(mRTdata.getBattery_voltage()) + "V");
                break;
            case CURRENT:
                battery_value.setText(Command.dataFormat(mRTdata.getBattery_current()) + "A");
                break;
            case POWER:
                battery_value.setText(Command.dataFormat(mRTdata.getBattery_power()) + "W");
                break;
        }
    }

    /**
     * Outside the cool-down, both the icon and the value follow mRTdata. During it, the icon keeps
     * the tapped state and the value reads 0.0 in the selected unit, for example 0.0A when CURRENT
     * is selected.
     */
    public void showLoad() {
        if (!bCoolTime) {
            boolean bLoad = mRTdata.isLoad_state();
            bLoadState = bLoad;
            load_state.setImageResource(bLoad ? R.mipmap.load_on : R.mipmap.load_off);
            switch (load_sel) {
                case VOLTAGE:
                    load_value.setText(Command.dataFormat(mRTdata.getLoad_voltage()) + "V");
                    break;
                case CURRENT:
                    load_value.setText(Command.dataFormat(mRTdata.getLoad_current()) + "A");
                    break;
                case POWER:
                    load_value.setText(Command.dataFormat(mRTdata.getLoad_power()) + "W");
                    break;
            }
        } else {
            switch (load_sel) {
                case VOLTAGE:
                    load_value.setText("0.0V");
                    break;
                case CURRENT:
                    load_value.setText("0.0A");
                    break;
                case POWER:
                    load_value.setText("0.0W");
                    break;
            }
        }
    }

    /**
     * Resets all three PV buttons to the plain background, then marks only the chosen one with the
     * pressed image and redraws the value. selectBT and selectLoad follow the same steps for their
     * own groups.
     */
    public void selectPV(Type type) {
        pv_sel = type;
        pv_v.setBackgroundResource(R.mipmap.pv_unit);
        pv_a.setBackgroundResource(R.mipmap.pv_unit);
        pv_w.setBackgroundResource(R.mipmap.pv_unit);
        switch (type) {
            case VOLTAGE:
                pv_v.setBackgroundResource(R.mipmap.pv_unit_p);
                break;
            case CURRENT:
                pv_a.setBackgroundResource(R.mipmap.pv_unit_p);
                break;
            case POWER:
                pv_w.setBackgroundResource(R.mipmap.pv_unit_p);
                break;
        }
        showPV();
    }

    public void selectBT(Type type) {
        bt_sel = type;
        bt_v.setBackgroundResource(R.mipmap.battery_unit);
        bt_a.setBackgroundResource(R.mipmap.battery_unit);
        bt_w.setBackgroundResource(R.mipmap.battery_unit);
        switch (type) {
            case VOLTAGE:
                bt_v.setBackgroundResource(R.mipmap.battery_unit_p);
                break;
            case CURRENT:
                bt_a.setBackgroundResource(R.mipmap.battery_unit_p);
                break;
            case POWER:
                bt_w.setBackgroundResource(R.mipmap.battery_unit_p);
                break;
        }
        showBT();
    }

    /**
     * Going through showLoad means a unit change during the cool-down still shows 0.0 in the new
     * unit.
     */
    public void selectLoad(Type type) {
        load_sel = type;
        load_v.setBackgroundResource(R.mipmap.load_unit);
        load_a.setBackgroundResource(R.mipmap.load_unit);
        load_w.setBackgroundResource(R.mipmap.load_unit);
        switch (type) {
            case VOLTAGE:
                load_v.setBackgroundResource(R.mipmap.load_unit_p);
                break;
            case CURRENT:
                load_a.setBackgroundResource(R.mipmap.load_unit_p);
                break;
            case POWER:
                load_w.setBackgroundResource(R.mipmap.load_unit_p);
                break;
        }
        showLoad();
    }

    protected enum Type {
        VOLTAGE,
        CURRENT,
        POWER,
    }

    /**
     * Sends each of the nine unit buttons to its group's select method with the matching Type. The
     * load icon has its own listener, and any other id matches no case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_a: {
                selectBT(Type.CURRENT);
            }
            break;
            case R.id.bt_v: {
                selectBT(Type.VOLTAGE);
            }
            break;
            case R.id.bt_w: {
                selectBT(Type.POWER);
            }
            break;
            case R.id.load_a: {
                selectLoad(Type.CURRENT);
            }
            break;
            case R.id.load_v: {
                selectLoad(Type.VOLTAGE);
            }
            break;
            case R.id.load_w: {
                selectLoad(Type.POWER);
            }
            break;
            case R.id.pv_a: {
                selectPV(Type.CURRENT);
            }
            break;
            case R.id.pv_v: {
                selectPV(Type.VOLTAGE);
            }
            break;
            case R.id.pv_w: {
                selectPV(Type.POWER);
            }
            break;
        }
    }

    public void loadControl() {

    }
}
