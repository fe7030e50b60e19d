/*
 * Runs the app under Robolectric with native graphics, against local cloud and charger servers,
 * then reports what the launcher activity shows. Server options come from system properties split
 * on whitespace. After setup, the test waits, drains the main looper, walks the visible view tree
 * and, if a dialog is still showing, paints it over the screen. The finally block stops both
 * servers even when launch or output fails.
 */
package com.evsaza.solar.solarcharger;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import standins.ChargerServer;
import standins.CloudServer;

/**
 * The start command (README): starts the cloud and charger stand-ins (options in the
 * cloud.args and charger.args properties), launches the manifest's launcher activity, prints the
 * texts on screen (a dialog's too) and any toast, and saves the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Both servers start before the try block, so finally only ever stops servers that were
        // created.
        CloudServer cloud = StandIns.cloud(args("cloud.args"));
        ChargerServer charger = StandIns.charger(args("charger.args"));
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                    .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // The sleep gives work on the app's own threads time to finish. waitFor with an
            // always-true condition then idles the main looper exactly once, which runs callbacks
            // those threads posted.
            Thread.sleep(1000);
            StandIns.waitFor(() -> true);

            System.out.println("== " + activity.getClass().getSimpleName());
            View root = activity.getWindow().getDecorView();
            print(root);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only the latest dialog is considered, and only while it is showing, so a dismissed
            // dialog counts as absent.
            View top = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
            if (top != null) {
                System.out.println("== dialog");
                print(top);
            }
            // Only the most recent toast's text is printed, even if several were shown.
            if (ShadowToast.shownToastCount() > 0) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            // The root must already have a nonzero size from layout, since createBitmap throws on
            // a zero width or height.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            root.draw(canvas);
            if (top != null) {
                // A translucent black wash dims the screen before the dialog is drawn centred on
                // it. For example, a 1080 by 1920 root with a 900 by 600 dialog translates by 90
                // and 660.
                canvas.drawARGB(0x66, 0, 0, 0);
                canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
                top.draw(canvas);
            }
            // The path is relative to the working directory, and the target folder must already
            // exist or FileOutputStream throws.
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen saved to " + png.getAbsolutePath());
        } finally {
            cloud.stop();
            charger.stop();
        }
    }

    private static String[] args(String property) {
        // A missing or blank property yields no arguments. Otherwise the value splits on runs of
        // whitespace, so "x  y z" becomes three arguments.
        String value = System.getProperty(property, "").trim();
        return value.isEmpty() ? new String[0] : value.split("\\s+");
    }

    private static void print(View view) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextViews with empty text are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
