package com.evsaza.solar.solarcharger.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.evsaza.solar.solarcharger.R;
import com.evsaza.solar.solarcharger.SolarChargerApplication;
import com.evsaza.solar.solarcharger.base.BaseActivity;
import com.evsaza.solar.solarcharger.utils.Tools;

/**
 * The settings screen of local mode: the app version, the device ID and the firmware versions the
 * application holds. The cloud rows of the layout stay hidden here; CloudSettingsActivity shows
 * them.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        SolarChargerApplication app = SolarChargerApplication.getInstance();
        String esp = app.getEsp_version();
        String stm = app.getStm_version();
        ((TextView) findViewById(R.id.tv_version)).setText(Tools.packageVersionName(this));
        ((TextView) findViewById(R.id.device_id)).setText(app.getDevice_id());
        ((TextView) findViewById(R.id.fw_version)).setText(esp == null || stm == null ? "" : esp + "/" + stm);
    }
}
