/*
 * Keeps one process-wide holder of login fields and stores them, plus several unrelated settings,
 * in one private SharedPreferences file named by TAG. The four in-memory fields start empty and
 * change only when restoreInfo reads them back. So saveLoginInfo and saveNewMac change storage but
 * not what the getters return until restoreInfo runs again. Every other saved value is read
 * straight from storage on each call, with a default when its key is absent.
 */
package com.evsaza.solar.solarcharger.common;

import android.content.Context;
import android.content.SharedPreferences;

public class UserData {

    /**
     * Also serves as the SharedPreferences file name, so changing it points every method at a
     * different, empty file.
     */
    private static final String TAG = "UserData";
    /**
     * volatile so a thread that passes the unsynchronized first null check never sees a partly
     * constructed instance.
     */
    private static volatile UserData mInstance;

    private String userId = "";
    private String pwd = "";
    private String token = "";
    private String mac = "";

    private UserData() {
    }

    public String getMac() {
        return mac;
    }

    public String getUserId() {
        return userId;
    }

    public String getPwd() {
        return pwd;
    }

    public String getToken() {
        return token;
    }

    public static UserData getInstance() {
        if(mInstance == null) {//先检查实例是否存在，如果不存在才进入下面的同步块
            synchronized(UserData.class) {//同步块，线程安全的创建实例
                if(mInstance == null) {//再次检查实例是否存在，如果不存在才真正的创建实例
                    mInstance = new UserData();
                }
            }
        }
        return mInstance;
    }

    /**
     * apply updates the preferences in memory at once and writes to disk in the background, so
     * this returns without waiting; this object's own fields stay unchanged.
     */
    public void saveLoginInfo(Context context, String userId, String pwd, String token, String mac) {
        SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putString("userId", userId);
        editor.putString("pwd", pwd);
        editor.putString("token", token);
        editor.putString("mac", mac);

        editor.apply();
    }

    /**
     * Overwrites only the mac key, and commit writes to disk synchronously on the calling thread,
     * unlike apply in saveLoginInfo.
     */
    public void saveNewMac(Context context, String mac) {
        SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putString("mac", mac);

        editor.commit();
    }

    /**
     * Missing keys become empty strings, so on a fresh install all four getters keep returning "".
     */
    public void restoreInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        userId = sp.getString("userId", "");
        pwd = sp.getString("pwd", "");
        token = sp.getString("token", "");
        mac = sp.getString("mac", "");
    }

    public void saveServerVersion(Context context, String version0, String version1) {
        SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putString("version0", version0);
        editor.putString("version1", version1);

        editor.commit();
    }

    /**
     * Joins both parts with a slash even when they are absent: stored "A" and "B" give "A/B", and
     * nothing stored gives "/".
     */
    public String getServerVersion(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        String version = sp.getString("version0", "");
        version += '/';
        version += sp.getString("version1", "");
        return version;
    }


    public void saveModelAndVersion(Context context, String model, String version) {
        SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putString("offline_model", model);
        editor.putString("offline_version", version);

        editor.commit();
    }

    /**
     * This getter and getOfflineVersion fall back to fixed defaults until saveModelAndVersion has
     * stored values.
     */
    public String getOfflineModel(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return sp.getString("offline_model", "SCE030");
    }

    public String getOfflineVersion(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return sp.getString("offline_version", "V001.0");
    }

    public void saveFileDownloadFlag(Context context, boolean flag) {
        SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putBoolean("FileDownloadSuccess", flag);

        editor.commit();
    }

    public boolean getFileDownloadFlag(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // Reads false until saveFileDownloadFlag has stored true.
        return sp.getBoolean("FileDownloadSuccess", false);
    }

    // 保存wifi密码
    public void saveWifiPassword(Context context, String wifiSsid, String password) {
        SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // Each network gets its own key by prefixing the SSID, so "Home" is stored under
        // "WIFI|Home" and saving again for the same SSID replaces the earlier password.
        editor.putString("WIFI|" + wifiSsid, password);

        editor.commit();
    }

    public String getWifiPassword(Context context, String wifiSsid) {
        SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // An SSID with no saved entry returns an empty string.
        return sp.getString("WIFI|" + wifiSsid, "");
    }
}
