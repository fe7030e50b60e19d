/*
 * Routes the splash screen's coarse and fine location request.
 * requestPermissionWithPermissionCheck calls requestPermission when both permissions are held,
 * passes a PermissionRequest to showRationaleForLocation when a rationale is due, and otherwise
 * asks the system directly. onRequestPermissionsResult maps the system's answer back to the
 * activity's granted, denied or never-ask-again callbacks. Every request uses the same permission
 * array and request code 1.
 */
package com.evsaza.solar.solarcharger.activity;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class SplashActivityPermissionsDispatcher {
  private static final String[] PERMISSION_REQUESTPERMISSION = new String[] {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

  private static final int REQUEST_REQUESTPERMISSION = 1;

  private SplashActivityPermissionsDispatcher() {
  }

  static void requestPermissionWithPermissionCheck(SplashActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTPERMISSION)) {
      target.requestPermission();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTPERMISSION)) {
        target.showRationaleForLocation(new SplashActivityRequestPermissionPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_REQUESTPERMISSION, REQUEST_REQUESTPERMISSION);
      }
    }
  }

  static void onRequestPermissionsResult(SplashActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_REQUESTPERMISSION:
      // verifyPermissions requires every result to be granted. A denial with no rationale
      // available is treated as never ask again.
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.requestPermission();
      } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTPERMISSION)){
        target.onLocationNeverAskAgain();
      } else {
        target.onPermissionDenied();
      }
      break;
      default:
      break;
    }
  }

  private static final class SplashActivityRequestPermissionPermissionRequest implements PermissionRequest {
    /**
     * A weak reference means a pending request does not keep the activity alive; proceed and
     * cancel do nothing after it is collected.
     */
    private final WeakReference<SplashActivity> weakTarget;

    private SplashActivityRequestPermissionPermissionRequest(SplashActivity target) {
      this.weakTarget = new WeakReference<SplashActivity>(target);
    }

    @Override
    public void proceed() {
      SplashActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_REQUESTPERMISSION, REQUEST_REQUESTPERMISSION);
    }

    @Override
    public void cancel() {
      SplashActivity target = weakTarget.get();
      if (target == null) return;
      target.onPermissionDenied();
    }
  }
}
