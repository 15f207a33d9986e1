/*
 * Like DeleteBookmarkCallback it deletes local bookmark rows by the returned server ids, but it
 * reports the outcome as a local broadcast whose action and boolean extra are both named
 * BOOKMARK_DELETE.
 */
package net.lanranor.contentmanager.callback.delete;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.AppgradeDatabase;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Removes a comment the server deleted (it answers the server ids) and reports the result.
 */
public class DeleteBookmarkSyncCallback implements Callback<List<Long>> {

    /**
     * Used as both the intent action and the extra key, so a receiver registered for this action
     * reads getBooleanExtra(BOOKMARK_DELETE, ...).
     */
    public static final String BOOKMARK_DELETE = "BOOKMARK_DELETE";
    private RequestParams mParams;

    public DeleteBookmarkSyncCallback(RequestParams params) {
        mParams = params;
    }

    @Override
    public void success(List<Long> ids, Response response) {
        for (Long id : ids) {
            AppgradeDatabase.mSqliteDatabase.delete("bookmark", "ralf_id = ? AND event_slug = ?",
                    new String[]{String.valueOf(id), mParams.eventSlug});
        }
        sendFinishedStatus(true);
    }

    @Override
    public void failure(RetrofitError error) {
        // A failed request leaves local rows untouched and broadcasts false.
        sendFinishedStatus(false);
    }

    /**
     * status is true after the deletes and false on any RetrofitError.
     */
    private void sendFinishedStatus(boolean status) {
        Intent intent = new Intent(BOOKMARK_DELETE);
        intent.putExtra(BOOKMARK_DELETE, status);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }
}
