package com.onesignal;

import org.json.JSONObject;

/** Stand-in for OneSignal's payload (see OneSignal): the fields the app reads. */
public class OSNotificationPayload {
    public String title;
    public String body;
    public JSONObject additionalData;
}
