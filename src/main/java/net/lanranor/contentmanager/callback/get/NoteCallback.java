/*
 * Merges one response of the user's notes into the note table of the event. Each server note is
 * looked up by ralf_id. An inactive note is deleted with its relations and photos. An active one
 * is inserted or updated, its company links are rewritten, and its photos are replaced when the
 * response carries images. The type's last update time is then stored. No transaction wraps the
 * loop, so each statement commits on its own.
 */
package net.lanranor.contentmanager.callback.get;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawNote;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.database.table.UpdateDatabaseManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Saves the user's notes from the server: a note is matched on its server id, its exhibitors and
 * photos are replaced, and a note deleted on the server is removed.
 */
public class NoteCallback implements Callback<RequestJson<RawNote>> {
    private RequestParams mParams;

    public NoteCallback(RequestParams params) {
        mParams = params;
    }

    @Override
    public void success(RequestJson<RawNote> json, Response response) {
        SQLiteDatabase db = AppgradeDatabase.mSqliteDatabase;
        // Null content skips the loop but still records the last update time.
        if (json.content != null) {
            for (RawNote note : json.content) {
                // Gives 0 when no local note has this ralf_id, and 0 stands for not stored.
                long id = localId(note.getId());
                if (note.getActive() != 1) {
                    // An inactive note that was never stored locally is simply skipped.
                    if (id != 0) delete(id);
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("ralf_id", note.getId());
                values.put("event_slug", mParams.eventSlug);
                values.put("sync", 1);
                values.put("active", note.getActive());
                values.put("pub_date", note.getPubDate());
                values.put("type", note.getType());
                values.put("name", note.getName());
                values.put("info", note.getInfo());
                // A new row takes the id insert returns, which the relation and photo rows below
                // use as their link.
                if (id == 0) id = db.insert("note", null, values);
                else db.update("note", values, "_id = ?", new String[]{String.valueOf(id)});

                // All company links are dropped and written again, so a company the server no
                // longer lists disappears.
                db.delete("note_relation", "note_id = ? AND event_slug = ?", new String[]{String.valueOf(id), mParams.eventSlug});
                // For companies [4, 9], two note_relation rows are written with mode 'company' and
                // links "4" and "9".
                if (note.getCompany() != null)
                    for (Long company : note.getCompany())
                        db.execSQL("INSERT INTO note_relation(event_slug,note_id,mode,link) VALUES (?,?,'company',?)",
                                new Object[]{mParams.eventSlug, id, String.valueOf(company)});
                // Photos are replaced only when the response has an image list; when it has none,
                // the stored photos are kept.
                if (note.getAttachment() != null && note.getAttachment().getImage() != null) {
                    db.delete("attachment", "mode = 'note' AND link = ? AND event_slug = ?", new String[]{String.valueOf(id), mParams.eventSlug});
                    insertPhotos(db, id, note.getAttachment().getImage());
                }
            }
        }
        // Runs after the loop, even when the content is null.
        UpdateDatabaseManager.updateLastUpdateForEntityOrType(mParams.type, json.last_update, mParams.eventSlug);
    }

    /**
     * Each path becomes one 'image' attachment row with sync 1, linked to the local note id.
     */
    private void insertPhotos(SQLiteDatabase db, long noteId, List<String> photos) {
        for (String photo : photos)
            db.execSQL("INSERT INTO attachment(event_slug,type,source,mode,link,sync) VALUES (?,'image',?,'note',?,1)",
                    new Object[]{mParams.eventSlug, photo, noteId});
    }

    /**
     * Maps a server note id to the local _id within the event; the cursor is closed before
     * returning.
     */
    private long localId(long ralfId) {
        Cursor cursor = AppgradeDatabase.mSqliteDatabase.rawQuery("SELECT _id FROM note WHERE ralf_id = ? AND event_slug = ?",
                new String[]{String.valueOf(ralfId), mParams.eventSlug});
        long id = cursor.moveToFirst() ? cursor.getLong(0) : 0;
        cursor.close();
        return id;
    }

    /**
     * Removes a note and everything that is keyed by its local id.
     */
    private void delete(long id) {
        String[] args = {String.valueOf(id), mParams.eventSlug};
        AppgradeDatabase.mSqliteDatabase.delete("note", "_id = ? AND event_slug = ?", args);
        AppgradeDatabase.mSqliteDatabase.delete("note_relation", "note_id = ? AND event_slug = ?", args);
        AppgradeDatabase.mSqliteDatabase.delete("attachment", "mode = 'note' AND link = ? AND event_slug = ?", args);
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
