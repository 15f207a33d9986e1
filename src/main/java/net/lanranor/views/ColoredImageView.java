/*
 * An image view whose drawable is tinted with the app-wide list section colour, whether it is
 * built in code or from a layout.
 */
package net.lanranor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.lanranor.AppgradeApplication;

/**
 * An icon tinted with the current event's section colour.
 */
public class ColoredImageView extends ImageView {

    public ColoredImageView(Context context) {
        super(context);
        // The colour is read once here, so a later change to it leaves existing views as they
        // were.
        setColorFilter(AppgradeApplication.listSectionColor);
    }

    public ColoredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorFilter(AppgradeApplication.listSectionColor);
    }
}
