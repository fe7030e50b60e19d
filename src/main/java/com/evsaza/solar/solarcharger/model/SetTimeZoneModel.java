package com.evsaza.solar.solarcharger.model;

/**
 * data is the id of the command the cloud issued, when there is one.
 */
public class SetTimeZoneModel {
    private int code;
    private String msg;
    private String data;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
