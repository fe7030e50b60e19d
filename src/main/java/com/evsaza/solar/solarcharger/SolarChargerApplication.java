/*
 * Keeps the single Application object reachable through a static accessor, and holds device
 * details (model, firmware versions, device ID) and a bAddDevice flag that screens read and write
 * to share state. onCreate stores the instance, sets up the utility and QR-scanning libraries, and
 * installs one OkHttp client with persisted cookies and 10 second timeouts as the shared client
 * for OkHttpUtils requests.
 */
package com.evsaza.solar.solarcharger;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.cookie.CookieJarImpl;
import com.zhy.http.okhttp.cookie.store.PersistentCookieStore;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class SolarChargerApplication extends Application {

    /**
     * AddDeviceActivity sets this to true after a successful bind; nothing in this class resets
     * it.
     */
    public boolean bAddDevice = false;

    private String stm_version = null;
    private String esp_version = null;
    private String stm_model = null;
    private String device_id = null;
    private String modelName = null;

    private static SolarChargerApplication instance;

    /**
     * Returns null until onCreate has run, because the field is only assigned there.
     */
    public static SolarChargerApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is assigned before any library setup, so code run during that setup can
        // already call getInstance.
        instance = this;
        Utils.init(this);
        ZXingLibrary.initDisplayOpinion(this);

        /**
         * https
         */
        // HTTPS uses the platform's default certificate validation
        CookieJarImpl cookieJar = new CookieJarImpl(new PersistentCookieStore(getApplicationContext()));
        // Cookies go to a PersistentCookieStore tied to the application context, so session
        // cookies outlive the process. All three timeouts are 10000 ms.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .cookieJar(cookieJar)
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10 * 1000L, TimeUnit.MILLISECONDS)
                .writeTimeout(10 * 1000L, TimeUnit.MILLISECONDS)
                .build();
        // Registers this client with OkHttpUtils, so requests made through it share this cookie
        // jar and these timeouts.
        OkHttpUtils.initClient(okHttpClient);
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getStm_version() {
        return stm_version;
    }

    public void setStm_version(String stm_version) {
        this.stm_version = stm_version;
    }

    public String getEsp_version() {
        return esp_version;
    }

    public void setEsp_version(String esp_version) {
        this.esp_version = esp_version;
    }

    public String getStm_model() {
        return stm_model;
    }

    public void setStm_model(String stm_model) {
        this.stm_model = stm_model;
    }
}
