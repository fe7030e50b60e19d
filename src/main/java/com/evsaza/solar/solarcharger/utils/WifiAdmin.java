/*
 * Wraps the system WifiManager, taken from the application context, to turn Wi-Fi on, scan, build
 * open or WPA configurations, and add, update, prioritise and connect saved networks. Saved
 * entries are matched by their quoted SSID, as CreateWifiInfo writes it. That lets addNetworkOnly
 * update an existing entry instead of adding a duplicate, and lets enableNetworkWithPriority find
 * the entry and raise it above all others before connecting.
 */
package com.evsaza.solar.solarcharger.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins and leaves Wi-Fi networks through WifiManager.
 */
@SuppressLint("MissingPermission")
public class WifiAdmin {
    /**
     * Any other type value builds an open network with no key management.
     */
    public static final int TYPE_WPA = 3;
    private final WifiManager mWifiManager;

    public WifiAdmin(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void openWifi() {
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    public void startScan() {
        mWifiManager.startScan();
    }

    /**
     * The last scan's networks; empty, not null, when the manager has none to give.
     */
    public List<ScanResult> getWifiList() {
        List<ScanResult> list = mWifiManager.getScanResults();
        return list != null ? list : new ArrayList<ScanResult>();
    }

    public WifiConfiguration CreateWifiInfo(String SSID, String password, int type) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects a plain-text SSID and passphrase wrapped in double quotes, and
        // findConfigured compares against this quoted form.
        config.SSID = "\"" + SSID + "\"";
        if (type == TYPE_WPA) {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return config;
    }

    /**
     * Adds the network, or updates it when already configured, and enables it without switching
     * to it.
     */
    public int addNetworkWithoutReconnect(WifiConfiguration config) {
        int netId = addNetworkOnly(config);
        // Passing false for disableOthers makes the network eligible while the current connection
        // stays as it is.
        mWifiManager.enableNetwork(netId, false);
        return netId;
    }

    public int addNetworkOnly(WifiConfiguration config) {
        WifiConfiguration existing = findConfigured(config.SSID);
        if (existing != null) {
            // Copying the saved networkId makes updateNetwork replace that entry. The platform
            // returns -1 if it refuses the change.
            config.networkId = existing.networkId;
            return mWifiManager.updateNetwork(config);
        }
        return mWifiManager.addNetwork(config);
    }

    /**
     * Gives the configured network SSID the highest priority and switches to it.
     */
    public boolean enableNetworkWithPriority(String SSID) {
        WifiConfiguration config = findConfigured("\"" + SSID + "\"");
        if (config == null) {
            return false;
        }
        // Starting at 0 and adding one puts this network strictly above every saved priority. For
        // example, saved priorities 2, 5 and 3 give it 6.
        int max = 0;
        for (WifiConfiguration c : mWifiManager.getConfiguredNetworks()) {
            max = Math.max(max, c.priority);
        }
        config.priority = max + 1;
        mWifiManager.updateNetwork(config);
        // Passing true to enableNetwork disables the other networks. reconnect runs only if
        // enableNetwork succeeded, and the result is true only when both calls report success.
        return mWifiManager.enableNetwork(config.networkId, true) && mWifiManager.reconnect();
    }

    public void disconnectWifi() {
        mWifiManager.disconnect();
    }

    private WifiConfiguration findConfigured(String quotedSsid) {
        List<WifiConfiguration> list = mWifiManager.getConfiguredNetworks();
        // A null list from the manager counts as no match.
        if (list != null) {
            for (WifiConfiguration c : list) {
                if (quotedSsid.equals(c.SSID)) {
                    return c;
                }
            }
        }
        return null;
    }
}
