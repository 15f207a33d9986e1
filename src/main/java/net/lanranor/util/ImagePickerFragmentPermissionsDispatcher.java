/*
 * Guards two actions of an ImagePickerFragment behind runtime permissions: writing to external
 * storage and using the camera. Each withCheck method runs its action at once when the permission
 * is held. Otherwise it asks for the permission under its own request code, 5 or 6.
 * onRequestPermissionsResult must then receive the outcome to run the action after a grant.
 */
package net.lanranor.util;

import permissions.dispatcher.PermissionUtils;

final class ImagePickerFragmentPermissionsDispatcher {
    private static final int REQUEST_ALLOWWRITEPERMISSION = 5;

    private static final String[] PERMISSION_ALLOWWRITEPERMISSION = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

    private ImagePickerFragmentPermissionsDispatcher() {}

    static void allowWritePermissionWithCheck(ImagePickerFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_ALLOWWRITEPERMISSION)) {
            target.allowWritePermission();
        } else {
            target.requestPermissions(PERMISSION_ALLOWWRITEPERMISSION, REQUEST_ALLOWWRITEPERMISSION);
        }
    }

    static void onRequestPermissionsResult(ImagePickerFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
        case REQUEST_ALLOWWRITEPERMISSION:
            // For target SDKs below 23, the actual permission state is checked. If the permission
            // is missing, the call returns without running the action, whatever grantResults
            // holds.
            if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_ALLOWWRITEPERMISSION)) {
                return;
            }
            // A denial does nothing; the action runs only when verifyPermissions accepts the grant
            // results.
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.allowWritePermission();
            }
            break;
        case REQUEST_CREATEIMAGEINTENTS:
            if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CREATEIMAGEINTENTS)) {
                return;
            }
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.createImageIntents();
            }
            break;
        // Request codes other than 5 and 6 are ignored.
        default:
            break;
        }
    }

    private static final int REQUEST_CREATEIMAGEINTENTS = 6;

    private static final String[] PERMISSION_CREATEIMAGEINTENTS = new String[] {"android.permission.CAMERA"};

    static void createImageIntentsWithCheck(ImagePickerFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CREATEIMAGEINTENTS)) {
            target.createImageIntents();
        } else {
            target.requestPermissions(PERMISSION_CREATEIMAGEINTENTS, REQUEST_CREATEIMAGEINTENTS);
        }
    }
}
