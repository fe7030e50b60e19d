/*
 * Runs under Robolectric. It grants the location permissions and enables the GPS provider,
 * resolves the launcher activity from the package's launch intent and builds it. It then checks
 * that the local and cloud views read "Local" and "Cloud".
 */
package com.evsaza.solar.solarcharger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherFromManifestShowsLocalAndCloud() {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions and the provider are set before the activity is built, because setup runs
        // its lifecycle callbacks right away.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

        // setup drives create, start, resume and visible, so the views exist and are attached when
        // checked.
        Activity splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get();

        assertEquals("Local", ((TextView) splash.findViewById(R.id.local)).getText().toString());
        assertEquals("Cloud", ((TextView) splash.findViewById(R.id.cloud)).getText().toString());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // A missing class is rethrown as AssertionError, which fails the test without the
            // helper declaring a checked exception.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
