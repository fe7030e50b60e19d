/*
 * Routes the camera permission request for AddDeviceActivity to that activity's callbacks.
 * requestPermissionWithPermissionCheck reports a held permission to requestPermission, hands a
 * PermissionRequest to the rationale callback, or asks the system with request code 0.
 * onRequestPermissionsResult then maps the system's answer for that code to requestPermission,
 * onPermissionDenied or onCameraNeverAskAgain.
 */
package com.evsaza.solar.solarcharger.activity;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class AddDeviceActivityPermissionsDispatcher {
  private static final String[] PERMISSION_REQUESTPERMISSION = new String[] {"android.permission.CAMERA"};

  /**
   * onRequestPermissionsResult matches this code; results with any other code are ignored.
   */
  private static final int REQUEST_REQUESTPERMISSION = 0;

  private AddDeviceActivityPermissionsDispatcher() {
  }

  static void requestPermissionWithPermissionCheck(AddDeviceActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTPERMISSION)) {
      target.requestPermission();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTPERMISSION)) {
        target.showRationaleForCamera(new AddDeviceActivityRequestPermissionPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_REQUESTPERMISSION, REQUEST_REQUESTPERMISSION);
      }
    }
  }

  static void onRequestPermissionsResult(AddDeviceActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_REQUESTPERMISSION:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.requestPermission();
        } else {
          // After a denial, a false rationale flag means the system will not ask again. The
          // settings dialog is then shown instead of the retry tip.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTPERMISSION)) {
            target.onCameraNeverAskAgain();
          } else {
            target.onPermissionDenied();
          }
        }
        break;
      default:
        break;
    }
  }

  private static final class AddDeviceActivityRequestPermissionPermissionRequest implements PermissionRequest {
    /**
     * The reference is weak so that a pending rationale request does not keep a finished activity
     * alive. Once the activity has been collected, proceed and cancel do nothing.
     */
    private final WeakReference<AddDeviceActivity> weakTarget;

    private AddDeviceActivityRequestPermissionPermissionRequest(AddDeviceActivity target) {
      this.weakTarget = new WeakReference<>(target);
    }

    @Override
    public void proceed() {
      AddDeviceActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_REQUESTPERMISSION, REQUEST_REQUESTPERMISSION);
    }

    @Override
    public void cancel() {
      AddDeviceActivity target = weakTarget.get();
      if (target == null) return;
      target.onPermissionDenied();
    }
  }
}
