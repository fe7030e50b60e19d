/*
 * Callback that receives weather text and an icon bitmap on success, or a failure signal with no
 * arguments.
 */
package com.evsaza.solar.solarcharger.utils;

import android.graphics.Bitmap;

public interface WeatherInfoCallback {
    void OnSuccess(String weatherInfo, Bitmap weatherIcon);

    void OnFailure();
}
