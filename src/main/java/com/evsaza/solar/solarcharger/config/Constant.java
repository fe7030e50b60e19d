/*
 * Gathers shared static final values with no behaviour: numeric result and request codes, two
 * string prefixes, and fixed network name prefix, password, host, port and period values.
 */
package com.evsaza.solar.solarcharger.config;

public class Constant {

    public static final int SCAN_CODE = 12;

    /**
     * Values repeat across groups, for example SCAN_CODE and REGISTER_ACCOUNT_EXIST are both 12,
     * so compare a code only against others from its own group.
     */
    public static final int LOGIN_ACCOUNT_NOT_EXIST = 10;
    public static final int TOKEN_INVALID = 11;
    public static final int REGISTER_ACCOUNT_EXIST = 12;
    public static final int V_CODE_ERROR = 13;
    public static final int LOGIN_PWD_ERROR = 17;
    public static final int REPEAT_BIND = 16;

    public static final int HAS_NEW_VERSION = 20;
    public static final int LATEST_VERSION = 21;

    public static final int OPERATE_SUCCESS = 200;
    public static final int OPERATE_FAILED = 500;

    public static final int DEVICE_OFFLINE = -1;

    public static final int ADD_DEVICE = 30;
    public static final int DEVICE_SETTING = 31;
    public static final int SELECT_TIME_ZONE = 32;

    public static final String ESP_PREFIX = "ESP";
    public static final String STM_PREFIX = "STM";

    public static final String SSID_PREFIX = "ProvistaSolar_";
    public static final String PASSWORD = "12345678";
    public static final String SERVER_IP = "192.168.4.1";
    public static final int SERVER_PORT = 1080;

    public static final int UPDATE_PERIOD = 5000;
}
