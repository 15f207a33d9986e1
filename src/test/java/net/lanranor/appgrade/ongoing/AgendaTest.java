/*
 * Exercises sessions, session alarms and the calendar's comparison of agendas through the main
 * activity under Robolectric. Detail screens are driven by finding a cell by its title text,
 * clicking it and then the dialog it opens. Alarms are read from the shadow alarm manager and
 * fired by hand, and a notification's intent starts a fresh activity. Seed times in seconds become
 * milliseconds through Host.seedTime.
 */
package net.lanranor.appgrade.ongoing;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.lanranor.R;
import net.lanranor.appgrade.calendar.CalendarFragment;
import net.lanranor.appgrade.calendar.weekview.WeekEventManager;
import net.lanranor.appgrade.calendar.weekview.WeekViewEvent;
import net.lanranor.appgrade.mail.EntityListActivity;
import net.lanranor.appgrade.mail.NewMailFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.model.OnGoing;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.support.Host;
import net.lanranor.util.ResourceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The agenda: sessions, a session's alarm, and the calendar with a comparison of agendas. */
@RunWith(RobolectricTestRunner.class)
public class AgendaTest {

    /** The cell of a detail screen whose title is the given text. */
    private static View cell(View root, String title) {
        // Checks that the title is among the screen's texts before searching, and fails with the
        // title named if it is not.
        for (String text : Host.texts(root)) {
            if (text.equals(title)) return findText(root, text);
        }
        throw new AssertionError("no cell " + title);
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            while (!view.hasOnClickListeners()) view = (View) view.getParent();
            return view;
        }
        // Searches depth first with children in order, so the first match in tree order wins.
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The day of a seed time as the session's detail writes it. */
    private static String day(long seconds) {
        // Formats with the app's date_format string and the default locale, so the result equals
        // the text the detail cell shows.
        return new SimpleDateFormat(ResourceManager.getString(R.string.date_format), Locale.getDefault()).format(new Date(Host.seedTime(seconds)));
    }

    @Test
    public void aSessionShowsItsSpeakerAndItsAlarmFiresIntoTheSession() throws Exception {
        MainActivity activity = Host.launch();
        NavigationManager.open(activity, "ongoing", "conference");
        Host.settle();
        assertTrue(Host.listed(Host.shown(activity).getView()).contains("Opening keynote: packaging in 2030"));

        // Opens the session by its numeric id, whereas the list above is opened by name.
        NavigationManager.open(activity, "ongoing", 501);
        Host.settle();
        View detail = Host.shown(activity).getView();
        assertTrue(Host.texts(detail).contains("Dr. Helena Prado"));
        assertTrue(Host.texts(detail).contains("Main hall"));

        // The cell titled with the session's day opens the alarm dialog; the positive button
        // accepts the choice the dialog shows.
        Host.click(cell(detail, day(1805112000)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertTrue(OnGoing.retrieveData(501).hasAlarm());
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // The next scheduled alarm's pending intent is sent by hand, as the alarm going off would
        // send it.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        alarm.operation.send();
        Host.settle();

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under id 501, the same id as the session.
        Notification notification = shadowOf(notifications).getNotification(501);
        assertEquals("Opening keynote: packaging in 2030", shadowOf(notification).getContentTitle().toString());
        // The notification's saved intent launches a new activity, which must open the session's
        // detail.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        Host.settle();
        assertTrue(Host.shown(opened) instanceof OnGoingDetailFragment);

        // the alarm is cleared
        Host.click(cell(Host.shown(opened).getView(), day(1805112000)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        // Clearing removes both the session's alarm flag and the scheduled alarm.
        assertFalse(OnGoing.retrieveData(501).hasAlarm());
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void anAlarmRingsAtTheChoiceItsDialogShows() throws Exception {
        MainActivity activity = Host.launch();
        NavigationManager.open(activity, "ongoing", 501);
        Host.settle();
        View alarmCell = cell(Host.shown(activity).getView(), day(1805112000));
        // "15 minutes" picked, then cancelled; the dialog opens again on "1 hour"
        Host.click(alarmCell);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the item at position 1, then cancels the dialog.
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.click(alarmCell);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // The alarm is due one hour before the session: the session's time in milliseconds minus
        // 60 * 60 * 1000 = 3,600,000 ms.
        assertEquals(Host.seedTime(1805112000) - 60 * 60 * 1000, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void theCalendarComparesAgendasAndAFreeSlotStartsAMeeting() throws Exception {
        MainActivity activity = Host.launch();
        Host.signIn("ana@example.com", "secret123");
        NavigationManager.open(activity, "calendar", "calendar");
        Host.settle();
        CalendarFragment calendar = (CalendarFragment) Host.shown(activity);
        List<WeekViewEvent> mine = new WeekEventManager().getEvents(null, null);
        // The user's own agenda must begin with the seeded quote event.
        assertEquals("Quote for EcoBox", mine.get(0).getName());

        // a participant chosen in the picker: their busy times come from the server
        calendar.addNewMeeting();
        // The meeting picker opens for a result and is driven as in the mail tests: a person
        // picked by listed name, done pressed, and the result handed back.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        EntityListActivity picker = Robolectric.buildActivity(EntityListActivity.class, pick).setup().get();
        ListView people = (ListView) picker.findViewById(R.id.entity_list_view);
        people.performItemClick(null, Host.listedNames(people).indexOf("Bruno Lima"), 0);
        picker.findViewById(R.id.entity_list_done).performClick();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Host.settle();
        // The compared list mixes busy and empty events. Busy start times are collected, and the
        // free == null check keeps the first empty event in list order.
        List<WeekViewEvent> compared = new WeekEventManager().getEvents("meeting", new long[]{1001, 1002});
        List<Long> busy = new ArrayList<>();
        WeekViewEvent free = null;
        for (WeekViewEvent event : compared) {
            if (event.getType().equals("busy")) busy.add(event.getStartTime().getTimeInMillis());
            if (event.getType().equals("empty") && free == null) free = event;
        }
        // both of Bruno's busy times: his meeting with Ana and his appointment, 2027-03-16 13:00 UTC
        Collections.sort(busy);
        // The other participant must have exactly these two busy starts, in ascending order, and
        // no others.
        assertEquals(Arrays.asList(Host.seedTime(1805133600), Host.seedTime(1805202000)), busy);
        // Clicking the first free slot opens the new mail form for a meeting.
        calendar.onEventClick(free, new RectF());
        Host.settle();
        assertTrue(Host.shown(activity) instanceof NewMailFragment);
    }
}
