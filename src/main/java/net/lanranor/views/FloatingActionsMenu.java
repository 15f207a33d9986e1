package net.lanranor.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A floating button that opens the floating buttons added to it.
 */
public class FloatingActionsMenu extends com.getbase.floatingactionbutton.FloatingActionsMenu {

    /**
     * This is the only constructor, so the menu can only be inflated from a layout.
     */
    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
