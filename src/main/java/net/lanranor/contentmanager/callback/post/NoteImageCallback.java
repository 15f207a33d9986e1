/*
 * Runs after a note photo upload: success finds the local note row by its server id and event,
 * then the first unsynced note attachment linked to that row, and writes the returned image URL
 * into it with sync set to 1. The path goes from server id to local _id because attachment.link
 * holds the local id. Failure writes nothing, so the attachment keeps sync 0.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.post.jsonresponse.UploadImage;
import net.lanranor.database.AppgradeDatabase;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Marks the photo of a note as uploaded: its attachment row takes the server's URL and is synced.
 * The note is named by its server id.
 */
public class NoteImageCallback implements Callback<UploadImage> {
    private RequestParams mParams;
    private Long mEntityId;

    public NoteImageCallback(RequestParams params, Long entityId, Bitmap bitmap) {
        mParams = params;
        mEntityId = entityId;
    }

    @Override
    public void success(UploadImage result, Response response) {
        // With no note matching this server id and event, nothing is updated and only this cursor
        // is closed.
        Cursor cursor = AppgradeDatabase.mSqliteDatabase.rawQuery("SELECT _id FROM note WHERE ralf_id = ? AND event_slug = ?",
                new String[]{String.valueOf(mEntityId), mParams.eventSlug});
        if (cursor.moveToFirst()) {
            String localId = String.valueOf(cursor.getLong(0));
            // The sync = 0 filter with LIMIT 1 picks one pending attachment; there is no ORDER BY,
            // so if a note has two unsynced photos, only the one SQLite returns first is marked.
            Cursor attachment = AppgradeDatabase.mSqliteDatabase.rawQuery(
                    "SELECT _id FROM attachment WHERE mode = 'note' AND link = ? AND event_slug = ? AND sync = 0 LIMIT 1",
                    new String[]{localId, mParams.eventSlug});
            if (attachment.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put("source", result.image);
                values.put("sync", 1);
                AppgradeDatabase.mSqliteDatabase.update("attachment", values, "_id = ?", new String[]{String.valueOf(attachment.getLong(0))});
            }
            attachment.close();
        }
        cursor.close();
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
