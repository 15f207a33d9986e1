/*
 * Turns the result of an image upload into a local broadcast on UPLOAD_IMAGE_BROADCAST. A boolean
 * extra "success" tells receivers which case happened, and on success the image and thumbnail URLs
 * come along as string extras.
 */
package net.lanranor.contentmanager.callback.post;

import android.graphics.Bitmap;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.callback.post.jsonresponse.UploadImage;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Reports the URLs of an uploaded picture (a timeline post's) or the failure.
 */
public class UploadImageCallback implements Callback<UploadImage> {

    public static final String UPLOAD_IMAGE_BROADCAST = "upload_image_broadcast";

    public UploadImageCallback(Bitmap bitmap) {
    }

    @Override
    public void success(UploadImage result, Response response) {
        Intent intent = new Intent(UPLOAD_IMAGE_BROADCAST);
        intent.putExtra("success", true);
        intent.putExtra("attachment_image", result.image);
        intent.putExtra("attachment_thumbnail", result.thumbnail);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }

    @Override
    public void failure(RetrofitError error) {
        // The failure intent carries no URL extras, so a receiver should read attachment_image and
        // attachment_thumbnail only when "success" is true.
        Intent intent = new Intent(UPLOAD_IMAGE_BROADCAST);
        intent.putExtra("success", false);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }
}
