package net.lanranor.notification;

import android.content.Intent;
import android.text.TextUtils;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import net.lanranor.AppgradeApplication;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.notification.model.NotificationAdditionalData;

/**
 * <p>
 * Called when a notification is opened.
 * Parse the additionalData (and dependency) properties from the notification payload to redirect the user
 * to the proper screen of the app.
 * </p>
 */
public class NotificationOpened implements OneSignal.NotificationOpenedHandler {

    public NotificationOpened() {
        super();
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        // A null payload gives an empty object, so the mode, link and slug below may be null but
        // the object never is.
        NotificationAdditionalData notificationAdditionalData = NotificationAdditionalData.get(result.notification.payload.additionalData);

        // App opening tracker event
        Analytics.sendPushEvent("Opened", result.notification.payload.body);

        String mode;
        String elementId;

        // If mode is empty, the push is a notification without redirect
        if (TextUtils.isEmpty(notificationAdditionalData.getMode())) {
            mode = "entry";
            elementId = "push";
        } else {
            // If mode is not empty, the push is a notification with redirect and a specific
            // element id or url (parent id overrides the url)
            mode = notificationAdditionalData.getMode();

            // A non-zero parent wins over the link; a parent of 0 means none, so the link is sent
            // and may be null.
            if (notificationAdditionalData.getParent() != 0)
                elementId = String.valueOf(notificationAdditionalData.getParent());
            else
                elementId = notificationAdditionalData.getLink();
        }

        // Creates an intent for the main activity
        Intent intent = new Intent(AppgradeApplication.getContext(), MainActivity.class);
        // NEW_TASK is needed because this starts from the application context, not an activity;
        // CLEAR_TASK replaces any existing task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // Adds the data into the intent
        // The parameter entity_name injects the mode,
        // The parameter element_id injects the parent or link
        intent.putExtra("entity_name", mode);
        intent.putExtra("element_id", elementId);
        intent.putExtra("event_slug", notificationAdditionalData.getSlug());

        AppgradeApplication.getContext().startActivity(intent);
    }
}
