/*
 * A TextView used as a flat button. Each drawable-state change sets the background to buttonColor,
 * darker while pressed, with white text. Disabling fades the view to half opacity.
 */
package net.lanranor.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import net.lanranor.AppgradeApplication;
import net.lanranor.util.ColorUtils;

public class BorderlessButton extends TextView {

	public BorderlessButton(Context context) {
		super(context);
	}

    public BorderlessButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BorderlessButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		setBackgroundColor(isPressed() ? ColorUtils.darkenColor(AppgradeApplication.buttonColor) : AppgradeApplication.buttonColor);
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
