/*
 * Builds a request parameter map for each server call and hands it, with an endpoint path constant
 * and the caller's callback, to one of the Tools send helpers. No method returns a result, so
 * replies arrive only through the MyHttpCallback. Each call creates its own HashMap, so calls
 * share no state and need no particular order. Fourteen of the methods send the same userId, mac
 * and token triple. set_load, start_upgrade, set_local_mode and set_device_setting dispatch
 * through sendRxHttpMsg, fw_update and get_app_update use their own helpers, and every other
 * method uses sendHttpMsg.
 */
package com.evsaza.solar.solarcharger.protocol;

import android.content.Context;

import com.evsaza.solar.solarcharger.network.MyHttpCallback;
import com.evsaza.solar.solarcharger.utils.Tools;

import java.util.HashMap;
import java.util.Map;

public class Api {
    public static final String PREFIX = "/App";
    public static final String PREFIX_RX = "/RXapi";
    /**
     * Each path string is passed verbatim as the endpoint argument, so changing its spelling or
     * case, as in /getAllSeting or /PvforDay, changes the request that is sent.
     */
    public static final String LOGIN = "/Login";
    public static final String REGISTER = "/AddUser";
    public static final String SEND_MAIL = "/SendEmail";
    public static final String RESET_PWD = "/AlterPWD";
    public static final String FW_UPDATE = "/FirmwareUpdate";
    public static final String BIND_DEVICE = "/bindingDevice";
    public static final String GET_DEVICE_INFO = "/getDeviceInfo";
    public static final String GET_VERSION = "/getVersions";
    public static final String SET_LOAD = "/setLoad";
    public static final String START_UPGRADE = "/startUpgrade";
    public static final String SET_LOCAL_MODE = "/setLocalMode";
    public static final String GET_UPDATE = "/getUpdates";
    public static final String GET_DAILY_PV = "/PvforDay";
    public static final String GET_DAILY_BT = "/BatteryforDay";
    public static final String GET_DAILY_LD = "/LoadforDay";
    public static final String GET_EXIST_CMD = "/existCmd";
    public static final String GET_DEVICE_LOCATION = "/getDeviceLocation";
    public static final String GET_DEVICE_SETTING = "/getAllSeting";
    public static final String SET_DEVICE_SETTING = "/AllSetting";
    public static final String SYNC_DEVICE_TIME = "/syncTime";

    /**
     * Map keys are sent exactly as written: the password goes under LoginPwd with a capital L
     * while userId is lower camel case, and renaming either key changes the request body.
     */
    public static void login(Context context, String userId, String loginPwd, MyHttpCallback httpCallback){
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("LoginPwd", loginPwd);
        Tools.sendHttpMsg(context, params, LOGIN, httpCallback);
    }

    /**
     * Sends exactly the same two keys as login; only the endpoint path differs.
     */
    public static void register(Context context, String userId, String member_pwd, MyHttpCallback httpCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("LoginPwd", member_pwd);
        Tools.sendHttpMsg(context, params, REGISTER, httpCallback);
    }

    /**
     * Carries only userId, under the same key that login and reset_pwd use.
     */
    public static void send_mail(Context context, String userId, MyHttpCallback httpCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        Tools.sendHttpMsg(context, params, SEND_MAIL, httpCallback);
    }

    /**
     * code and newPwd go into the map unchecked; HashMap accepts null values, so a null argument
     * is passed on to Tools as a null entry rather than failing here.
     */
    public static void reset_pwd(Context context, String userId, String code, String new_password, MyHttpCallback httpCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("code", code);
        params.put("newPwd", new_password);
        Tools.sendHttpMsg(context, params, RESET_PWD, httpCallback);
    }

    /**
     * Argument order differs from the other methods, with the callback before version and model.
     * The version goes under the plural key versions, and the request goes through
     * sendHttpMsgWithoutLoading instead of sendHttpMsg.
     */
    public static void fw_update(Context context, MyHttpCallback httpCallback, String version, String model) {
        Map<String, Object> params = new HashMap<>();
        params.put("versions", version);
        params.put("model", model);
        Tools.sendHttpMsgWithoutLoading(context, params, FW_UPDATE, httpCallback);
    }

    /**
     * bind_device, get_device_info and get_versions build identical userId, mac and token maps and
     * differ only in their endpoint path.
     */
    public static void bind_device(Context context, String userId, String mac, String token, MyHttpCallback httpCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("mac", mac);
        params.put("token", token);
        Tools.sendHttpMsg(context, params, BIND_DEVICE, httpCallback);
    }

    public static void get_device_info(Context context, String userId, String mac, String token, MyHttpCallback httpCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("mac", mac);
        params.put("token", token);
        Tools.sendHttpMsg(context, params, GET_DEVICE_INFO, httpCallback);
    }

    public static void get_versions(Context context, String userId, String mac, String token, MyHttpCallback httpCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("mac", mac);
        params.put("token", token);
        Tools.sendHttpMsg(context, params, GET_VERSION, httpCallback);
    }

