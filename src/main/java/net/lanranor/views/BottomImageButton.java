package net.lanranor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * A button of a bottom bar; a disabled one fades.
 */
public class BottomImageButton extends ImageButton {

    public BottomImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabled buttons drop to 30% opacity, and enabling restores full opacity.
        setAlpha(enabled ? 1f : 0.3f);
    }
}
