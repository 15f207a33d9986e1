/*
 * Gates two actions of LeadFormFragment behind runtime permissions: writing to external storage
 * and using the camera. Each *WithCheck method runs its action at once when the permission is
 * already held, and otherwise requests it with its own request code. onRequestPermissionsResult
 * maps that code back to the action and runs it only when the grant is confirmed.
 */
package net.lanranor.appgrade.lead;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

final class LeadFormFragmentPermissionsDispatcher {
    private static final int REQUEST_ALLOWWRITEPERMISSION = 0;

    private static final int REQUEST_STARTCAMERA = 1;

    /**
     * Each request asks for exactly one permission, and the same array serves both the check and
     * the request.
     */
    private static final String[] PERMISSION_ALLOWWRITEPERMISSION = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static final String[] PERMISSION_STARTCAMERA = new String[] {Manifest.permission.CAMERA};

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private LeadFormFragmentPermissionsDispatcher() {
    }

    static void allowWritePermissionWithCheck(LeadFormFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_ALLOWWRITEPERMISSION)) {
            target.allowWritePermission();
        } else {
            target.requestPermissions(PERMISSION_ALLOWWRITEPERMISSION,
                    REQUEST_ALLOWWRITEPERMISSION);
        }
    }

    static void startCameraWithCheck(LeadFormFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_STARTCAMERA)) {
            target.startCamera();
        } else {
            target.requestPermissions(PERMISSION_STARTCAMERA, REQUEST_STARTCAMERA);
        }
    }

    static void onRequestPermissionsResult(LeadFormFragment target, int requestCode,
            int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ALLOWWRITEPERMISSION:
                // When the target SDK is below 23, the action also needs hasSelfPermissions to
                // pass; from 23 up, the grant results alone decide. A denied result calls nothing.
                if (!(PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23
                        && !PermissionUtils.hasSelfPermissions(target.getActivity(),
                        PERMISSION_ALLOWWRITEPERMISSION)) && PermissionUtils.verifyPermissions(
                        grantResults)) {
                    target.allowWritePermission();
                }
                break;
            case REQUEST_STARTCAMERA:
                if (!(PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23
                        && !PermissionUtils.hasSelfPermissions(target.getActivity(),
                        PERMISSION_STARTCAMERA)) && PermissionUtils.verifyPermissions(
                        grantResults)) {
                    target.startCamera();
                }
                break;
            // Request codes other than 0 and 1 are ignored.
            default:
                break;
        }
    }
}
