/*
 * Turns the server's reply to a feedback post into a FEEDBACK_SEND_BROADCAST carrying a boolean
 * success extra. The returned ids are not read.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Reports whether the server took the feedback.
 */
public class CreateFeedbackCallback implements Callback<List<Long>> {

    public static final String FEEDBACK_SEND_BROADCAST = "feedback_send_broadcast";

    @Override
    public void success(List<Long> ids, Response response) {
        sendFinishedStatus(true);
    }

    @Override
    public void failure(RetrofitError error) {
        sendFinishedStatus(false);
    }

    private void sendFinishedStatus(boolean success) {
        Intent intent = new Intent(FEEDBACK_SEND_BROADCAST);
        intent.putExtra("success", success);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }
}
