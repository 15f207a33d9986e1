/*
 * A getbase floating action button in the app-wide button colour, with a darker shade of it while
 * pressed; both constructors apply these colours.
 */
package net.lanranor.views;

import android.content.Context;
import android.util.AttributeSet;

import net.lanranor.AppgradeApplication;
import net.lanranor.util.ColorUtils;

/**
 * A floating action button in the app's button colour.
 */
public class FloatingActionButton extends com.getbase.floatingactionbutton.FloatingActionButton {

    public FloatingActionButton(Context context) {
        super(context);
        setColors();
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColors();
    }

    /**
     * The colours are read only at construction, so changing the app colour later leaves existing
     * buttons unchanged.
     */
    private void setColors() {
        setColorNormal(AppgradeApplication.buttonColor);
        setColorPressed(ColorUtils.darkenColor(AppgradeApplication.buttonColor));
    }
}
