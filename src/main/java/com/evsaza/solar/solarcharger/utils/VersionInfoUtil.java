/*
 * Stores one device version record (MAC, two firmware version strings and a model) as JSON in
 * app-private SharedPreferences, and reads it back. saveVersionInfo serializes it with Gson under
 * a fixed key in the "version" file. getVersionInfo reads that same file and key, so the two names
 * must stay in step.
 */
package com.evsaza.solar.solarcharger.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

public class VersionInfoUtil {
    public static void saveVersionInfo(Context context, VersionInfo versionInfo) {
        // MODE_PRIVATE keeps the file app-private. Only one record is kept: each save overwrites the
        // last.
        SharedPreferences sharedPreferences = context.getSharedPreferences("version", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // Gson takes its JSON keys from the VersionInfo field names, so renaming a field changes
        // the stored format.
        edit.putString("versionInfo", new Gson().toJson(versionInfo));
        // apply writes to disk asynchronously, but the in-memory preferences update at once, so a
        // following getVersionInfo sees the new value.
        edit.apply();
    }

    public static VersionInfo getVersionInfo(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("version", Context.MODE_PRIVATE);
        String data = sharedPreferences.getString("versionInfo", "");
        // If nothing has been saved yet, the default "" gives null here, so callers must handle
        // null.
        if (TextUtils.isEmpty(data))
            return null;
        try {
            return new Gson().fromJson(data, VersionInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static class VersionInfo {
        private String mac;
        private String espVersion;
        private String stmVersion;
        private String model;

        public VersionInfo(String mac, String espVersion, String stmVersion, String model) {
            this.mac = mac;
            this.espVersion = espVersion;
            this.stmVersion = stmVersion;
            this.model = model;
            // Keep only the model name before the first underscore
            if (model.contains("_"))
                this.model = model.substring(0, model.indexOf("_"));
        }

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public String getEspVersion() {
            return espVersion;
        }

        public void setEspVersion(String espVersion) {
            this.espVersion = espVersion;
        }

        public String getStmVersion() {
            return stmVersion;
        }

        public void setStmVersion(String stmVersion) {
            this.stmVersion = stmVersion;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            // Unlike the constructor, this setter stores the model as given, without cutting it at
            // an underscore.
            this.model = model;
        }
    }

}
