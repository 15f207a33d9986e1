/*
 * Sends screen views and events to the application's Google Analytics tracker. Each sender fetches
 * the tracker first and returns without sending when it is null. The themed helpers build a
 * category and an action string, then pass them to sendEvent. A screen name set on the tracker
 * applies to the hits sent after it.
 */
package net.lanranor.framework.app.analytics;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.lanranor.AppgradeApplication;

/**
 * The app's Google Analytics events and screens, sent through the application's tracker.
 */
public class Analytics {

    public static void trackPage(String screenName) {
        Tracker tracker = AppgradeApplication.getTracker();
        // With no tracker available, nothing is sent and no error is raised.
        if (tracker == null) return;
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void sendEvent(String category, String action, String label, String screen) {
        Tracker tracker = AppgradeApplication.getTracker();
        if (tracker == null) return;
        // A null screen keeps whatever screen name the tracker last held, so the event is credited
        // to that screen.
        if (screen != null) tracker.setScreenName(screen);
        tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    public static void sendClickEvent(String screen, String action, String label) {
        sendEvent("Click", action, label, screen);
    }

    public static void sendFavoriteEvent(String entity, String name, boolean favorite) {
        // Example: ("session", "Keynote", true) sends category "Favorite", action "Favorite
        // session", label "Keynote".
        sendEvent("Favorite", favorite ? "Favorite " + entity : "Unfavorite " + entity, name, null);
    }

    public static void sendVisitEvent(String entity, String name, boolean visited) {
        sendEvent("Visit", visited ? "Visited " + entity : "Not visited " + entity, name, null);
    }

    public static void sendFilterEvent(String entity, String filter, String value) {
        // Example: ("session", "day", "Monday") sends action "session day" and label "Monday".
        sendEvent("Filter", entity + " " + filter, value, null);
    }

    public static void sendLikeEvent(String name, String type, boolean liked) {
        sendEvent("Like", liked ? "Like " + type : "Unlike " + type, name, null);
    }

    public static void sendOpenDataEvent(String entity, String data, String label) {
        sendEvent("Open data", entity + " " + data, label, null);
    }

    public static void sendPushEvent(String action, String message) {
        sendEvent("Push", action, message, null);
    }

    public static void sendRecommendation(String entity, String action, String label) {
        sendEvent("Recommendation", entity + " " + action, label, null);
    }
}
