/*
 * Finishes a batch upload of notes. Server ids are matched to notes by list index. A note with a
 * local id has its ralf id, synced flag and active flag written to its "note" row, and each of its
 * photos is uploaded against the new server id. A note with local id 0 is removed on the server
 * instead. An optional SyncManagerCallback is told the batch is done after success or failure.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.ContentValues;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.SyncManagerCallback;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Note;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateNoteCallback implements Callback<List<Long>> {

    private List<Note> mNote;
    private SyncManagerCallback mSyncManagerCallback;
    private RequestParams mParams;

    public CreateNoteCallback(RequestParams params, final List<Note> note) {
        mNote = note;
        mParams = params;
    }

    public CreateNoteCallback(RequestParams params, final List<Note> note, final SyncManagerCallback syncManagerCallback) {
        mNote = note;
        mParams = params;
        mSyncManagerCallback = syncManagerCallback;
    }

    @Override
    public void failure(RetrofitError error) {
        if(mSyncManagerCallback != null) {
            mSyncManagerCallback.finishPost();
        }
    }

    @Override
    public void success(List<Long> ralfIds, Response response) {
        for (int i = 0; i < mNote.size(); i++) {
            // A local id of 0 marks the note as having no row in the local table.
            if(mNote.get(i).getId() != 0) {
                mNote.get(i).setRalfId((ralfIds.get(i)));
                mNote.get(i).setSynced(true);

                ContentValues contentValues = new ContentValues();
                contentValues.put("ralf_id", mNote.get(i).getRalfId());
                contentValues.put("sync", mNote.get(i).isSynced());
                contentValues.put("active", mNote.get(i).getActive());
                // Matched by local _id and event slug, so notes with the same id in other events
                // are untouched.
                AppgradeDatabase.mSqliteDatabase.update("note", contentValues, "_id" + " = ? AND " + "event_slug" + " = ?", new String[]{String.valueOf(mNote.get(i).getId()), mParams.eventSlug});

                //upload image
                if (!mNote.get(i).getPhotoArrayList().isEmpty()) {
                    for (String photo : mNote.get(i).getPhotoArrayList()) {
                        // loadImageSync blocks the calling thread until each bitmap is loaded, so
                        // a note with several photos delays the rest of the loop.
                        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(photo);
                        // Tagged "note" with the server id, because the server attaches images by
                        // its own id.
                        RequestsManager.uploadImage(bitmap, "note", ralfIds.get(i), mParams.eventSlug);
                    }
                }
            } else {
                //no local record: remove the note on the server
                mNote.get(i).setRalfId(ralfIds.get(i));
                // deleteNote is given the note after its ralf id is set, since the server can only
                // delete by that id.
                RequestsManager.deleteNote(mNote.get(i));
            }
        }

        if(mSyncManagerCallback != null) {
            mSyncManagerCallback.finishPost();
        }
    }

}
