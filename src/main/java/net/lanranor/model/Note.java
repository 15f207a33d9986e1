/*
 * Loads a user's notes from the database together with each note's photo sources, the entities it
 * is linked to (mode to ids) and a count per mode. Every static retrieve method passes a database
 * cursor to fromCursor, which builds one Note per row. For each note, fromCursor runs three more
 * queries: attachments, associations and counts. It closes each of those cursors and then the main
 * one. retrieveData keeps only the first match.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lanranor.database.AppgradeDatabase;

/**
 * A note the user writes, with its photos and the entities it is attached to (mode to ids).
 */
public class Note extends AsyncEntity {
    public static final String ENTITY = "note";

    private long pubDate;
    /**
     * The getters return these collections themselves, not copies, so callers that change them
     * change the note.
     */
    private ArrayList<String> photoArrayList = new ArrayList<>();
    private HashMap<String, List<Long>> assocHashMap = new HashMap<>();
    private HashMap<String, Integer> assocCount = new HashMap<>();

    public Note() {
        super(ENTITY);
    }

    public long getPubDate() {
        return pubDate;
    }

    public void setPubDate(long pubDate) {
        this.pubDate = pubDate;
    }

    public ArrayList<String> getPhotoArrayList() {
        return photoArrayList;
    }

    public void setPhotoArrayList(ArrayList<String> photoArrayList) {
        this.photoArrayList = photoArrayList;
    }

    public HashMap<String, List<Long>> getAssocHashMap() {
        return assocHashMap;
    }

    public void setAssocHashMap(HashMap<String, List<Long>> assocHashMap) {
        this.assocHashMap = assocHashMap;
    }

    /**
     * Creates the list for a mode on first use and skips an id already present. Example:
     * addAssoc("session", 5) twice leaves {"session": [5]}.
     */
    public void addAssoc(String mode, long link) {
        if (!assocHashMap.containsKey(mode)) assocHashMap.put(mode, new ArrayList<Long>());
        // The long is boxed to a Long, and contains compares by equals, so ids match by value.
        if (!assocHashMap.get(mode).contains(link)) assocHashMap.get(mode).add(link);
    }

    public HashMap<String, Integer> getAssocCount() {
        return assocCount;
    }

    public static ArrayList<Note> retrieveAllData() {
        return fromCursor(AppgradeDatabase.getInstance().retrieveAllNotes());
    }

    public static ArrayList<Note> retrieveAllByEntityId(String mode, long id) {
        return fromCursor(AppgradeDatabase.getInstance().retrieveNoteByEntityId(mode, id));
    }

    public static Note retrieveData(long id) {
        ArrayList<Note> notes = fromCursor(AppgradeDatabase.getInstance().retrieveNoteById(id));
        // No row for the id gives null, not an exception.
        return notes.isEmpty() ? null : notes.get(0);
    }

    /**
     * Takes ownership of the cursor, reads it from its start position through moveToNext, and
     * closes it when done.
     */
    private static ArrayList<Note> fromCursor(Cursor cursor) {
        AppgradeDatabase database = AppgradeDatabase.getInstance();
        ArrayList<Note> notes = new ArrayList<>();
        while (cursor.moveToNext()) {
            Note note = new Note();
            note.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            note.setRalfId(cursor.getLong(cursor.getColumnIndex("ralf_id")));
            note.setEventSlug(cursor.getString(cursor.getColumnIndex("event_slug")));
            // Only a sync value of exactly 1 counts as synced; any other value means the local
            // copy still differs from the server.
            note.setSynced(cursor.getInt(cursor.getColumnIndex("sync")) == 1);
            note.setActive(cursor.getInt(cursor.getColumnIndex("active")));
            note.setPubDate(cursor.getLong(cursor.getColumnIndex("pub_date")));
            note.setType(cursor.getString(cursor.getColumnIndex("type")));
            note.setName(cursor.getString(cursor.getColumnIndex("name")));
            note.setInfo(cursor.getString(cursor.getColumnIndex("info")));

            // Photos are attachments stored under the entity name "note" and this note's id; only
            // their "source" column is kept.
            Cursor photos = database.retrieveAttachByEntityId(ENTITY, note.getId());
            while (photos.moveToNext()) note.photoArrayList.add(photos.getString(photos.getColumnIndex("source")));
            photos.close();

            Cursor assoc = database.retrieveNoteAssoc(note.getId());
            while (assoc.moveToNext()) note.addAssoc(assoc.getString(0), assoc.getLong(1));
            assoc.close();

            // Column 0 is the mode and 1 its count; a repeated mode overwrites the earlier count.
            Cursor counts = database.retrieveNoteAssocCount(note.getId());
            while (counts.moveToNext()) note.assocCount.put(counts.getString(0), counts.getInt(1));
            counts.close();
            notes.add(note);
        }
        cursor.close();
        return notes;
    }
}
