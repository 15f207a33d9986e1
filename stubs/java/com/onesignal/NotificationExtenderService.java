package com.onesignal;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for OneSignal's NotificationExtenderService (the push client is not served by any
 * registry). A push is handed to the service as an intent with the extras "title", "body" and
 * "additional_data" (a JSON object); the app's subclass processes it, and displayNotification
 * posts it with the platform's NotificationManager. Tapping the notification starts the service
 * again with ACTION_OPENED, which hands it to the app's NotificationOpenedHandler.
 */
public abstract class NotificationExtenderService extends IntentService {
    public static final String ACTION_OPENED = "com.onesignal.NOTIFICATION_OPENED";
    private static final String CHANNEL_ID = "push";
    private static int sNotificationId;
    private Intent mIntent;

    public static class OverrideSettings {
        public NotificationCompat.Extender extender;
    }

    public NotificationExtenderService() {
        super("NotificationExtenderService");
    }

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult notification);

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        mIntent = intent;
        OSNotificationPayload payload = new OSNotificationPayload();
        payload.title = intent.getStringExtra("title");
        payload.body = intent.getStringExtra("body");
        String data = intent.getStringExtra("additional_data");
        try {
            payload.additionalData = data == null ? null : new JSONObject(data);
        } catch (JSONException e) {
            Log.w("OneSignal", "additional_data is not a JSON object", e);
        }
        if (ACTION_OPENED.equals(intent.getAction())) {
            OSNotificationOpenResult result = new OSNotificationOpenResult();
            result.notification = new OSNotification();
            result.notification.payload = payload;
            OneSignal.notificationOpened(result);
            return;
        }
        OSNotificationReceivedResult result = new OSNotificationReceivedResult();
        result.payload = payload;
        if (!onNotificationProcessing(result)) displayNotification(null);
    }

    /**
     * This returns nothing, whereas OneSignal's displayNotification returns a displayed result
     * that holds the notification id. Of the override settings, only the extender is used, and the
     * id always comes from the stub's own counter.
     */
    protected void displayNotification(OverrideSettings overrideSettings) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        int id = ++sNotificationId;
        Intent open = new Intent(mIntent).setClass(this, getClass()).setAction(ACTION_OPENED);
        PendingIntent contentIntent = PendingIntent.getService(this, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(mIntent.getStringExtra("title"))
                .setContentText(mIntent.getStringExtra("body"))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        if (overrideSettings != null && overrideSettings.extender != null) {
            builder.extend(overrideSettings.extender);
        }
        manager.notify(id, builder.build());
    }
}
