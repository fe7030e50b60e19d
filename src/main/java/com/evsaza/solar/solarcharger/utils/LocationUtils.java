/*
 * Keeps one latitude and longitude pair in static fields. initLocation scans the last known fix of
 * each enabled provider and keeps the newest by timestamp, and the getters then return that fix.
 * If no provider has a fix, or initLocation has not run, the getters return 0.0.
 */
package com.evsaza.solar.solarcharger.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The phone's last known position, read once by initLocation.
 */
public class LocationUtils {
    private static double latitude = 0.0;
    private static double longitude = 0.0;

    @SuppressLint("MissingPermission")
    public static void initLocation(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : lm.getProviders(true)) {
            Location l = lm.getLastKnownLocation(provider);
            // Ties keep the provider seen first, because only a strictly newer time replaces best.
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
            }
        }
        if (best != null) {
            latitude = best.getLatitude();
            longitude = best.getLongitude();
        }
    }

    public static double getLatitude() {
        return latitude;
    }

    public static double getLongitude() {
        return longitude;
    }
}
