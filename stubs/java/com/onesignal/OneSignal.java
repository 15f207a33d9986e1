package com.onesignal;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the OneSignal push client (not served by any registry). It keeps the app's opened
 * handler and logs the tags the app sends; pushes reach the app through NotificationExtenderService.
 */
public class OneSignal {
    private static final String TAG = "OneSignal";

    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    static NotificationOpenedHandler sOpenedHandler;

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static void sendTag(String key, String value) {
        Log.i(TAG, "tag " + key + " = " + value);
    }

    public static void deleteTag(String key) {
        Log.i(TAG, "tag " + key + " deleted");
    }

    static void notificationOpened(OSNotificationOpenResult result) {
        if (sOpenedHandler != null) sOpenedHandler.notificationOpened(result);
    }

    public static class Builder {
        private NotificationOpenedHandler mOpenedHandler;

        /**
         * The option is ignored here; OneSignal uses it to show pushes arriving in the foreground.
         */
        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            mOpenedHandler = handler;
            return this;
        }

        public void init() {
            sOpenedHandler = mOpenedHandler;
        }
    }
}
