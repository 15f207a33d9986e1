/*
 * Handles the server's reply to a request to delete notes. On success it removes, for each given
 * note, its note row, its note_relation links and its 'note' attachments for the event. It then
 * calls finishDelete on the sync callback, if one was given. Failure leaves the rows in place and
 * does not call the callback.
 */
package net.lanranor.contentmanager.callback.delete;

import java.util.List;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.SyncManagerCallback;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Note;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Removes the notes the server deleted, with their exhibitors and photos, then lets the sync go on.
 */
public class DeleteNoteCallback implements Callback<List<Long>> {
    private RequestParams mParams;
    private List<Note> mNotes;
    private SyncManagerCallback mSyncManagerCallback;

    /**
     * Form with no sync callback, so success only removes the rows.
     */
    public DeleteNoteCallback(RequestParams params, List<Note> notes) {
        this(params, notes, null);
    }

    public DeleteNoteCallback(RequestParams params, List<Note> notes, SyncManagerCallback syncManagerCallback) {
        mParams = params;
        mNotes = notes;
        mSyncManagerCallback = syncManagerCallback;
    }

    @Override
    public void success(List<Long> ids, Response response) {
        for (Note note : mNotes) {
            // The local id serves as the note's _id, as note_relation.note_id and as
            // attachment.link.
            String[] args = {String.valueOf(note.getId()), mParams.eventSlug};
            AppgradeDatabase.mSqliteDatabase.delete("note", "_id = ? AND event_slug = ?", args);
            AppgradeDatabase.mSqliteDatabase.delete("note_relation", "note_id = ? AND event_slug = ?", args);
            AppgradeDatabase.mSqliteDatabase.delete("attachment", "mode = 'note' AND link = ? AND event_slug = ?", args);
        }
        if (mSyncManagerCallback != null) mSyncManagerCallback.finishDelete();
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
