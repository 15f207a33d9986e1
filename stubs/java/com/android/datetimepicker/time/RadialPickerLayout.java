package com.android.datetimepicker.time;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the datetimepicker library's clock view (not served by any registry): the platform's
 * TimePickerDialog draws the clock, so this is only the type that OnTimeSetListener names.
 */
public class RadialPickerLayout extends FrameLayout {
    public RadialPickerLayout(Context context) {
        super(context);
    }
}
