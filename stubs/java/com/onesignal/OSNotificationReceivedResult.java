package com.onesignal;

/** Stand-in for OneSignal's received result (see OneSignal). */
public class OSNotificationReceivedResult {
    public OSNotificationPayload payload;
}
