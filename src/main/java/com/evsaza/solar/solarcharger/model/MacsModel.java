package com.evsaza.solar.solarcharger.model;

/**
 * One row of the device chooser.
 */
public class MacsModel {
    private String alias;

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
