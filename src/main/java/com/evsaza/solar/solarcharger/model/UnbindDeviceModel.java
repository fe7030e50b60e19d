package com.evsaza.solar.solarcharger.model;

public class UnbindDeviceModel {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }
}
