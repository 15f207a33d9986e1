/*
 * Launches the system camera so it saves a JPEG into a folder under the public Pictures directory.
 * The file path is built from a prefix computed on the first call, plus the given name and ".jpg".
 * The path is exposed to the camera through a FileProvider whose authority is the package name
 * plus ".provider". The result comes back to the fragment under request code 100.
 */
package net.lanranor.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import java.io.File;

import net.lanranor.AppgradeApplication;

public class Camera {
    public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    public static final String POS_FIX = ".jpg";
    public static String sPreFix;
    public static String sFolder;

    public static void start(Fragment fragment, String name) {
        takePhoto(fragment, name);
    }

    private static void takePhoto(Fragment fragment, String name) {

        // The prefix is computed only once per process, so sFolder is taken from the first
        // fragment's activity and kept for later calls.
        if (sPreFix == null) {
            sFolder = fragment.getActivity().getPackageResourcePath();
            configureFile();
        }
        Context context = AppgradeApplication.getContext();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // For name "a", the file is the prefix plus "a.jpg", which ends in "IMG_a.jpg" inside the
        // configured folder.
        Uri photoURI = FileProvider.getUriForFile(context,
                context.getApplicationContext().getPackageName()
                        + ".provider",
                new File(sPreFix + name + POS_FIX));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        fragment.startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    private static void configureFile() {
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                sFolder);
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        // The prefix ends in "IMG_", so each name passed to start is appended directly after it.
        sPreFix = mediaStorageDir.getPath() + File.separator +
                "IMG" + "_";
    }
}
