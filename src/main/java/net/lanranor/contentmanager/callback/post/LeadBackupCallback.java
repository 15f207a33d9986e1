/*
 * Broadcasts whether the server took a backup of the leads, as a boolean success extra on
 * LEAD_BACKUP_BROADCAST. The response body is not read.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Reports whether the server took the backup of the leads.
 */
public class LeadBackupCallback implements Callback<Object> {

    public static final String LEAD_BACKUP_BROADCAST = "lead_backup_broadcast";

    @Override
    public void success(Object result, Response response) {
        sendFinishedStatus(true);
    }

    @Override
    public void failure(RetrofitError error) {
        sendFinishedStatus(false);
    }

    private void sendFinishedStatus(boolean success) {
        Intent intent = new Intent(LEAD_BACKUP_BROADCAST);
        intent.putExtra("success", success);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }
}
