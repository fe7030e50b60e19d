package com.evsaza.solar.solarcharger;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import standins.ChargerServer;
import standins.CloudServer;

/**
 * Starts the stand-ins on the ports that surefire's http.proxyPort and device.port name, and
 * waits for work that the app hands to its own threads.
 */
public final class StandIns {

    public static CloudServer cloud(String... args) throws Exception {
        return CloudServer.start(withPort(System.getProperty("http.proxyPort"), args));
    }

    public static ChargerServer charger(String... args) throws Exception {
        return ChargerServer.start(withPort(System.getProperty("device.port"), args));
    }

    /** Runs the main looper until condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    private static String[] withPort(String port, String[] args) {
        String[] all = new String[args.length + 2];
        all[0] = "--port";
        all[1] = port;
        System.arraycopy(args, 0, all, 2, args.length);
        return all;
    }
}
