package com.evsaza.solar.solarcharger.model;

public class UploadVersionModel {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }
}
