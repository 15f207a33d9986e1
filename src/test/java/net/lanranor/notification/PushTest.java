/*
 * Simulates a push notification from delivery to tap. pushAndOpen launches the app, hands the push
 * to NotificationReceiver, reads the notification it posted, and replays the notification's saved
 * tap intent through the receiver. It then builds MainActivity from the activity intent that the
 * receiver starts. The tests check what the push stored or fetched and which screen opens.
 */
package net.lanranor.notification;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import net.lanranor.appgrade.entry.EntryFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.ongoing.OnGoingDetailFragment;
import net.lanranor.support.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push notifications: received, stored or refreshing what they name, shown, and opened. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** The push client hands a push to the app's receiver; the notification it shows is tapped; the app opens. */
    private static MainActivity pushAndOpen(String body, String data) throws Exception {
        // The result of launch() is dropped, but it resets the app and server state that the
        // receiver relies on.
        Host.launch();
        android.app.Application app = RuntimeEnvironment.getApplication();
        // additional_data is a JSON string whose slug, mode and link choose what the push refers
        // to.
        Intent push = new Intent(app, NotificationReceiver.class).putExtra("body", body).putExtra("additional_data", data);
        Robolectric.buildIntentService(NotificationReceiver.class, push).create().handleIntent();
        Host.settle();

        android.app.NotificationManager manager = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the first notification posted, which is assumed to be this push's.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(body, shadowOf(shown).getContentText().toString());
        // The tap intent is taken from the PendingIntent and handled by the receiver again, as the
        // system would deliver it.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        Robolectric.buildIntentService(NotificationReceiver.class, tap).create().handleIntent();
        // The receiver's handling of the tap starts the activity, and a fresh MainActivity is
        // built from that intent.
        Intent open = shadowOf(app).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        Host.settle();
        return activity;
    }

    @Test
    public void aPlainPushIsStoredAndOpensTheTimeline() throws Exception {
        MainActivity activity = pushAndOpen("Doors open at 9", "{\"slug\": \"smwsp\"}");
        // A push with only a slug is stored as an entry of type 'push' and shown on the timeline
        // titled Notifications.
        assertEquals(1, Host.count("SELECT COUNT(*) FROM entry WHERE type = 'push' AND info = 'Doors open at 9'"));
        assertTrue(Host.shown(activity) instanceof EntryFragment);
        assertEquals("Notifications", activity.getSupportActionBar().getTitle().toString());
        assertTrue(Host.texts(Host.shown(activity).getView()).contains("Doors open at 9"));
    }

    @Test
    public void aPushNamingASessionFetchesAndOpensIt() throws Exception {
        // Mode 'ongoing' with link 504 makes the app fetch session 504 and open its detail.
        MainActivity activity = pushAndOpen("A new session", "{\"slug\": \"smwsp\", \"mode\": \"ongoing\", \"link\": \"504\"}");
        assertEquals(1, Host.count("SELECT COUNT(*) FROM ongoing WHERE _id = 504"));
        assertTrue(Host.shown(activity) instanceof OnGoingDetailFragment);
    }
}
