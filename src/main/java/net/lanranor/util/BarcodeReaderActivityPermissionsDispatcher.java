/*
 * Guards BarcodeReaderActivity.barcodeResume behind the camera permission. It calls it directly
 * when the permission is held, or requests the permission and calls it from the result callback
 * once it is granted. Request code 4 ties the request to its result.
 */
package net.lanranor.util;

import android.Manifest;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

@SuppressWarnings("ALL")
final class BarcodeReaderActivityPermissionsDispatcher {
  private static final int REQUEST_BARCODERESUME = 4;

  private static final String[] PERMISSION_BARCODERESUME = new String[]{Manifest.permission.CAMERA};

  private BarcodeReaderActivityPermissionsDispatcher() {
  }

  static void barcodeResumeWithCheck(@NonNull BarcodeReaderActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_BARCODERESUME)) {
      target.barcodeResume();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_BARCODERESUME, REQUEST_BARCODERESUME);
    }
  }

  static void onRequestPermissionsResult(@NonNull BarcodeReaderActivity target, int requestCode,
      @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_BARCODERESUME:
      // Runs only if every requested permission was granted. It is also skipped when the target
      // SDK is below 23 and the permission is still missing.
      if (!(PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_BARCODERESUME)) && PermissionUtils.verifyPermissions(grantResults)) {
        target.barcodeResume();
      }
      break;
      default:
      break;
    }
  }
}
