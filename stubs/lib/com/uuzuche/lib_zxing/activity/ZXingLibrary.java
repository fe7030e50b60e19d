// Replacement for the lib_zxing library's ZXingLibrary, written for this project: only the member the
// app calls. It records the screen size that CaptureActivity sizes its camera frame to.
package com.uuzuche.lib_zxing.activity;

import android.content.Context;
import android.util.DisplayMetrics;

public class ZXingLibrary {
    static int screenWidth;
    static int screenHeight;

    public static void initDisplayOpinion(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }
}
