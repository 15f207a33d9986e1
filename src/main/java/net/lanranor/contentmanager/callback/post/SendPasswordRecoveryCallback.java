/*
 * Success and failure both send the same local broadcast with no extras, so a receiver learns only
 * that the call ended and cannot tell the two outcomes apart.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Tells the recovery screen that the request is over, whatever came of it.
 */
public class SendPasswordRecoveryCallback implements Callback<Object> {

    /**
     * Action string that a receiver must register for with LocalBroadcastManager to hear the
     * result.
     */
    public static final String RECOVERY_PASSWORD_BROADCAST = "recovery_password_broadcast";

    @Override
    public void success(Object result, Response response) {
        sendFinishedStatus();
    }

    @Override
    public void failure(RetrofitError error) {
        sendFinishedStatus();
    }

    private void sendFinishedStatus() {
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(new Intent(RECOVERY_PASSWORD_BROADCAST));
    }
}
