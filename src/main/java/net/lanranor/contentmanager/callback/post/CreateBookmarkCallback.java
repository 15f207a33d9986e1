/*
 * Handles the server's reply to a bookmark post. It stores the returned server ids on the local
 * bookmarks, pairing them by position, and marks each one synced in memory and in the table.
 * finishPost is then called on success and on failure alike, so the sync goes on either way.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.ContentValues;

import java.util.List;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.SyncManagerCallback;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Bookmark;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Marks bookmarks the server took (created or updated) as synced, with their server ids in the
 * order they were sent, then lets the sync go on.
 */
public class CreateBookmarkCallback implements Callback<List<Long>> {
    private RequestParams mParams;
    private List<Bookmark> mBookmarks;
    private SyncManagerCallback mSyncManagerCallback;

    public CreateBookmarkCallback(RequestParams params, List<Bookmark> bookmarks) {
        this(params, bookmarks, null);
    }

    public CreateBookmarkCallback(RequestParams params, List<Bookmark> bookmarks, SyncManagerCallback syncManagerCallback) {
        mParams = params;
        mBookmarks = bookmarks;
        mSyncManagerCallback = syncManagerCallback;
    }

    @Override
    public void success(List<Long> ids, Response response) {
        // Pairs by index and stops at the shorter list: with 3 bookmarks and 2 ids, only the first
        // two are updated and the third stays unsynced.
        for (int i = 0; i < mBookmarks.size() && i < ids.size(); i++) {
            Bookmark bookmark = mBookmarks.get(i);
            // The Bookmark objects are updated too, so callers that hold them see the new ids.
            bookmark.setRalfId(ids.get(i));
            bookmark.setSynced(true);
            ContentValues values = new ContentValues();
            values.put("ralf_id", bookmark.getRalfId());
            values.put("sync", 1);
            // Matched on the local _id, since the server id has only just arrived.
            AppgradeDatabase.mSqliteDatabase.update("bookmark", values, "_id = ? AND event_slug = ?",
                    new String[]{String.valueOf(bookmark.getId()), mParams.eventSlug});
        }
        if (mSyncManagerCallback != null) mSyncManagerCallback.finishPost();
    }

    @Override
    public void failure(RetrofitError error) {
        if (mSyncManagerCallback != null) mSyncManagerCallback.finishPost();
    }
}
