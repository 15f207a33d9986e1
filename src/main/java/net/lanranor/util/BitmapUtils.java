package net.lanranor.util;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.lanranor.AppgradeApplication;

/**
 * Tints icons and turns a picked picture into a file to upload.
 */
public class BitmapUtils {

    public static void applyColor(ImageView imageView, int colorValue) {
        imageView.setColorFilter(colorValue, PorterDuff.Mode.SRC_IN);
    }

    public static void tintCompoundDrawables(TextView textView, int colorResId) {
        int color = ResourceManager.getColor(colorResId);
        for (Drawable drawable : textView.getCompoundDrawables()) {
            // mutate() keeps the tint from spreading to other views that share this drawable's
            // state.
            if (drawable != null) drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Writes the bitmap as a PNG into the cache folder; null when it cannot be written.
     */
    public static File bitmapToFile(Bitmap bitmap) {
        // The name comes from a timestamp, so two calls in the same millisecond write to the same
        // file.
        File file = new File(AppgradeApplication.getContext().getCacheDir(), "upload_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            return null;
        }
    }
}
