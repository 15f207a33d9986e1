/*
 * Lets a detail screen obtain a picture from the gallery or the camera. showChooser offers two
 * items and routes each through the permissions dispatcher. The dispatcher calls
 * allowWritePermission or createImageIntents only once the check passes. The gallery is opened
 * with request code 101. The camera path stores a timestamp name in mPhotoName and starts Camera
 * with it. onActivityResult picks the decoder by request code, stores the bitmap in mImageChosen
 * and calls configImageChosen. Cancelled, unmatched or undecodable results leave the previous
 * picture untouched.
 */
package net.lanranor.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import java.io.IOException;
import java.io.InputStream;

import net.lanranor.R;

/**
 * A detail screen that lets the user pick a picture, from the gallery or the camera (each after its
 * permission), and hands the picture to configImageChosen.
 */
public abstract class ImagePickerFragment extends DetailFragment {
    /**
     * This code must differ from Camera.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE, or the two result
     * branches could not be told apart.
     */
    private static final int GALLERY_REQUEST_CODE = 101;

    protected Bitmap mImageChosen;
    private String mPhotoName;

    protected abstract void configImageChosen(Bitmap imageChosen);

    protected void showChooser() {
        String[] choices = {ResourceManager.getString(R.string.image_picker_gallery), ResourceManager.getString(R.string.image_picker_camera)};
        new AlertDialog.Builder(getActivity())
                .setTitle(ResourceManager.getString(R.string.timeline_add_photo))
                .setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into choices: 0 is the gallery, 1 the camera.
                        if (which == 0) ImagePickerFragmentPermissionsDispatcher.allowWritePermissionWithCheck(ImagePickerFragment.this);
                        else ImagePickerFragmentPermissionsDispatcher.createImageIntentsWithCheck(ImagePickerFragment.this);
                    }
                })
                .show();
    }

    /**
     * Opens the gallery.
     */
    void allowWritePermission() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY_REQUEST_CODE);
    }

    /**
     * Opens the camera, which writes the photo to a file of its own.
     */
    void createImageIntents() {
        // The name is kept so the result handler can rebuild the same file path the camera wrote
        // to.
        mPhotoName = String.valueOf(System.currentTimeMillis());
        Camera.start(this, mPhotoName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding the result lets the dispatcher run the guarded method once the permission is
        // granted.
        ImagePickerFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) return;
        Bitmap bitmap = null;
        if (requestCode == GALLERY_REQUEST_CODE && data != null && data.getData() != null) {
            bitmap = decode(data.getData());
        } else if (requestCode == Camera.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE && mPhotoName != null) {
            // The path is Camera.sPreFix + mPhotoName + Camera.POS_FIX, matching the name passed
            // to Camera.start.
            bitmap = BitmapFactory.decodeFile(Camera.sPreFix + mPhotoName + Camera.POS_FIX);
        }
        // A null bitmap means the decode failed or no branch matched, and configImageChosen is not
        // called.
        if (bitmap == null) return;
        mImageChosen = bitmap;
        configImageChosen(mImageChosen);
    }

    private Bitmap decode(Uri uri) {
        // try-with-resources closes the stream whether or not decoding succeeds.
        try (InputStream stream = getActivity().getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(stream);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
