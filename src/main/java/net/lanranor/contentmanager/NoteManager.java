/*
 * Stores person notes locally and syncs them for one event with the same three-step chain as
 * leads: upload unsynced notes, send deletions, then request notes from the server. finishPost and
 * finishDelete, reached through the request callbacks, move the chain on. Queries filter only by
 * event slug, not by participant. Each note carries a map of associations (mode to linked ids) and
 * a list of photo sources loaded from the database, and the upload sends only the "company"
 * associations.
 */
package net.lanranor.contentmanager;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.lanranor.contentmanager.callback.SyncManagerCallback;
import net.lanranor.contentmanager.callback.delete.DeleteNoteCallback;
import net.lanranor.contentmanager.callback.get.NoteCallback;
import net.lanranor.contentmanager.callback.post.CreateNoteCallback;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateNote;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Note;

public class NoteManager implements SyncManagerCallback {

    private String mEventSlug;

    /**
     * Marks the note unsynced, active and of type person_note, then stores it and pushes it right
     * away. Id 0 means no local row yet, so it is inserted with a pub date in Unix seconds.
     */
    public static void saveNote(Note note) {

        note.setSynced(false);
        note.setActive(1);
        note.setType("person_note");

        if (note.getId() == 0) {
            note.setPubDate(Calendar.getInstance().getTimeInMillis() / 1000);

            AppgradeDatabase database = AppgradeDatabase.getInstance();
            database.createNote(note);
        } else {
            AppgradeDatabase.getInstance().updateNote(note);
        }

        RequestsManager.createOrUpdateNote(note);
    }

    /**
     * The photo list and association map are emptied on the object before it is stored or sent. A
     * note with no server id is removed locally; otherwise it is kept inactive and unsynced, and a
     * delete request is sent.
     */
    public static void deleteNote(Note note) {
        note.setSynced(false);
        note.setActive(0);
        note.setPhotoArrayList(new ArrayList<>());
        note.setAssocHashMap(new HashMap<>());

        if (note.getRalfId() == 0) {
            AppgradeDatabase.getInstance().deleteNote(note);
        } else {
            AppgradeDatabase.getInstance().updateNote(note);
            RequestsManager.deleteNote(note);
        }
    }

    public void syncNotes() {
        stepPost();
    }

    /**
     * An empty list goes straight to the delete step, since no request means finishPost will not
     * run.
     */
    private void stepPost() {
        List<Note> noteList = retrieveNotesNotSynced();
        if (noteList.size() > 0) {
            createNoteList(noteList);
        } else {
            stepDelete();
        }
    }

    @Override
    public void finishPost() {
        stepDelete();
    }

    /**
     * An empty list goes straight to the fetch; otherwise finishDelete continues after the
     * request.
     */
    private void stepDelete() {
        List<Note> noteList = retrieveDeletedNotesNotSynced();
        if (noteList.size() > 0) {
            deleteNoteList(noteList);
        } else {
            stepGet();
        }
    }

    @Override
    public void finishDelete() {
        stepGet();
    }

    private void stepGet() {
        getNote();
    }

    /**
     * Keeps only the event slug; unlike leads, no participant id is captured.
     */
    public static NoteManager init(String eventSlug) {
        NoteManager noteManager = new NoteManager();
        noteManager.mEventSlug = eventSlug;
        return noteManager;
    }

