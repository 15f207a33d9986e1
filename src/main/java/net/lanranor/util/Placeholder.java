/*
 * Builds placeholder images for thumbnails and people. Each method stacks a tinted placeholder
 * drawable over an opaque white ColorDrawable in a LayerDrawable. The LayerDrawable draws its
 * first layer at the bottom, so transparent parts of the placeholder show white. Loading variants
 * tint with the list section color or a color the caller passes; empty variants tint with the
 * disabled color. Colors come from AppgradeApplication fields at call time, and every call builds
 * new drawables.
 */
package net.lanranor.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;

public class Placeholder {

	public static Drawable loadingThumbnailImage(int color) {
		Drawable backgroundDrawable = new ColorDrawable(AppgradeApplication.getContext().getResources().getColor(android.R.color.white));
		Drawable listSectionPlaceholder = AppgradeApplication.getContext().getResources().getDrawable(R.drawable.image_placeholder);
        assert listSectionPlaceholder != null;
        // mutate() gives this drawable its own state, so the tint does not spread to other
        // drawables loaded from the same resource. SRC_ATOP paints the color only where the
        // placeholder is opaque, which keeps its shape.
        listSectionPlaceholder.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

		return new LayerDrawable(new Drawable[] { backgroundDrawable, listSectionPlaceholder });
	}

	public static Drawable loadingThumbnailImage() {
		// Reads the list section color as it stands at this call, so a later change to that field
		// affects only placeholders built after it.
		return loadingThumbnailImage(AppgradeApplication.listSectionColor);
	}

	public static Drawable emptyThumbnailImage() {
		Drawable backgroundDrawable = new ColorDrawable(AppgradeApplication.getContext().getResources().getColor(android.R.color.white));
		Drawable disabledPlaceholder = AppgradeApplication.getContext().getResources().getDrawable(R.drawable.image_placeholder);
        assert disabledPlaceholder != null;
        disabledPlaceholder.mutate().setColorFilter(AppgradeApplication.disabledColor, PorterDuff.Mode.SRC_ATOP);

		return new LayerDrawable(new Drawable[] { backgroundDrawable, disabledPlaceholder });
	}

	public static Drawable loadingPersonImage() {
		Drawable backgroundDrawable = new ColorDrawable(AppgradeApplication.getContext().getResources().getColor(android.R.color.white));
		Drawable listSectionPlaceholder = AppgradeApplication.getContext().getResources().getDrawable(R.drawable.person_placeholder);
        assert listSectionPlaceholder != null;
        listSectionPlaceholder.mutate().setColorFilter(AppgradeApplication.listSectionColor, PorterDuff.Mode.SRC_ATOP);

		return new LayerDrawable(new Drawable[] { backgroundDrawable, listSectionPlaceholder });
	}
	
	public static Drawable emptyPersonImage() {
		Drawable backgroundDrawable = new ColorDrawable(AppgradeApplication.getContext().getResources().getColor(android.R.color.white));
		Drawable disabledPlaceholder = AppgradeApplication.getContext().getResources().getDrawable(R.drawable.person_placeholder);
        assert disabledPlaceholder != null;
        disabledPlaceholder.mutate().setColorFilter(AppgradeApplication.disabledColor, PorterDuff.Mode.SRC_ATOP);

		return new LayerDrawable(new Drawable[] { backgroundDrawable, disabledPlaceholder });
	}
}
