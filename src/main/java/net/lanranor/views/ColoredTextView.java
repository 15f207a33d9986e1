/*
 * A text view whose text takes the app-wide list section colour at construction, whether it is
 * built in code or from a layout.
 */
package net.lanranor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import net.lanranor.AppgradeApplication;

/**
 * Text in the current event's section colour.
 */
public class ColoredTextView extends TextView {

    public ColoredTextView(Context context) {
        super(context);
        setTextColor(AppgradeApplication.listSectionColor);
    }

    public ColoredTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(AppgradeApplication.listSectionColor);
    }
}
