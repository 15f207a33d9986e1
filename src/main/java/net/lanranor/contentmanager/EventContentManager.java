package net.lanranor.contentmanager;

import android.app.IntentService;
import android.content.Intent;

import net.lanranor.AppgradeApplication;
import net.lanranor.model.User;

/**
 * Refreshes an event (the one in the "event_slug" extra, else the current one): its content, and
 * the signed-in user's data. ContentManager reports the end with UPDATE_DONE.
 */
public class EventContentManager extends IntentService {

    public EventContentManager() {
        super("EventContentManager");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is handled like one without the extra, so the current event is refreshed.
        String eventSlug = intent != null ? intent.getStringExtra("event_slug") : null;
        if (eventSlug == null) eventSlug = AppgradeApplication.getCurrentEventSlug();
        // The event's content is updated before the user's data is synced.
        new ContentManager(eventSlug).update();
        User.syncData();
    }
}
