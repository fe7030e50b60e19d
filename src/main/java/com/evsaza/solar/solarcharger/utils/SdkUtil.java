/*
 * Reports whether the device's API level is at least Lollipop, or at least Marshmallow.
 */
package com.evsaza.solar.solarcharger.utils;

import android.os.Build;

public class SdkUtil {
    public static boolean isAtLeastL() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isAtLeastM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
