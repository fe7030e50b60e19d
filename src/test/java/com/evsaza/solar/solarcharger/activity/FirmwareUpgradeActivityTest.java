/*
 * Tests FirmwareUpgradeActivity under Robolectric against a cloud server and a charger server
 * started through StandIns. It covers downloading firmware images into the app's EcoSolar folder,
 * sending them to the charger, and the refusals and failures in between. Each test first saves the
 * model and version through UserData and sets the active Wi-Fi network with onWifi, then builds
 * the activity, which reads that state. Servers started by a test are stopped in stopStandIns
 * after it.
 */
package com.evsaza.solar.solarcharger.activity;

import static com.evsaza.solar.solarcharger.activity.LocalActivityTest.advanceUntil;
import static com.evsaza.solar.solarcharger.activity.LocalActivityTest.onWifi;
import static com.evsaza.solar.solarcharger.activity.LocalActivityTest.text;
import static com.evsaza.solar.solarcharger.activity.LocalActivityTest.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evsaza.solar.solarcharger.R;
import com.evsaza.solar.solarcharger.StandIns;
import com.evsaza.solar.solarcharger.common.UserData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standins.ChargerServer;
import standins.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared UserData instance; tests write the model, versions and download flag through it with
     * the application context before clicking.
     */
    private final UserData user = UserData.getInstance();
    /**
     * Stays null unless the test starts a charger server, which stopStandIns checks before
     * stopping it.
     */
    private ChargerServer charger;
    private CloudServer cloud;

    @After
    public void stopStandIns() throws Exception {
        // Each server is stopped only if the test started it, so tests that use one server or none
        // do not fail here.
        if (charger != null) charger.stop();
        if (cloud != null) cloud.stop();
    }

    @Test
    public void downloadsFromCloudThenSendsEveryByteToCharger() throws Exception {
        // Firmware images of 3000 bytes, which the STM length check below relies on.
        cloud = StandIns.cloud("--fw-size", "3000");
        charger = StandIns.charger();
        user.saveModelAndVersion(app, "SCP030", "ESP2.30");
        // A network other than the charger's: downloading is refused on the charger network, as
        // fileChecksAndRefusals shows.
        onWifi("HomeNet");
        FirmwareUpgradeActivity a = Robolectric.buildActivity(FirmwareUpgradeActivity.class).setup().get();

        a.findViewById(R.id.btn_download).performClick();
        // The download runs off the main thread, so waitFor polls until the success toast appears.
        StandIns.waitFor(() -> "Download Successfully.".equals(toast()));
        assertEquals("100 %", text(a, R.id.tv_percent));
        // File names join the saved model with the server's versions, here SCP030 with STM1.90 and
        // ESP2.40.
        File dir = new File(a.getFilesDir(), "EcoSolar");
        byte[] stm = Files.readAllBytes(new File(dir, "SCP030_STM1.90.bin").toPath());
        byte[] esp = Files.readAllBytes(new File(dir, "SCP030_ESP2.40.bin").toPath());
        assertEquals(3000, stm.length);

        // The upgrade is sent over the charger's network, so the phone switches to it before the
        // click.
        onWifi("ProvistaSolar_1234");
        a.findViewById(R.id.btn_upgrade).performClick();
        List<Integer> percents = new ArrayList<>();
        // Each round moves the main looper on 50 ms so posted progress updates run, then records
        // the shown percentage.
        advanceUntil(50, () -> {
            int p = Integer.parseInt(text(a, R.id.tv_percent).replace(" %", ""));
            // A 100 left over from the download is skipped until the first upgrade reading has
            // been recorded.
            if (p != 100 || !percents.isEmpty()) percents.add(p);
            return "Upgrade Successfully.".equals(toast());
        });
        // The charger server must have received each image byte for byte under its own target.
        assertArrayEquals(stm, charger.received("STM"));
        assertArrayEquals(esp, charger.received("ESP"));
        // STM fills 0-50 %, ESP 50-100 %, never going back.
        assertTrue(percents.toString(), percents.get(0) < 50 && percents.contains(50));
        for (int i = 1; i < percents.size(); i++) assertTrue(percents.toString(), percents.get(i - 1) <= percents.get(i));
        assertEquals(100, (int) percents.get(percents.size() - 1));
    }

    @Test
    public void fileChecksAndRefusals() throws Exception {
        // The charger already reports the versions the files are named for, which leads to the
        // latest-version refusal below.
        charger = StandIns.charger("--esp", "ESP2.40", "--stm", "STM1.90");
        onWifi("ProvistaSolar_1234");
        FirmwareUpgradeActivity a = Robolectric.buildActivity(FirmwareUpgradeActivity.class).setup().get();
        a.findViewById(R.id.btn_download).performClick();
        // No cloud server runs here; the refusal comes from the network check alone.
        assertEquals("Please switch WIFI to Intenet.", toast());

        File dir = new File(a.getFilesDir(), "EcoSolar");
        dir.mkdirs();
        // Only the STM file exists; the flag and server versions make the activity treat the
        // download as done.
        Files.write(new File(dir, "SCP030_STM1.90.bin").toPath(), new byte[10]);
        user.saveFileDownloadFlag(app, true);
        user.saveServerVersion(app, "ESP2.40", "STM1.90");
        a.findViewById(R.id.btn_upgrade).performClick();
        assertEquals("no ESP file", "Firmware not exist. Please check update first.", toast());

        Files.write(new File(dir, "SCP030_ESP2.40.bin").toPath(), new byte[10]);
        // Both files exist now, but the saved model SCX040 differs from SCP030 in their names, so
        // they are refused.
        user.saveModelAndVersion(app, "SCX040", "ESP2.30");
        a.findViewById(R.id.btn_upgrade).performClick();
        assertEquals("Firmware not match. Please download first.", toast());

        // With the model matching again, the charger's versions equal the server's, so nothing is
        // sent.
        user.saveModelAndVersion(app, "SCP030", "ESP2.30");
        a.findViewById(R.id.btn_upgrade).performClick();
        StandIns.waitFor(() -> "It's latest version.".equals(toast()));

        // Renamed files match the saved model SCX040, so the refusal now comes from the exchange
        // with the charger, and no STM byte is sent.
        for (String name : new String[]{"STM1.90", "ESP2.40"}) {
            new File(dir, "SCP030_" + name + ".bin").renameTo(new File(dir, "SCX040_" + name + ".bin"));
        }
        user.saveModelAndVersion(app, "SCX040", "ESP2.30");
        a.findViewById(R.id.btn_upgrade).performClick();
        StandIns.waitFor(() -> "Sorry, Wrong Model, please Download Again.".equals(toast()));
        assertEquals(0, charger.received("STM").length);
    }

    @Test
    public void failedDownloadOrUpgradeStartGivesTheButtonBack() throws Exception {
        // Empty images make the download fail; a charger with OTA off makes the upgrade fail to
        // start.
        cloud = StandIns.cloud("--fw-size", "0");
        charger = StandIns.charger("--ota", "off");
        user.saveModelAndVersion(app, "SCP030", "ESP2.30");
        onWifi("HomeNet");
        FirmwareUpgradeActivity a = Robolectric.buildActivity(FirmwareUpgradeActivity.class).setup().get();
        a.findViewById(R.id.btn_download).performClick();
        StandIns.waitFor(() -> "Download Failed.".equals(toast()));
        assertTrue(a.findViewById(R.id.btn_download).isEnabled());

        File dir = new File(a.getFilesDir(), "EcoSolar");
        dir.mkdirs();
        for (String name : new String[]{"SCP030_STM1.90.bin", "SCP030_ESP2.40.bin"}) {
            Files.write(new File(dir, name).toPath(), new byte[10]);
        }
        user.saveFileDownloadFlag(app, true);
        user.saveServerVersion(app, "ESP2.40", "STM1.90");
        onWifi("ProvistaSolar_1234");
        a.findViewById(R.id.btn_upgrade).performClick();
        // Waiting for the disabled state first proves the later enabled check is a re-enable, not
        // a button that was never disabled.
        StandIns.waitFor(() -> !a.findViewById(R.id.btn_upgrade).isEnabled());
        StandIns.waitFor(() -> toast().startsWith("Upgrade Failed."));
        assertTrue(a.findViewById(R.id.btn_upgrade).isEnabled());
    }
}
