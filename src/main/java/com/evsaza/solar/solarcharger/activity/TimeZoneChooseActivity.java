/*
 * Lets the user pick a time zone for the current device and sends it to the server. onCreate
 * caches the session token, user id and MAC from UserData. initViews then parses the bundled
 * timezone.json asset with Gson and binds its English list to the ListView. Tapping a row turns
 * that entry into a GMT offset string, while the "set current" text sends the phone's own short
 * zone name. Both paths go through setTimeZone, which posts JSON and finishes the activity with
 * RESULT_OK only when the server reports success.
 */
package com.evsaza.solar.solarcharger.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evsaza.solar.solarcharger.R;
import com.evsaza.solar.solarcharger.adapter.TimeZoneChooseAdapterEnglish;
import com.evsaza.solar.solarcharger.base.BaseActivity;
import com.evsaza.solar.solarcharger.common.UserData;
import com.evsaza.solar.solarcharger.config.Constant;
import com.evsaza.solar.solarcharger.model.SetTimeZoneModel;
import com.evsaza.solar.solarcharger.model.TimeZoneModel;
import com.evsaza.solar.solarcharger.network.ResultCallback;
import com.evsaza.solar.solarcharger.view.MyTitleBar;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;

public class TimeZoneChooseActivity extends BaseActivity {

    private MyTitleBar myTitleBar;
    private ListView listView;

    /**
     * Session values copied once in onCreate and reused by every SetTimeZone request sent from
     * this screen.
     */
    private String token;
    private String userId;
    private String mac;
    /**
     * Parsed once from the asset; its English list backs both the adapter rows and the click
     * handler, so row position i maps to the same entry in both.
     */
    private TimeZoneModel timeZoneModel;
    private TimeZoneChooseAdapterEnglish adapterEnglish;
    private TextView tvSetCurrentTimeZone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_time_zone_choose);
        token = UserData.getInstance().getToken();
        userId = UserData.getInstance().getUserId();
        mac = UserData.getInstance().getMac();
        initViews();
    }

    private void initViews() {
        myTitleBar = findViewById(R.id.myTitleBar);
        listView = findViewById(R.id.lv_timeStampList);
        tvSetCurrentTimeZone = findViewById(R.id.tv_setCurrent);
        myTitleBar.showBackButton(true);
        // The asset must be parsed before initTimeZoneList runs, since that method dereferences
        // timeZoneModel.
        String timeZoneJson = getJson("timezone.json",this);
        timeZoneModel = new Gson().fromJson(timeZoneJson,TimeZoneModel.class);
        initTimeZoneList();

        tvSetCurrentTimeZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTimeZone(token,userId,mac,getPhoneTimeZone());
                Log.d("tvSetCurrentTimeZone","TimeZone------"+getPhoneTimeZone());
            }
        });
    }
    //get time zone
    private String getPhoneTimeZone(){
        TimeZone timeZone = TimeZone.getDefault();
       // Returns the short display name of the default zone, in its daylight-saving form when the
       // current moment falls in daylight time, so the value sent can differ between summer and
       // winter.
       return timeZone.getDisplayName(timeZone.inDaylightTime(new Date()),TimeZone.SHORT);
    }
    //set time zone
    private void setTimeZone(String token, String userId, String mac, String timePeriod) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("userId", userId);
        map.put("mac", mac);
        map.put("timeZone",timePeriod);
        String json = new Gson().toJson(map);

        MediaType JSON = MediaType.parse("application/json");
        OkHttpUtils
                .postString()
                .url("http://203.0.113.10:10001/App/SetTimeZone")
                .mediaType(JSON)
                .content(json)
                .build()
                .execute(new ResultCallback<SetTimeZoneModel>() {


                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("SetTimeZoneModel","onError------"+e);
                    }

                    @Override
                    public void onResponse(SetTimeZoneModel setTimeZoneModel, int i) {
                        Log.d("SetTimeZoneModel","onResponse------>"+setTimeZoneModel.getCode());
                        // Only the success code closes the screen; any other code keeps the user
                        // here to pick again.
                        if (setTimeZoneModel.getCode()==Constant.OPERATE_SUCCESS){
                            Toast.makeText(TimeZoneChooseActivity.this,"Set Time Zone Successful",Toast.LENGTH_SHORT).show();
                            Intent intent =new Intent();
                            // The empty Intent carries no data, so the caller learns only that the
                            // result was RESULT_OK.
                            setResult(RESULT_OK,intent);
                            finish();
                        }else {
                            Toast.makeText(TimeZoneChooseActivity.this,"Set Time Zone Fail",Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onBefore(Request request,int id) {
                        super.onBefore(request,id);
                        // Has an effect only when the base progress dialog exists, which requires
                        // BaseActivity.initView to have run; passing true lets the user cancel it.
                        showProgressbarDialog(true);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        dissMissProgressbarDialog();
                    }
                });
    }

    //Read local file time zone list
    public static String getJson(String fileName, Context context) {
        //将json数据变成字符串
        StringBuilder stringBuilder = new StringBuilder();
        try {
            //获取assets资源管理器
            AssetManager assetManager = context.getAssets();
            //通过管理器打开文件并读取
            try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)))) {
                String line;
                while ((line = bf.readLine()) != null) {
                    stringBuilder.append(line);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }
    //bind list
    private void initTimeZoneList() {
        adapterEnglish = new TimeZoneChooseAdapterEnglish(timeZoneModel.getStringarray_eng(),TimeZoneChooseActivity.this);
        listView.setAdapter(adapterEnglish);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String rawName = timeZoneModel.getStringarray_eng().getItem().get(i);
                // Keeps the part before the first "/", drops the parentheses and renames UTC to
                // GMT, so an entry "(UTC+08:00)/Beijing" becomes "GMT+08:00". Each entry must
                // contain "/", otherwise indexOf returns -1 and substring throws.
                String longName = timeZoneModel.getStringarray_eng().getItem().get(i).substring(0,rawName.indexOf("/")).replace("(","").replace(")","").replace("UTC","GMT");
                setTimeZone(token,userId,mac,longName);
                Log.d("setTimeZone","onResponse------>"+longName);
            }
        });

    }

}
