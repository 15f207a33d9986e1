package net.lanranor.notification;

import android.content.Context;
import android.content.SharedPreferences;

import com.onesignal.OneSignal;

import net.lanranor.AppgradeApplication;
import net.lanranor.util.ResourceManager;

/**
 * <p>
 * Manages the OneSignal notification services like sending, subscribing, unsubscribing etc.
 * </p>
 */
public class NotificationManager {
    /**
     * <p>
     * Subscribing to notification via event name tag. Notification can be received only if user
     * successfully subscribed to notification
     * </p>
     *
     * @param eventNameTag event name tag using which user will become eligible to receive the
     *                     notification
     */
    public static void subscribe(String eventNameTag) {
        OneSignal.sendTag(eventNameTag, "true");
    }

    /**
     * <p>
     * Subscribing to notification via event name tag. Notification can be received only if user
     * successfully subscribed to notification
     * </p>
     * @param eventNameTag event name tag using which user will become eligible to receive
     * @param participantId person id will be used as the value for the given tag
     */
    public static void subscribe(String eventNameTag, long participantId) {
        // The plain tag is always set; the participant tag is added only for a non-zero id, so 0
        // means no participant.
        OneSignal.sendTag(eventNameTag, "true");
        if (participantId != 0) {
            OneSignal.sendTag(eventNameTag + ":participant_id",
                    String.valueOf(participantId));
        }
    }

    /**
     * <p>
     * Unsubscribes receiving notifications by deleting the tag associated with it. Once, we
     * removed the tag, then user is not supposed to get any notifications for that particular
     * event.
     * </p>
     *
     * @param eventNameTag eventNameTag must be exactly same as the event slug provided by the CMS.
     */
    public static void unsubscribe(String eventNameTag) {
        // The participant tag is always removed, while the event tag is removed only under the
        // restricted flag and only while the app is in the foreground.
        OneSignal.deleteTag(eventNameTag + ":participant_id");
        if (ResourceManager.getFlag("event_restricted")) {
            // we delete the flag only if we are in the app. So get the  timestamp of app enters in
            // background and if value is zero, which means we are still in the app, delete the tag.
            SharedPreferences preferences = AppgradeApplication.getContext().getSharedPreferences(
                    AppgradeApplication.getAppEventSlug(), Context.MODE_PRIVATE);
            // A missing value reads as 0 and is treated as being in the app.
            long appBackgroundTimestamp = preferences.getLong("app_enters_background_timestamp", 0);
            // if the value is greater than zero, the tag is kept.
            if (appBackgroundTimestamp <= 0) {
                OneSignal.deleteTag(eventNameTag);
            }
        }
    }

    /**
     * <p>
     * Sends send tagin OneSignal that user is migrated
     * </p>
     */
    public static void sendMigrated(){
        OneSignal.sendTag("migrated", "true");
    }
}
