package net.lanranor.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates shown in an event's own time zone.
 */
public class DateFormatter {

    public static String format(long millis, String pattern, String timezoneId) {
        // A new formatter on every call, because a SimpleDateFormat must not be shared across
        // threads.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // A null or empty id keeps the device's time zone, and an unknown id falls back to GMT.
        if (timezoneId != null && !timezoneId.isEmpty()) format.setTimeZone(TimeZone.getTimeZone(timezoneId));
        return format.format(new Date(millis));
    }

    /**
     * A time as the lists show it ("09:00 to 10:30"): the event's patterns already give that form,
     * so only surrounding blanks go.
     */
    public static String correctTime(String formattedTime) {
        // formattedTime must not be null.
        return formattedTime.trim();
    }
}
