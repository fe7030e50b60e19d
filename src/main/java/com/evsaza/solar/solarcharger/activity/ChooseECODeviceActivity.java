/*
 * Shows the devices from a LoginModel passed in the launching intent as clickable rows; a click
 * stores that device's MAC and opens CloudActivity. onCreate copies the model's comma-separated
 * MAC and alias strings into fields. initViews then splits them into parallel arrays and builds
 * one MacsModel per MAC for the adapter. The click listener maps the row position back to its MAC.
 */
package com.evsaza.solar.solarcharger.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evsaza.solar.solarcharger.R;
import com.evsaza.solar.solarcharger.adapter.ChooseECODeviceAdapter;
import com.evsaza.solar.solarcharger.base.BaseActivity;
import com.evsaza.solar.solarcharger.common.UserData;
import com.evsaza.solar.solarcharger.model.LoginModel;
import com.evsaza.solar.solarcharger.model.MacsModel;
import com.evsaza.solar.solarcharger.view.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ChooseECODeviceActivity extends BaseActivity {

    private RecyclerView recyclerView;

    /**
     * Kept as a field because the click listener reads it by row position long after initViews
     * returns.
     */
    private String[] macs;
    private String[] alias;
    private String macsData;
    private String aliasData;
    /**
     * Forwarded unchanged to CloudActivity on a click; stays null when the intent carried no
     * loginModel extra.
     */
    private LoginModel loginModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_eco_device);
        Intent intent = getIntent();
        // macsData and aliasData are set only when a LoginModel extra exists and both its macs and
        // alias are non-null. Otherwise initViews lists no device.
        if(intent.getSerializableExtra("loginModel")!=null){
            loginModel = (LoginModel) intent.getSerializableExtra("loginModel");
            if(loginModel.getAlias() !=null && loginModel.getMacs()!=null){
                macsData = loginModel.getMacs();
                aliasData = loginModel.getAlias();
            }
        }
        initViews();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.rv_recyclerView);
        recyclerView.addItemDecoration(new SpacesItemDecoration(1));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Splitting "A,B" gives ["A","B"], and alias is read at the same index, so the loop
        // assumes alias has at least as many entries as macs.
        macs = macsData == null ? new String[0] : macsData.split(",");
        alias = aliasData == null ? new String[0] : aliasData.split(",");
        ChooseECODeviceAdapter mAdapter = new ChooseECODeviceAdapter();
        List<MacsModel> mList = new ArrayList<>();
        // Show the MAC itself when no distinct alias was assigned
        for (int i = 0; i < macs.length; i++) {
            MacsModel model = new MacsModel();
            // Both branches add one row; only the label differs, e.g. alias "A" for mac "A" shows
            // "A", while alias "Kitchen" shows "Kitchen".
            if (alias[i].equals(macs[i])) {
                model.setAlias(macs[i]);
                mList.add(model);
            } else {
                model.setAlias(alias[i]);
                mList.add(model);
            }
        }

        mAdapter.setNewData(mList);
        recyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position matches macs because mList was filled in the same order, one row
                // per MAC.
                UserData.getInstance().saveNewMac(ChooseECODeviceActivity.this, macs[position]);
                startActivity(new Intent(ChooseECODeviceActivity.this, CloudActivity.class)
                        .putExtra("loginModel", loginModel));
                // Ends this chooser so going back from CloudActivity does not return to the device
                // list.
                finish();
            }
        });
    }
}
