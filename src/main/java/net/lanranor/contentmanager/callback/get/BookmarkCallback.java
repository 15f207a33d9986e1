/*
 * Applies a page of bookmarks from the server to the bookmark table of the event. Each item is
 * matched on ralf_id and event_slug: active items are updated in place or inserted, and inactive
 * ones are deleted. The loop runs in one transaction. Afterwards the type's last update time is
 * stored when a type is set, and BOOKMARK_UPDATED_FINISHED is broadcast. Failure sends the same
 * broadcast, so listeners cannot tell the two cases apart.
 */
package net.lanranor.contentmanager.callback.get;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawBookmark;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.database.table.UpdateDatabaseManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Saves the bookmarks of an entity, of the user or of the team: a row is matched on its server id,
 * and a bookmark deleted on the server is removed.
 */
public class BookmarkCallback implements Callback<RequestJson<RawBookmark>> {

    /**
     * Sent with no extras, on both success and failure.
     */
    public static final String BOOKMARK_UPDATED_FINISHED = "bookmark_updated_finished";
    private RequestParams mParams;

    public BookmarkCallback(RequestParams params) {
        mParams = params;
    }

    @Override
    public void success(RequestJson<RawBookmark> json, Response response) {
        SQLiteDatabase db = AppgradeDatabase.mSqliteDatabase;
        // With null content no rows change, but the last update time is still stored and the end
        // still broadcast.
        if (json.content != null) {
            // A single transaction covers every delete and upsert of the page; any exception rolls
            // back the whole page.
            db.beginTransaction();
            try {
                for (RawBookmark bookmark : json.content) {
                    String[] key = {String.valueOf(bookmark.getId()), mParams.eventSlug};
                    // Any active value other than 1 counts as deleted on the server, and the item
                    // is removed rather than stored.
                    if (bookmark.getActive() != 1) {
                        db.delete("bookmark", "ralf_id = ? AND event_slug = ?", key);
                        continue;
                    }
                    ContentValues values = new ContentValues();
                    values.put("event_slug", mParams.eventSlug);
                    values.put("ralf_id", bookmark.getId());
                    values.put("ext_id", bookmark.getExtId());
                    values.put("active", bookmark.getActive());
                    values.put("name", bookmark.getName());
                    values.put("info", bookmark.getInfo());
                    values.put("type", bookmark.getType());
                    // Stored as text whatever type the getter returns.
                    values.put("value", String.valueOf(bookmark.getValue()));
                    values.put("last_update", bookmark.getLastUpdate());
                    // sync is set to 1 because the row now matches the server.
                    values.put("sync", 1);
                    values.put("mode", bookmark.getMode());
                    values.put("link", bookmark.getLink());
                    values.put("pub_date", bookmark.getPubDate());
                    values.put("from_person", bookmark.getFromPerson());
                    // Upsert: update returns the number of rows matched, and only when that is 0
                    // is a new row inserted.
                    if (db.update("bookmark", values, "ralf_id = ? AND event_slug = ?", key) == 0)
                        db.insert("bookmark", null, values);
                }
                // Without this call, endTransaction would roll the page back.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        // Only a non-empty type gets its last update time recorded.
        if (!TextUtils.isEmpty(mParams.type))
            UpdateDatabaseManager.updateLastUpdateForEntityOrType(mParams.type, json.last_update, mParams.eventSlug);
        sendFinishedStatus();
    }

    @Override
    public void failure(RetrofitError error) {
        sendFinishedStatus();
    }

    private void sendFinishedStatus() {
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(new Intent(BOOKMARK_UPDATED_FINISHED));
    }
}
