package net.lanranor.appgrade.calendar.weekview;

import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;

/**
 * Builds the blocks of the calendar. The user's own agenda is their meetings, appointments and
 * favourite sessions. To place a new meeting or appointment, the busy times of the chosen people
 * (their schedules, fetched from the server) are added, and each free slot of the event's days
 * becomes an "empty" block.
 */
public class WeekEventManager {
    private static final int FIRST_HOUR = 8, LAST_HOUR = 20;

    public List<WeekViewEvent> getEvents(String mailType, long[] personIds) {
        List<WeekViewEvent> events = new ArrayList<>();
        addMyAgenda(events);
        if (TextUtils.isEmpty(mailType)) return events;

        String eventSlug = AppgradeApplication.getEventSlugWithUnifiedLogin();
        if (personIds != null) {
            for (long personId : personIds) {
                if (personId == User.getParticipantId(eventSlug)) continue;
                Cursor cursor = AppgradeDatabase.getInstance().retrieveParticipantSchedule(personId, eventSlug);
                while (cursor.moveToNext()) {
                    events.add(new WeekViewEvent(cursor.getLong(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("name")),
                            "busy", seconds(cursor.getLong(cursor.getColumnIndex("startdate"))), seconds(cursor.getLong(cursor.getColumnIndex("enddate"))),
                            Color.GRAY));
                }
                cursor.close();
            }
        }
        addFreeSlots(events);
        return events;
    }

    private void addMyAgenda(List<WeekViewEvent> events) {
        Cursor cursor = AppgradeDatabase.getInstance().retrieveMeetingsAndAppointments();
        while (cursor.moveToNext()) {
            String type = cursor.getString(cursor.getColumnIndex("type"));
            events.add(new WeekViewEvent(cursor.getLong(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("name")), type,
                    seconds(cursor.getLong(cursor.getColumnIndex("startdate"))), seconds(cursor.getLong(cursor.getColumnIndex("enddate"))),
                    type.equals("meeting") ? AppgradeApplication.listSectionColor : AppgradeApplication.mainColor));
        }
        cursor.close();

        cursor = AppgradeDatabase.mSqliteDatabase.rawQuery("SELECT ongoing._id, ongoing.name, ongoing.startdate, ongoing.enddate FROM ongoing"
                        + " INNER JOIN bookmark ON bookmark.link = ongoing._id AND bookmark.mode = 'ongoing' AND bookmark.type = 'favorite'"
                        + " AND bookmark.active = 1 AND bookmark.event_slug = ongoing.event_slug WHERE ongoing.event_slug = ? GROUP BY ongoing._id",
                new String[]{AppgradeApplication.getCurrentEventSlug()});
        while (cursor.moveToNext()) {
            events.add(new WeekViewEvent(cursor.getLong(0), cursor.getString(1), "ongoing", seconds(cursor.getLong(2)), seconds(cursor.getLong(3)),
                    ResourceManager.getColor(R.color.favorite_on)));
        }
        cursor.close();
    }

    /**
     * Every slot (calendar_min_slot_size minutes) of every event day between FIRST_HOUR and LAST_HOUR
     * that is still to come and overlaps no block.
     */
    private void addFreeSlots(List<WeekViewEvent> events) {
        long start = Long.parseLong(ResourceManager.getString(R.string.event_start_date)) * 1000;
        long end = Long.parseLong(ResourceManager.getString(R.string.event_end_date)) * 1000;
        int slotMinutes = Integer.parseInt(ResourceManager.getString(R.string.calendar_min_slot_size));
        List<WeekViewEvent> busy = new ArrayList<>(events);
        long now = System.currentTimeMillis();

        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(start);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long id = -1;
        for (; day.getTimeInMillis() <= end; day.add(Calendar.DAY_OF_MONTH, 1)) {
            for (int minute = FIRST_HOUR * 60; minute + slotMinutes <= LAST_HOUR * 60; minute += slotMinutes) {
                Calendar slotStart = (Calendar) day.clone();
                slotStart.add(Calendar.MINUTE, minute);
                Calendar slotEnd = (Calendar) slotStart.clone();
                slotEnd.add(Calendar.MINUTE, slotMinutes);
                if (slotStart.getTimeInMillis() < now || overlaps(busy, slotStart, slotEnd)) continue;
                events.add(new WeekViewEvent(id--, "", "empty", slotStart, slotEnd, Color.TRANSPARENT));
            }
        }
    }

    private boolean overlaps(List<WeekViewEvent> busy, Calendar start, Calendar end) {
        for (WeekViewEvent event : busy) {
            if (event.getStartTime().before(end) && event.getEndTime().after(start)) return true;
        }
        return false;
    }

    private Calendar seconds(long seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(seconds * 1000);
        return calendar;
    }
}
