package com.evsaza.solar.solarcharger.model;

import java.io.Serializable;

/**
 * The data of the login reply: macs and alias are comma-joined lists in the same order.
 */
public class LoginModel implements Serializable {
    private String token;
    private String mac;
    private String macs;
    private String alias;

    public String getMacs() {
        return macs;
    }

    public String getAlias() {
        return alias;
    }
}
