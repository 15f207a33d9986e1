/*
 * Handles the answer of a bookmark delete: each returned server id is matched against ralf_id in
 * the local bookmark table of the request's event, and finishDelete goes to the
 * SyncManagerCallback only when one was given.
 */
package net.lanranor.contentmanager.callback.delete;

import java.util.List;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.SyncManagerCallback;
import net.lanranor.database.AppgradeDatabase;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Removes the bookmarks the server deleted (it answers their server ids), then lets the sync go
 * on.
 */
public class DeleteBookmarkCallback implements Callback<List<Long>> {
    private RequestParams mParams;
    private SyncManagerCallback mSyncManagerCallback;

    /**
     * Used when no sync step waits; success then only deletes rows.
     */
    public DeleteBookmarkCallback(RequestParams params) {
        this(params, null);
    }

    public DeleteBookmarkCallback(RequestParams params, SyncManagerCallback syncManagerCallback) {
        mParams = params;
        mSyncManagerCallback = syncManagerCallback;
    }

    @Override
    public void success(List<Long> ids, Response response) {
        // One delete per id; an id with no local row removes nothing, and an empty list deletes
        // nothing but still reaches finishDelete.
        for (Long id : ids) {
            AppgradeDatabase.mSqliteDatabase.delete("bookmark", "ralf_id = ? AND event_slug = ?",
                    new String[]{String.valueOf(id), mParams.eventSlug});
        }
        if (mSyncManagerCallback != null) mSyncManagerCallback.finishDelete();
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
