/*
 * Handles each incoming OneSignal push and decides whether to show it. Pushes are suppressed when
 * the event is restricted, the user is logged out and no positive periodic logout time is
 * configured. Otherwise the payload is copied into fields, which the later steps read. Pushes with
 * a redirect mode trigger content fetches, and those without one are stored as "push" entries. The
 * extender then restyles the notification before it is displayed.
 */
package net.lanranor.notification;

import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.ContentManager;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawEntry;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.User;
import net.lanranor.notification.model.NotificationAdditionalData;
import net.lanranor.util.ResourceManager;

/**
 * <p>
 * Receives notification when app is in background or not running.
 * </p>
 */
public class NotificationReceiver extends NotificationExtenderService {
    /**
     * These fields are filled at the start of the display branch of onNotificationProcessing.
     * saveNotification, doRequests and the extender's extend callback read them, so they must be
     * set before any of those run.
     */
    private String mNotificationMessage, mNotificationTitle;
    private long mNotificationDate;
    private NotificationAdditionalData mNotificationAdditionalData;

    public NotificationReceiver() {
        super();
    }

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult notification) {
        String periodicTimeToLogout = ResourceManager.getString("logout_periodic_time",
                AppgradeApplication.getAppEventSlug());
        int logoutTimePeriod;
        // An empty setting means no periodic logout. A non-numeric value makes parseInt throw out
        // of this method.
        if (TextUtils.isEmpty(periodicTimeToLogout)) {
            logoutTimePeriod = 0;
        }else{
            logoutTimePeriod = Integer.parseInt(periodicTimeToLogout);
        }
        // if the event is restricted, the user is not logged in and no periodic logout time is
        // configured, the notification is not displayed
        if (ResourceManager.getFlag("event_restricted") && !User.isLoggedIn()
                && (!ResourceManager.getFlag("event_restricted") || logoutTimePeriod <= 0)) {
            // Reached only when the event is restricted, the user is logged out and
            // logoutTimePeriod is zero or less. displayNotification is never called on this path,
            // so nothing appears.
            OverrideSettings override = new OverrideSettings();
            override.extender = new NotificationCompat.Extender() {
                @Override
                public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                    return null;
                }
            };
        } else {
            mNotificationMessage = notification.payload.body;
            mNotificationTitle = notification.payload.title;
            // Stored in whole seconds, not milliseconds: for example, 1234567 ms becomes 1234 s.
            mNotificationDate = Calendar.getInstance().getTimeInMillis() / 1000;
            mNotificationAdditionalData = NotificationAdditionalData.get(notification.payload.additionalData);

            Analytics.sendPushEvent("Received", mNotificationMessage);

            // With a redirect mode, fetch the related data; otherwise save the notification
            if (!TextUtils.isEmpty(mNotificationAdditionalData.getMode())) {
                // The redirect target must be fetched so the screen it opens has current data. A
                // plain push has nothing to fetch and is saved locally instead.
                doRequests();
            } else {
                saveNotification();
            }

            OverrideSettings override = new OverrideSettings();
            override.extender = new NotificationCompat.Extender() {
                @Override
                public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                    // The accent color and the fallback title below are resolved against the
                    // push's own slug, not against the app's current event.
                    builder.setColor(ResourceManager.getColor(R.color.list_section_color, mNotificationAdditionalData.getSlug()));
                    // Redirect, create a mail notification
                    String mode = mNotificationAdditionalData.getMode();
                    // Mail pushes get the mail icon, and every other mode or an empty mode gets
                    // the generic notification icon.
                    builder.setSmallIcon(!TextUtils.isEmpty(mode) && mode.equals("mail")
                            ? R.drawable.icon_mail : R.drawable.ic_menu_notification);
                    if (TextUtils.isEmpty(mNotificationTitle)) {
                        // Sets the event name as the title
                        String eventName = ResourceManager.getString(R.string.event_name, mNotificationAdditionalData.getSlug());
                        if (!TextUtils.isEmpty(eventName)) builder.setContentTitle(eventName);
                    }
                    return builder;
                }
            };

            displayNotification(override);
        }
        // Returning true keeps OneSignal from showing its default notification. Only the
        // displayNotification call above puts one up.
        return true;
    }

    /**
     * <p>
     * This methods sets all the attributes from the notification into a RawEntry object and save it
     * in the content manager..
     * </p>
     */
    private void saveNotification() {
        // The payload's id, message and receive time become a pinned, active "push" entry. The
        // same seconds value is used for both the publish date and the pin date.
        RawEntry rawEntry = new RawEntry();
        rawEntry.setId(mNotificationAdditionalData.getId());
        rawEntry.setType("push");
        rawEntry.setInfo(mNotificationMessage);
        rawEntry.setPubDate(mNotificationDate);
        rawEntry.setPinDate(mNotificationDate);
        rawEntry.setActive(1);
        InsertionContentManager.manageEntries(InsertionContentManager.createListItem(rawEntry), mNotificationAdditionalData.getSlug());
    }

    /**
     * <p>
     * Makes the request to fetch the needed data from the notification models
     * </p>
     */
    private void doRequests() {
        String mode = mNotificationAdditionalData.getMode();
        String slug = mNotificationAdditionalData.getSlug();

        // "mail" fetches mails for the slug. Any other mode is treated as an entity name and
        // refreshed through a ContentManager bound to that slug.
        if (mode.equals("mail")) RequestsManager.getMails(slug);
        else {
            ContentManager contentManager = new ContentManager(slug);
            contentManager.updateEntity(mode);
        }
        HashMap<String,List<Long>> dependencyModel = mNotificationAdditionalData.getDependency();
        // Only "person" dependencies trigger fetches, one request per listed id. Other model names
        // are walked but ignored.
        if (dependencyModel.size() > 0 ){
            for (String modelName : dependencyModel.keySet()){
                List<Long> elementIds = dependencyModel.get(modelName);
                for (long elementId : elementIds) {
                    if(modelName.equals("person"))
                        RequestsManager.getSinglePerson(elementId, slug);
                }
            }
        }
    }
}
