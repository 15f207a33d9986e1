package com.android.datetimepicker.time;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.TimePicker;

/**
 * Stand-in for the datetimepicker library's time dialog (not served by any registry): it hands on
 * to the platform's TimePickerDialog and reports the chosen time to the listener, while this
 * fragment is still attached under its tag.
 */
public class TimePickerDialog extends DialogFragment implements android.app.TimePickerDialog.OnTimeSetListener {

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    private OnTimeSetListener mListener;
    private int mHour, mMinute;
    private boolean mIs24HourMode;

    public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.mListener = listener;
        dialog.mHour = hourOfDay;
        dialog.mMinute = minute;
        dialog.mIs24HourMode = is24HourMode;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new android.app.TimePickerDialog(getActivity(), this, mHour, mMinute, mIs24HourMode);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // The view is always null here; the library passes its own clock view.
        if (mListener != null) mListener.onTimeSet(null, hourOfDay, minute);
    }
}
