package net.lanranor.views;

import android.content.Context;

/**
 * The app's toasts: the platform's, under the names the screens use.
 */
public class Toast {
    public static final int LENGTH_SHORT = android.widget.Toast.LENGTH_SHORT;
    public static final int LENGTH_LONG = android.widget.Toast.LENGTH_LONG;

    /**
     * Returns the toast without showing it; the caller still has to call show().
     */
    public static android.widget.Toast makeText(Context context, CharSequence text, int duration) {
        return android.widget.Toast.makeText(context, text, duration);
    }
}
