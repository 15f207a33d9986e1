package net.lanranor.util;

import android.graphics.Color;

/**
 * Colour arithmetic for pressed states.
 */
public class ColorUtils {

    /**
     * The same colour at 80% of its brightness.
     */
    public static int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only the brightness is scaled, so V 0.5 becomes 0.4; hue, saturation and alpha stay the
        // same.
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }
}
