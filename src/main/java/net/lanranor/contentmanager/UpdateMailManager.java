/*
 * Keeps the local mail list current. Each handled intent asks the server for mails and for
 * persons. A one-shot receiver waits for the mail download to finish, then announces
 * UPDATE_MAIL_BROADCAST so screens can reload. The receiver is registered before the requests
 * start, so a download that finishes quickly is not missed.
 */
package net.lanranor.contentmanager;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.contentmanager.callback.get.MailCallback;

public class UpdateMailManager extends IntentService {

    public static final String UPDATE_MAIL_BROADCAST = "update_mail_broadcast";

    public UpdateMailManager() {
        super(UpdateMailManager.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Registration comes first because RequestsManager.getMails() may finish and broadcast
        // MAIL_BROADCAST before this method returns.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mFinishedRequest, new IntentFilter(MailCallback.MAIL_BROADCAST));
        RequestsManager.getMails();
        RequestsManager.getPersons();
    }

    /**
     * Fires on the first MAIL_BROADCAST and ignores its "success" extra. The persons request is
     * not awaited. The receiver unregisters itself, so a second intent has to register it again.
     */
    private BroadcastReceiver mFinishedRequest = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(UPDATE_MAIL_BROADCAST));
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mFinishedRequest);
        }
    };
}
