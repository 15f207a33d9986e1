package com.onesignal;

/** Stand-in for OneSignal's notification (see OneSignal). */
public class OSNotification {
    public OSNotificationPayload payload;
}