    /**
     * Same union as for leads: notes that are unsynced, plus synced notes with an unsynced
     * attachment. All three placeholders take the event slug. Unlike leads, each note gets every
     * association and every attachment source.
     */
    public List<Note> retrieveNotesNotSynced() {
        String sql = "SELECT * FROM note"
                + " WHERE sync = 0 "
                + " AND active = 1"
                + " AND event_slug = ?";

        String sql2 = "SELECT note.* FROM note INNER JOIN attachment"
                + " ON "
                + " attachment.link = note._id"
                + " AND attachment.mode = 'note'"
                + " AND attachment.sync = 0 "
                + " AND attachment.event_slug = ?"
                + " WHERE note.sync = 1 "
                + " AND note.active = 1"
                + " AND note.event_slug = ?";

        sql = sql + " UNION " + sql2;

        String eventSlug = String.valueOf(mEventSlug);
        Cursor cur = AppgradeDatabase.mSqliteDatabase.rawQuery(sql, new String[]{eventSlug, eventSlug, eventSlug});

        List<Note> noteList = new ArrayList<>();

        while (cur.moveToNext()) {
            Note note = new Note();
            note.setId(cur.getLong(cur.getColumnIndex("_id")));
            note.setRalfId(cur.getLong(cur.getColumnIndex("ralf_id")));
            note.setName(cur.getString(cur.getColumnIndex("name")));
            note.setInfo(cur.getString(cur.getColumnIndex("info")));
            note.setActive(cur.getInt(cur.getColumnIndex("active")));
            note.setPubDate(cur.getLong(cur.getColumnIndex("pub_date")));

            // load all assoc
            Cursor curAssoc = AppgradeDatabase.getInstance().retrieveNoteAssoc(note.getId());
            // Each association row adds its link id under its mode, for example mode "company"
            // with link 12.
            while (curAssoc.moveToNext()) {
                String mode = curAssoc.getString(curAssoc.getColumnIndex("mode"));
                long mLink = curAssoc.getLong(curAssoc.getColumnIndex("link"));

                note.addAssoc(mode, mLink);
            }
            curAssoc.close();

            // load all attachments
            Cursor curImg = AppgradeDatabase.getInstance().retrieveAttachByEntityId("note", note.getId());
            while (curImg.moveToNext()) {
                String mLink = curImg.getString(curImg.getColumnIndex("source"));
                note.getPhotoArrayList().add(mLink);
            }
            curImg.close();

            noteList.add(note);
        }

        cur.close();

        return noteList;
    }

    /**
     * The server id, which is 0 for a note never synced, goes out as id. Only the "company" entry
     * of the association map is sent; when the note has no such entry, get returns null and
     * company is null.
     */
    public void createNoteList(List<Note> noteList) {
        RequestParams params = RequestsManager.getRequestParamsForUser("", mEventSlug);
        if (hasAuthorization(params)) {
            ArrayList<CreateNote> arrayCreateNote = new ArrayList<>();
            for (Note note : noteList) {
                CreateNote data = new CreateNote();
                data.id = note.getRalfId();
                data.name = note.getName();
                data.info = note.getInfo();
                data.pub_date = note.getPubDate();

                List<Long> companies = note.getAssocHashMap().get("company");
                data.company = companies;

                arrayCreateNote.add(data);
            }

            params.request.createNote(params.userId, arrayCreateNote, params.source, new CreateNoteCallback(params, noteList, this));
        }
    }

    private boolean hasAuthorization(RequestParams params) {
        return params != null;
    }

    /**
     * Unlike leads, deleted notes are not filtered by ralf_id, and name and info are loaded along
     * with the ids.
     */
    private List<Note> retrieveDeletedNotesNotSynced() {
        String sql = "SELECT * FROM note"
                + " WHERE sync = 0 "
                + " AND active = 0 "
                + " AND event_slug = ?";

        Cursor cur = AppgradeDatabase.mSqliteDatabase.rawQuery(sql, new String[]{String.valueOf(mEventSlug)});

        List<Note> noteList = new ArrayList<>();

        while (cur.moveToNext()) {
            Note note = new Note();
            note.setId(cur.getLong(cur.getColumnIndex("_id")));
            note.setRalfId(cur.getLong(cur.getColumnIndex("ralf_id")));
            note.setName(cur.getString(cur.getColumnIndex("name")));
            note.setInfo(cur.getString(cur.getColumnIndex("info")));
            note.setActive(cur.getInt(cur.getColumnIndex("active")));

            noteList.add(note);
        }

        cur.close();

        return noteList;
    }

    /**
     * Notes with local id 0 are skipped, and server ids of the rest are sent. With no ids left, no
     * request is made and stepGet is not reached this run.
     */
    public void deleteNoteList(List<Note> noteList) {
        RequestParams params = RequestsManager.getRequestParamsForUser("", mEventSlug);
        if (hasAuthorization(params)) {
            List<Long> note_id = new ArrayList<>();
            for (int i = 0; i < noteList.size(); i++) {
                if (noteList.get(i).getId() != 0)
                    note_id.add(noteList.get(i).getRalfId());
            }

            if (note_id.size() > 0) {
                params.request.deleteNoteList(params.userId, note_id, params.source, new DeleteNoteCallback(params, noteList, this));
            }
        }
    }

    /**
     * Uses user-scoped params for "note", whereas leads fetch with team-scoped params.
     */
    private void getNote() {
        RequestParams params = RequestsManager.getRequestParamsForUser("note", mEventSlug);
        if (hasAuthorization(params)) {
            params.request.responseNote(params.userId, params.lastUpdate, params.source, new NoteCallback(params));
        }
    }

}
