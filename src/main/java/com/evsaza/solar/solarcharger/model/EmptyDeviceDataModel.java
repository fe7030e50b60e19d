package com.evsaza.solar.solarcharger.model;

public class EmptyDeviceDataModel {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }
}
