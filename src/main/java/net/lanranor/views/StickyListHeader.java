package net.lanranor.views;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.lanranor.AppgradeApplication;

/**
 * The header of a section of a sticky list: its title on the section colour.
 */
public class StickyListHeader extends LinearLayout {
    public TextView mText;

    public StickyListHeader(Context context) {
        super(context);
        setBackgroundColor(AppgradeApplication.listSectionColor);
        mText = new TextView(context);
        mText.setTextColor(Color.WHITE);
        // 8dp in pixels, so 16px at density 2. The left side gets twice that, 32px.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        mText.setPadding(padding * 2, padding, padding, padding);
        addView(mText);
    }
}
