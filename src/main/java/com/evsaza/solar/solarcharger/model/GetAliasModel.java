package com.evsaza.solar.solarcharger.model;

public class GetAliasModel {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
