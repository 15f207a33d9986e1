/*
 * Reads like and comment counts for one entity from response headers rather than the body. Each
 * count found is stored as a "bookmark_count" row and broadcast together with the entity id and
 * the caller's list position. A 404 stores and broadcasts zeros. Any other failure writes nothing
 * and sends no broadcast, so listeners get no reply for that entity.
 */
package net.lanranor.contentmanager.callback.head;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.AppgradeDatabase;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

public class BookmarkCountCallback implements Callback<Object> {

    public static final String BROADCAST_BOOKMARK_COUNT = "bookmark_count";
    private long mEntityId;
    private RequestParams mParams;
    private int mPosition;
    /**
     * Header names are lowercased before comparison, so "Ralf-Count-Like" also matches
     * "ralf-count-like".
     */
    private static final String HEADER_COUNT = "ralf-count-";

    public BookmarkCountCallback(RequestParams params, Long entityId, int position) {
        mEntityId = entityId;
        mPosition = position;
        mParams = params;
    }

    @Override
    public void success(Object result, Response response) {
        // Stay 0 when a header is absent. In that case nothing is written for that type, but 0 is
        // still broadcast.
        int like = 0;
        int comment = 0;
        List<Header> headers = response.getHeaders();
        for (Header header : headers) {
            if(header.getName().toLowerCase().equals((HEADER_COUNT + "like"))) {
                // Integer.parseInt throws NumberFormatException on a non-numeric value, which ends
                // the loop before any broadcast.
                like = Integer.parseInt(header.getValue());
                // mParams.type is stored as the row's "mode", and the entity id as its "link".
                updateBookmarkCount("like", mParams.type, String.valueOf(mEntityId), like);
            }
            if(header.getName().toLowerCase().equals((HEADER_COUNT + "comment"))) {
                comment = Integer.parseInt(header.getValue());
                updateBookmarkCount("comment", mParams.type, String.valueOf(mEntityId), comment);
            }
        }
        sendFinishedStatus(like, comment);
    }

    @Override
    public void failure(RetrofitError error) {
        if(error.getResponse() != null && error.getResponse().getStatus() == 404) {
            updateBookmarkCount("like", mParams.type, String.valueOf(mEntityId), 0);
            updateBookmarkCount("comment", mParams.type, String.valueOf(mEntityId), 0);
            sendFinishedStatus(0, 0);
        }
    }

    private void sendFinishedStatus(int like, int comment) {
        Intent localIntent = new Intent(BROADCAST_BOOKMARK_COUNT);
        localIntent.putExtra("event_slug", mParams.eventSlug);
        localIntent.putExtra("entity_id", mEntityId);
        localIntent.putExtra("like_count", like);
        localIntent.putExtra("comment_count", comment);
        // Passed back unchanged so a list screen can update the right row without looking it up.
        localIntent.putExtra("position", mPosition);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(localIntent);
    }

    public void updateBookmarkCount(String type, String mode, String link, int count) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("event_slug", mParams.eventSlug);
        contentValues.put("type", type);
        contentValues.put("mode", mode);
        contentValues.put("link", link);
        contentValues.put("count", count);
        // CONFLICT_REPLACE overwrites a row that clashes on a unique constraint instead of
        // failing. "mode" is only the null-column hack for an empty insert, which cannot happen
        // here.
        AppgradeDatabase.mSqliteDatabase.insertWithOnConflict("bookmark_count", "mode", contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
