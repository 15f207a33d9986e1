/*
 * A button colored from the shared buttonColor. On each drawable-state change (press, focus,
 * enable), the background is set to buttonColor, or a darker shade while pressed, and the text is
 * set to white.
 */
package net.lanranor.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import net.lanranor.AppgradeApplication;
import net.lanranor.util.ColorUtils;

public class BarcodeButton extends AppCompatButton {

	public BarcodeButton(Context context) {
		super(context);
	}

    public BarcodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarcodeButton(Context context, AttributeSet attrs, int defStyle) {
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

        // Runs after super.setEnabled, whose state refresh has already set the background in
        // drawableStateChanged. The MULTIPLY filter therefore lands on the current background; a
        // disabled button uses disabledColor.
        int color = isEnabled() ? AppgradeApplication.buttonColor : AppgradeApplication.disabledColor;
        Drawable background = getBackground();
        background.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        setBackgroundDrawable(background);
    }
}
