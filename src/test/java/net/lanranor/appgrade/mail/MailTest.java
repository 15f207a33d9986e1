/*
 * Drives the mail and meeting screens through the main activity against seeded data, checking both
 * what the screens show and the rows they write, counted with Host.count. Each test launches,
 * signs in a seeded user, then clicks and types as a user would, calling Host.settle before the
 * next check. The tests read and reply to a thread, send a new message to a recipient chosen in a
 * picker, have a clashing meeting refused and a later time sent, answer and delete as the invitee,
 * and create an appointment from a calendar gap.
 */
package net.lanranor.appgrade.mail;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import android.graphics.RectF;

import net.lanranor.R;
import net.lanranor.appgrade.calendar.CalendarFragment;
import net.lanranor.appgrade.calendar.weekview.WeekEventManager;
import net.lanranor.appgrade.calendar.weekview.WeekViewEvent;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.support.Host;
import net.lanranor.util.ResourceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mail and meetings: the inbox and a thread, a meeting request, an answer and an appointment. */
@RunWith(RobolectricTestRunner.class)
public class MailTest {

    /**
     * Builds a local time on the given day, hour and minute of the fixed year and month, then
     * moves it by Host.SHIFT seconds. Calendar.set leaves the milliseconds from getInstance in
     * place, so callers that need whole minutes must drop them.
     */
    private static Calendar at(int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2027, Calendar.MARCH, day, hour, minute, 0);
        calendar.setTimeInMillis(calendar.getTimeInMillis() + Host.SHIFT * 1000);
        return calendar;
    }

    @Test
    public void aThreadIsReadFromTheInboxAndReplied() throws Exception {
        MainActivity activity = Host.launch();
        Host.signIn("ana@example.com", "secret123");
        NavigationManager.open(activity, "mail", "mail");
        Host.settle();
        assertTrue(Host.texts(Host.shown(activity).getView()).contains("Hello from Acme"));
        assertTrue(Host.texts(Host.shown(activity).getView()).contains("New message"));

        ListView inbox = (ListView) Host.shown(activity).getView().findViewById(R.id.listView);
        int row = 0;
        while (!((Cursor) inbox.getAdapter().getItem(row)).getString(((Cursor) inbox.getAdapter().getItem(row)).getColumnIndex("name")).equals("Hello from Acme")) row++;
        // Passes the row's position and id as a tap would, which opens the thread screen.
        inbox.performItemClick(inbox.getChildAt(row), row, inbox.getAdapter().getItemId(row));
        Host.settle();
        assertTrue(Host.shown(activity) instanceof MailThreadFragment);
        assertTrue(Host.texts(Host.shown(activity).getView()).contains("Come and see us at stand A1!"));
        // Opening the thread also records it as read: exactly one read bookmark for mail 3001.
        assertEquals(1, Host.count("SELECT COUNT(*) FROM bookmark WHERE type = 'read' AND mode = 'mail' AND link = '3001'"));

        // The new message card opens the reply field, which is filled and sent; the check then
        // finds a mail row with that body and thread 3001 as its parent.
        Host.click(Host.shown(activity).getView().findViewById(R.id.mail_thread_new_message_card));
        ((EditText) Host.shown(activity).getView().findViewById(R.id.message_content_edit_text)).setText("I will drop by.");
        Host.click(Host.shown(activity).getView().findViewById(R.id.message_send_button));
        assertEquals(1, Host.count("SELECT COUNT(*) FROM mail WHERE info = 'I will drop by.' AND parent = 3001"));
    }

    @Test
    public void aNewMessageToAChosenParticipantIsSent() throws Exception {
        MainActivity activity = Host.launch();
        Host.signIn("ana@example.com", "secret123");
        NavigationManager.open(activity, "mail", "mail");
        Host.settle();
        Host.click(Host.shown(activity).getView().findViewById(R.id.action_button));
        // The action button starts the recipient picker for a result. The test builds that picker
        // from the same intent, picks a person by listed name, presses done and hands the picker's
        // result back to the activity as if it had returned.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        EntityListActivity picker = Robolectric.buildActivity(EntityListActivity.class, pick).setup().get();
        ListView people = (ListView) picker.findViewById(R.id.entity_list_view);
        people.performItemClick(null, Host.listedNames(people).indexOf("Carla Costa"), 0);
        picker.findViewById(R.id.entity_list_done).performClick();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Host.settle();

        ((EditText) Host.shown(activity).getView().findViewById(R.id.message_subject_edit_text)).setText("Lunch?");
        ((EditText) Host.shown(activity).getView().findViewById(R.id.message_content_edit_text)).setText("At noon.");
        Host.click(Host.shown(activity).getView().findViewById(R.id.message_send_button));
        // Exactly one mail row must carry the subject and sender id 1001, and the screen then
        // shows the subject.
        assertEquals(1, Host.count("SELECT COUNT(*) FROM mail WHERE name = 'Lunch?' AND from_person = 1001"));
        assertTrue(Host.texts(Host.shown(activity).getView()).contains("Lunch?"));
    }

    @Test
    public void aClashingMeetingIsRefusedAndAFreeTimeIsSent() throws Exception {
        MainActivity activity = Host.launch();
        Host.signIn("ana@example.com", "secret123");
        // Ana and Bruno already meet on March 15, 15:00-15:30 (event time)
        activity.switchContent(NewMailFragment.newInstance(new long[]{1002, 1001}, "Bruno Lima", "meeting", at(15, 15, 10), at(15, 15, 40)));
        Host.settle();
        Host.click(Host.shown(activity).getView().findViewById(R.id.meeting_send_button));
        assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Someone is busy at this time. Choose another time."));

        // a later start and end, chosen in the time pickers
        Host.click(Host.shown(activity).getView().findViewById(R.id.meeting_start_time_cell));
        // The time pickers live in the activity's platform fragment manager under the tags start
        // and end, not in the support manager that holds the screens.
        android.app.TimePickerDialog start = (android.app.TimePickerDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("start")).getDialog();
        // updateTime sets the picker, and the positive button applies it as tapping OK would.
        start.updateTime(17, 0);
        start.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        Host.click(Host.shown(activity).getView().findViewById(R.id.meeting_end_time_cell));
        android.app.TimePickerDialog end = (android.app.TimePickerDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("end")).getDialog();
        end.updateTime(17, 30);
        end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals("17:00", ((TextView) Host.shown(activity).getView().findViewById(R.id.meeting_start_time_text)).getText().toString());

        // 17:00 to 17:30 clashes with no one, so this send succeeds and the mail detail screen
        // replaces the form.
        Host.click(Host.shown(activity).getView().findViewById(R.id.meeting_send_button));
        assertTrue(Host.shown(activity) instanceof MailDetailFragment);
        // startdate is held in seconds: the time in milliseconds divided by 60000 truncates to
        // whole minutes, dropping the leftover milliseconds, and times 60 gives seconds. For
        // example, 17:00:00.437 becomes the same value as 17:00:00.000.
        assertEquals(1, Host.count("SELECT COUNT(*) FROM mail WHERE type = 'meeting' AND status = 0 AND from_person = 1001 AND startdate = " + at(15, 17, 0).getTimeInMillis() / 60000 * 60));
    }

    @Test
    public void theInviteeAcceptsAMeetingAndAnAppointmentIsDeleted() throws Exception {
        MainActivity activity = Host.launch();
        Host.signIn("bruno@example.com", "secret123");
        // Signed in as the invitee, mail 3004 is opened directly; its send button answers it with
        // a meeting_response row under 3004 whose status is 1.
        activity.switchContent(MailDetailFragment.newInstance(3004));
        Host.settle();
        Host.click(Host.shown(activity).getView().findViewById(R.id.text_send_button));
        assertEquals(1, Host.count("SELECT COUNT(*) FROM mail WHERE type = 'meeting_response' AND parent = 3004 AND status = 1"));

        // For mail 3003 the same button deletes the mail row itself, leaving no row with that id.
        activity.switchContent(MailDetailFragment.newInstance(3003));
        Host.settle();
        Host.click(Host.shown(activity).getView().findViewById(R.id.text_send_button));
        assertEquals(0, Host.count("SELECT COUNT(*) FROM mail WHERE _id = 3003"));
    }

    @Test
    public void anAppointmentIsCreatedInAFreeTimeOfTheCalendar() throws Exception {
        MainActivity activity = Host.launch();
        Host.signIn("ana@example.com", "secret123");
        NavigationManager.open(activity, "calendar", "calendar");
        Host.settle();
        CalendarFragment calendar = (CalendarFragment) Host.shown(activity);
        // Called before the gap is clicked; the row saved at the end must be of type appointment.
        calendar.addNewAppointment();
        // the last free time, on the event's last day: the form shows that day, not the first
        WeekViewEvent free = null;
        // The loop assigns without breaking, so the last empty event in list order is kept; if
        // there is none, free stays null.
        for (WeekViewEvent event : new WeekEventManager().getEvents("appointment", new long[]{1001})) {
            if (event.getType().equals("empty")) free = event;
        }
        calendar.onEventClick(free, new RectF());
        Host.settle();
        // The expected text uses the app's own year format and the default locale, so it matches
        // the form's date exactly.
        String day = new SimpleDateFormat(ResourceManager.getString(R.string.date_format_year), Locale.getDefault()).format(free.getStartTime().getTime());
        assertEquals(day, ((TextView) Host.shown(activity).getView().findViewById(R.id.meeting_date_text)).getText().toString());
        ((TextView) Host.shown(activity).getView().findViewById(R.id.meeting_subject_text)).setText("Prepare the pitch");
        Host.click(Host.shown(activity).getView().findViewById(R.id.meeting_send_button));
        // _id > 0 requires the appointment to be stored under a positive id.
        assertEquals(1, Host.count("SELECT COUNT(*) FROM mail WHERE type = 'appointment' AND name = 'Prepare the pitch' AND _id > 0"));
    }
}
