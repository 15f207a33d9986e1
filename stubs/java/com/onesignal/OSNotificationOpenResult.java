package com.onesignal;

/** Stand-in for OneSignal's open result (see OneSignal). */
public class OSNotificationOpenResult {
    public OSNotification notification;
}
