package com.evsaza.solar.solarcharger.activity;

import static com.evsaza.solar.solarcharger.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.evsaza.solar.solarcharger.R;
import com.evsaza.solar.solarcharger.StandIns;
import com.evsaza.solar.solarcharger.common.UserData;
import com.evsaza.solar.solarcharger.utils.Tools;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import standins.CameraFrame;
import standins.CloudServer;

/**
 * NATIVE graphics mode is needed so that Bitmap drawing and PNG encoding make real pixels for the
 * QR decoder to read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddDeviceActivityTest {
    /**
     * Six colon-separated hex pairs, so it passes macChecker; the test encodes this same ID into a
     * QR frame.
     */
    private static final String ID = "AA:BB:CC:DD:EE:0B";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private CloudServer cloud;

    @After
    public void stop() {
        // The frame file lives in the per-test temporary folder, so the property is cleared rather
        // than left pointing at a deleted file.
        System.clearProperty("camera.frame");
        // The macChecker test never starts a server, so cloud can still be null here.
        if (cloud != null) {
            cloud.stop();
        }
    }

    /**
     * setup() runs create, start and resume, so the views exist when the activity is returned.
     */
    private static AddDeviceActivity open(Intent intent) {
        return Robolectric.buildActivity(AddDeviceActivity.class, intent).setup().get();
    }

    /**
     * Only types and clicks; the activity itself validates the ID and sends the bind request.
     */
    private static void save(AddDeviceActivity a, String id) {
        ((EditText) a.findViewById(R.id.et_mac)).setText(id);
        a.findViewById(R.id.btn_save).performClick();
    }

    /** Scans the frame the camera.frame property names and hands the result back as Android would. */
    private static void scan(AddDeviceActivity a) {
        a.findViewById(R.id.rl_QRCodeScan).performClick();
        // The scan button must start its child for a result, and the assertion pins that request
        // to code 12.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(12, started.requestCode);
        // CaptureActivity is built with the same intent. It must have set its result by the end of
        // setup, because its result code and intent are read straight away.
        ShadowActivity capture = shadowOf(Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get());
        // receiveResult matches the started intent to its request code and delivers the capture's
        // result to the add screen, as a real return would.
        shadowOf(a).receiveResult(started.intent, capture.getResultCode(), capture.getResultIntent());
    }

    @Test
    public void bindsAScannedOrTypedIdOnceAndRefusesAMalformedOne() throws Exception {
        cloud = StandIns.cloud("--account", "a@b.com:pw");
        CloudActivityTest.login();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AddDeviceActivity a = open(new Intent().putExtra("Activity", "AddDevice"));

        // No colons, so macChecker rejects it and the toast appears at once, before any request.
        save(a, "AABBCCDDEE0A");
        assertEquals("Please input a valid Device ID", ShadowToast.getTextOfLatestToast());
        // The pause gives any stray bind request time to reach the server before the test asserts
        // that nothing was bound.
        Thread.sleep(500);
        assertFalse(cloud.isBound("AABBCCDDEE0A"));

        // An all-white 300x300 image holds no QR code, so decoding it must end in the failure
        // toast.
        File blank = tmp.newFile("blank.png");
        Bitmap white = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        white.eraseColor(0xFFFFFFFF);
        try (FileOutputStream out = new FileOutputStream(blank)) {
            white.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("camera.frame", blank.getPath());
        scan(a);
        assertEquals("Scan QR code failed!", ShadowToast.getTextOfLatestToast());

        System.setProperty("camera.frame", CameraFrame.write(ID, tmp.newFile("frame.png")).getPath());
        scan(a);
        // A successful scan fills the ID field with the decoded text but does not save it; the
        // separate click below does.
        assertEquals(ID, ((EditText) a.findViewById(R.id.et_mac)).getText().toString());
        a.findViewById(R.id.btn_save).performClick();
        waitFor(a::isFinishing);
        assertTrue(cloud.isBound(ID));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // restoreInfo reloads from storage, which proves the MAC was persisted and not only held
        // in memory.
        UserData.getInstance().restoreInfo(a);
        assertEquals(ID, UserData.getInstance().getMac());

        AddDeviceActivity b = open(new Intent());
        // The lower-case copy still passes macChecker, which ignores case. The server answers that
        // it is already bound, so this second screen must stay open.
        save(b, ID.toLowerCase());
        waitFor(() -> "Device Already Bind".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(b.isFinishing());
    }

    @Test
    public void macCheckerTakesSixHexPairsJoinedByColons() {
        assertTrue(Tools.macChecker("aa:BB:cc:0d:9E:f1"));
        // Each bad input breaks one rule: null, empty, no separators, dashes, five pairs, seven
        // pairs, a non-hex G, uneven pair widths and a leading space.
        for (String bad : new String[]{null, "", "AABBCCDDEEFF", "AA-BB-CC-DD-EE-FF", "AA:BB:CC:DD:EE",
                "AA:BB:CC:DD:EE:FF:00", "AA:BB:CC:DD:EE:FG", "A:BB:CC:DD:EE:FFF", " AA:BB:CC:DD:EE:FF"}) {
            assertFalse(bad, Tools.macChecker(bad));
        }
    }
}
