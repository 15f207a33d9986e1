/*
 * Handles the server's reply to a request to delete timeline entries. On success it removes each
 * id passed to the constructor from the entry, meta and bookmark_count tables of the event. It
 * then broadcasts INTERACTION_DELETE with status true, followed by update_entry. On failure it
 * broadcasts only the status, set to false.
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
 * Removes the entrys the server deleted, with their meta and counts, and reports the result.
 */
public class DeleteEntryCallback implements Callback<List<Long>> {

    /**
     * DeleteQuestionCallback uses the same action string, so a receiver cannot tell entry deletes
     * from question deletes by action alone.
     */
    public static final String INTERACTION_DELETE = "INTERACTION_DELETE";
    private RequestParams mParams;
    /**
     * The ids to remove locally, fixed when the request is built; the id list the server returns
     * to success is not read.
     */
    private List<Long> mIds;

    public DeleteEntryCallback(RequestParams params, List<Long> ids) {
        mParams = params;
        mIds = ids;
    }

    @Override
    public void success(List<Long> ids, Response response) {
        for (Long id : mIds) {
            // The same two values bind the entry's _id and, in meta and bookmark_count, the link
            // column, so link holds the entry id as text.
            String[] args = {String.valueOf(id), mParams.eventSlug};
            AppgradeDatabase.mSqliteDatabase.delete("entry", "_id = ? AND event_slug = ?", args);
            AppgradeDatabase.mSqliteDatabase.delete("meta", "mode = 'entry' AND link = ? AND event_slug = ?", args);
            AppgradeDatabase.mSqliteDatabase.delete("bookmark_count", "mode = 'entry' AND link = ? AND event_slug = ?", args);
        }
        // The status broadcast is sent before update_entry.
        sendFinishedStatus(true);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(new Intent("update_entry"));
    }

    @Override
    public void failure(RetrofitError error) {
        sendFinishedStatus(false);
    }

    private void sendFinishedStatus(boolean status) {
        Intent intent = new Intent(INTERACTION_DELETE);
        intent.putExtra("status", status);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }
}
