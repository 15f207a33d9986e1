/*
 * A platform button drawn in the app-wide button colour, darkened while pressed, with white text;
 * a disabled one is drawn at half opacity.
 */
package net.lanranor.views;

import android.content.Context;
import android.util.AttributeSet;

import net.lanranor.AppgradeApplication;
import net.lanranor.util.ColorUtils;

/**
 * A button in the app's button colour, darker while pressed, with white text.
 */
public class Button extends android.widget.Button {

    public Button(Context context) {
        super(context);
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Runs on every drawable state change, so pressing and releasing switch between the
        // darkened and the plain colour.
        setBackgroundColor(isPressed() ? ColorUtils.darkenColor(AppgradeApplication.buttonColor) : AppgradeApplication.buttonColor);
        setTextColor(getContext().getResources().getColor(android.R.color.white));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }
}
