/*
 * Exposes the AndroidX edge-to-edge extension as a static method callable from Java.
 */
package com.evsaza.solar.solarcharger.utils

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity

object EdgeCompatBridge {
    @JvmStatic
    fun enableEdge(activity: AppCompatActivity) {
        activity.enableEdgeToEdge()
    }
}
