/*
 * A TextView used as a flat button in the app's mainColor. Each drawable-state change sets the
 * background to mainColor, darker while pressed, with white text. Disabling fades the view to half
 * opacity.
 */
package net.lanranor.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import net.lanranor.AppgradeApplication;
import net.lanranor.util.ColorUtils;

public class BorderlessMainColorButton extends TextView {

	public BorderlessMainColorButton(Context context) {
		super(context);
	}

    public BorderlessMainColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BorderlessMainColorButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		setBackgroundColor(isPressed() ? ColorUtils.darkenColor(AppgradeApplication.mainColor) : AppgradeApplication.mainColor);
		setTextColor(getContext().getResources().getColor(android.R.color.white));
	}

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

		// View.setAlpha exists only from Honeycomb on, so older devices show a disabled button at
		// full opacity.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.setAlpha(isEnabled() ? 1f : 0.5f);
		}
    }
}
