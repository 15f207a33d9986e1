package net.lanranor.appgrade.calendar.weekview;

import java.util.Calendar;

/**
 * One block of the calendar: a meeting, an appointment, a session, a participant's busy time, or a
 * free ("empty") slot that a new meeting or appointment can take.
 */
public class WeekViewEvent {
    private final long mId;
    private final String mName;
    private final String mType;
    private final Calendar mStartTime;
    private final Calendar mEndTime;
    private final int mColor;

    public WeekViewEvent(long id, String name, String type, Calendar startTime, Calendar endTime, int color) {
        mId = id;
        mName = name;
        mType = type;
        mStartTime = startTime;
        mEndTime = endTime;
        mColor = color;
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getType() {
        return mType;
    }

    public Calendar getStartTime() {
        return mStartTime;
    }

    public Calendar getEndTime() {
        return mEndTime;
    }

    public int getColor() {
        return mColor;
    }
}
