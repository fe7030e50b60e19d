// Replacement for the lib_zxing library's CaptureActivity, written for this project. The camera is a
// stand-in: the frame is the image file that the JVM property camera.frame names (stubs/standins/
// CameraFrame writes one). The frame is decoded with com.google.zxing:core, and the activity returns
// RESULT_OK with result_type 1 and result_string, or result_type 2 when no QR code decodes.
package com.uuzuche.lib_zxing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.FileInputStream;
import java.io.IOException;

public class CaptureActivity extends AppCompatActivity {
    private static final String TAG = "CaptureActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = decode(System.getProperty("camera.frame"));
        Bundle bundle = new Bundle();
        if (text != null) {
            bundle.putInt("result_type", 1);
            bundle.putString("result_string", text);
        } else {
            bundle.putInt("result_type", 2);
        }
        setResult(RESULT_OK, new Intent().putExtras(bundle));
        finish();
    }

    private static String decode(String path) {
        if (path == null) {
            return null;
        }
        // Like a camera preview, the frame is taken no finer than the screen: halved while it
        // stays at least the screen's size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        read(path, options);
        options.inSampleSize = 1;
        while (ZXingLibrary.screenWidth > 0 && options.outWidth / (options.inSampleSize * 2) >= ZXingLibrary.screenWidth
                && options.outHeight / (options.inSampleSize * 2) >= ZXingLibrary.screenHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap frame = read(path, options);
        if (frame == null) {
            Log.i(TAG, "No camera frame at " + path);
            return null;
        }
        int w = frame.getWidth();
        int h = frame.getHeight();
        int[] pixels = new int[w * h];
        frame.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        } catch (ReaderException e) {
            Log.i(TAG, "No QR code in the frame");
            return null;
        }
    }

    private static Bitmap read(String path, BitmapFactory.Options options) {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