    /**
     * load is autoboxed to an Integer, so unlike the String fields it reaches Tools as a number;
     * the map is sent through sendRxHttpMsg.
     */
    public static void set_load(Context context, String userId, String mac, String token, int load, MyHttpCallback httpCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("mac", mac);
        params.put("token", token);
        params.put("load", load);
        Tools.sendRxHttpMsg(context, params, SET_LOAD, httpCallback);
    }

    /**
     * Sends the same three keys as get_device_info but dispatches through sendRxHttpMsg, as
     * set_load does.
     */
    public static void start_upgrade(Context context, String userId, String mac, String token, MyHttpCallback httpCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("mac", mac);
        params.put("token", token);
        Tools.sendRxHttpMsg(context, params, START_UPGRADE, httpCallback);
    }

    public static void set_local_mode(Context context, String userId, String mac, String token, MyHttpCallback httpCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("mac", mac);
        params.put("token", token);
        Tools.sendRxHttpMsg(context, params, SET_LOCAL_MODE, httpCallback);
    }

    public static void get_updates(Context context, String userId, String mac, String token, MyHttpCallback httpCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("mac", mac);
        params.put("token", token);
        Tools.sendHttpMsg(context, params, GET_UPDATE, httpCallback);
    }

    /**
     * time is passed through unchanged, while timeZone is read from Tools.getCurrentTimeZone at
     * call time. The same time string can therefore produce different requests on phones set to
     * different zones.
     */
    public static void get_daily_pv(Context context, String userId, String mac, String token, String time, MyHttpCallback httpCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("mac", mac);
        params.put("token", token);
        params.put("time", time);
        params.put("timeZone", Tools.getCurrentTimeZone());
        Tools.sendHttpMsg(context, params, GET_DAILY_PV, httpCallback);
    }

    /**
     * Identical to get_daily_pv apart from the GET_DAILY_BT path.
     */
    public static void get_daily_bt(Context context, String userId, String mac, String token, String time, MyHttpCallback httpCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("mac", mac);
        params.put("token", token);
        params.put("time", time);
        params.put("timeZone", Tools.getCurrentTimeZone());
        Tools.sendHttpMsg(context, params, GET_DAILY_BT, httpCallback);
    }

    /**
     * Identical to get_daily_pv apart from the GET_DAILY_LD path.
     */
    public static void get_daily_ld(Context context, String userId, String mac, String token, String time, MyHttpCallback httpCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("mac", mac);
        params.put("token", token);
        params.put("time", time);
        params.put("timeZone", Tools.getCurrentTimeZone());
        Tools.sendHttpMsg(context, params, GET_DAILY_LD, httpCallback);
    }

    /**
     * No endpoint constant is passed, so sendHttpMsgForUpdate receives only the versions and name
     * map and chooses the destination itself.
     */
    public static void get_app_update(Context context, String version, String name, MyHttpCallback httpCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("versions", version);
        params.put("name", name);
        Tools.sendHttpMsgForUpdate(context, params, httpCallback);
    }

    public static void get_device_location(Context context, String userId, String mac, String token, MyHttpCallback httpCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("mac", mac);
        params.put("token", token);
        Tools.sendHttpMsg(context, params, GET_DEVICE_LOCATION, httpCallback);
    }

    /**
     * Reads back the settings that set_device_setting writes, using only the userId, mac and token
     * triple.
     */
    public static void get_device_setting(Context context, String userId, String mac, String token, MyHttpCallback httpCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("mac", mac);
        params.put("token", token);
        Tools.sendHttpMsg(context, params, GET_DEVICE_SETTING, httpCallback);
    }

    /**
     * Sends every setting in a single request, so a caller changing one value must still supply
     * all the others. baType, baGear and timingType are boxed as Integer, uvp and uvpRv as Double,
     * and the six start and end strings are sent unchanged.
     */
    public static void set_device_setting(Context context, String userId, String mac, String token, int baType, int baGear,
                                          int timingType, double uvp, double uvpRv, String loStart, String loEnd,
                                          String ldStart, String ldEnd, String toStart, String toEnd, MyHttpCallback httpCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("mac", mac);
        params.put("token", token);
        params.put("baType", baType);
        params.put("baGear", baGear);
        params.put("timingType", timingType);
        // UVP and UVPRV are the only keys in this map written in upper case.
        params.put("UVP", uvp);
        params.put("UVPRV", uvpRv);
        params.put("loStart", loStart);
        params.put("loEnd", loEnd);
        params.put("ldStart", ldStart);
        params.put("ldEnd", ldEnd);
        params.put("toStart", toStart);
        params.put("toEnd", toEnd);
        Tools.sendRxHttpMsg(context, params, SET_DEVICE_SETTING, httpCallback);
    }

    /**
     * The command ID goes out under the key "Id", and this call carries no userId or token.
     */
    public static void get_exist_command(Context context, String commandId, MyHttpCallback httpCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("Id", commandId);
        Tools.sendHttpMsg(context, params, GET_EXIST_CMD, httpCallback);
    }

}
