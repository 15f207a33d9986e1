/*
 * Turns an "alarm_message" broadcast into a status-bar notification that opens MainActivity when
 * tapped. onReceive unpacks a six-string array and copies slug, id and entity into the launch
 * intent under the same extra keys that NotificationOpened uses. It then picks an icon and posts
 * the notification under the numeric id. Any failure along the way is caught and printed, and then
 * nothing is posted.
 */
package net.lanranor.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.util.ResourceManager;

/**
 * <p>
 * Manage on click message behaviour.
 * </p>
 */
public class AlarmReceiver extends BroadcastReceiver {

    public AlarmReceiver() {
        super();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The array must hold at least six entries, in the order title, content, id, entity,
            // icon, slug. A shorter or absent array throws, and the catch below handles it.
            String[] message = intent.getStringArrayExtra("alarm_message");
            CharSequence title = message[0];
            CharSequence content = message[1];
            CharSequence id = message[2];
            CharSequence entity = message[3];
            CharSequence icon = message[4];
            CharSequence slug = message[5];
            
            long when = System.currentTimeMillis();
            android.app.NotificationManager mNotificationManager = (android.app.NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            
            // Redirect user to main activity.
            Intent notificationIntent = new Intent(context, MainActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            notificationIntent.putExtra("event_slug", slug);
            notificationIntent.putExtra("element_id", id);
            notificationIntent.putExtra("entity_name", entity);
            // Add icon
            int iconId = ResourceManager.getDetailIcon(icon.toString());
            // Zero means ResourceManager found no matching drawable, so the generic alarm icon is
            // used.
            if (iconId == 0) {
                iconId = R.drawable.icon_alarm;
            }

            // The current time, cut to an int, is the request code, so alarms fired at different
            // moments do not count as the same PendingIntent.
            PendingIntent contentIntent = PendingIntent.getActivity(context,
                    (int) when, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
            
            // Build the notification
            Notification.Builder builder = new Notification.Builder(context);
            builder.setAutoCancel(false);
            builder.setContentTitle(title);
            builder.setContentText(content);
            builder.setSmallIcon(iconId);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_launcher));
            builder.setContentIntent(contentIntent);
            builder.setOngoing(true);
            builder.setAutoCancel(true);
            builder.build();
            
            Notification notification = builder.getNotification();
            // The id string must parse as an int, or the catch takes over. A later alarm with the
            // same id replaces the earlier notification.
            mNotificationManager.notify(Integer.parseInt(id.toString()), notification);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
    }
}
