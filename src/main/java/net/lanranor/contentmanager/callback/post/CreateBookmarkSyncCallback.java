/*
 * Completes the upload of one new bookmark. The server returns a list of ids. The first id becomes
 * the bookmark's ralf id, the bookmark is marked synced, and a full row is inserted into
 * "bookmark". BOOKMARK_CREATE is then broadcast with a boolean under the same key, so listeners
 * read the result with the action name as the extra name.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Bookmark;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateBookmarkSyncCallback implements Callback<List<Long>> {

    public static final String BOOKMARK_CREATE = "BOOKMARK_CREATE";
    private Bookmark mBookmark;
    private RequestParams mParams;

    public CreateBookmarkSyncCallback(RequestParams params, Bookmark bookmark) {
        this.mBookmark = bookmark;
        mParams = params;
    }

    @Override
    public void failure(RetrofitError error) {
        sendFinishedStatus(false);
    }

    @Override
    public void success(List<Long> result, Response response) {
        // Expects at least one id. An empty list throws here, and neither the insert nor the
        // broadcast happens.
        mBookmark.setRalfId(result.get(0));
        // Set before the row is built so that the "sync" column below records true.
        mBookmark.setSynced(true);

        ContentValues contentValues = new ContentValues();
        contentValues.put("event_slug", mParams.eventSlug);
        contentValues.put("ralf_id", mBookmark.getRalfId());
        contentValues.put("ext_id", mBookmark.getExtId());
        contentValues.put("active", mBookmark.getActive());
        contentValues.put("name", mBookmark.getName());
        contentValues.put("info", mBookmark.getInfo());
        contentValues.put("value", mBookmark.getValue());
        contentValues.put("mode", mBookmark.getMode());
        contentValues.put("link", mBookmark.getLink());
        contentValues.put("type", mBookmark.getType());
        contentValues.put("sync", mBookmark.isSynced());
        contentValues.put("last_update", mBookmark.getLastUpdate());
        contentValues.put("from_person", mBookmark.getFromPerson());
        contentValues.put("pub_date", mBookmark.getPubDate());



        // A plain insert creates a new row. With "_id" absent from the values, SQLite assigns the
        // local id.
        AppgradeDatabase.mSqliteDatabase.insert("bookmark", "_id", contentValues);
        sendFinishedStatus(true);
    }

    private void sendFinishedStatus(boolean success){
        Intent localIntent = new Intent(BOOKMARK_CREATE);
        localIntent.putExtra(BOOKMARK_CREATE, success);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(localIntent);
    }
}
