/*
 * Stores entry records from a request payload in the entry table and copies each entry's meta map
 * into the shared meta table, all scoped by one event slug. For every record, insert first writes
 * the entry row and then replaces its meta rows. Both writes go through statements compiled once
 * per instance and rebound for each record.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawEntry;
import net.lanranor.database.model.ralf.RequestJson;

public class EntryQuery extends EntityUpdater<RawEntry> {

    @Override
    protected void insert(RawEntry entry) {
        // The entry row and its meta rows are written as separate steps. The meta step always
        // deletes the old rows first, even when the new entry has no meta.
        insertEntry(entry);
        insertEntryMeta(entry);
    }

    /**
     * Thirteen parameters in column order. INSERT OR REPLACE overwrites a row that clashes on a
     * unique key.
     */
    SQLiteStatement sqLiteStatement = AppgradeDatabase.mSqliteDatabase.compileStatement(
            "INSERT OR REPLACE INTO entry(_id,event_slug,name,info,type,mode,link,language,pub_date," +
                    "pin_date,from_person,premium,image) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)");
    SQLiteStatement sqLiteMetaStatement = AppgradeDatabase.mSqliteDatabase.compileStatement(
            "INSERT OR REPLACE INTO meta(event_slug,type,name,info,mode,link) VALUES (?,?,?,?,?,?)");


    public EntryQuery(RequestJson<RawEntry> rawEntryRequestJson, String eventSlug) {
        mTableName = "entry";
        mData = rawEntryRequestJson.content;
        mEventSlug = eventSlug;
    }

    private void insertEntry(RawEntry entry) {
        // Only the first image of the attachment is kept. A missing attachment or an empty image
        // list leaves the photo as an empty string.
        String photo = "";
        if (entry.getAttachment() != null && entry.getAttachment().getImage() != null
                && !entry.getAttachment().getImage().isEmpty())
            photo = entry.getAttachment().getImage().get(0);

        sqLiteStatement.clearBindings();
        sqLiteStatement.bindLong(1, entry.getId());
        sqLiteStatement.bindString(2, mEventSlug);
        sqLiteStatement.bindString(3, entry.getName() != null ? entry.getName() : "");
        sqLiteStatement.bindString(4, entry.getInfo() != null ? entry.getInfo() : "");
        sqLiteStatement.bindString(5, entry.getType() != null ? entry.getType() : "");
        sqLiteStatement.bindString(6, entry.getMode() != null ? entry.getMode() : "");
        sqLiteStatement.bindString(7, entry.getLink() != null ? entry.getLink() : "");
        sqLiteStatement.bindString(8, entry.getLanguage() != null ? entry.getLanguage() : "");
        sqLiteStatement.bindLong(9, entry.getPubDate());
        sqLiteStatement.bindLong(10, entry.getPinDate());
        sqLiteStatement.bindLong(11, entry.getFromPerson());
        sqLiteStatement.bindLong(12, entry.getPremium());
        sqLiteStatement.bindString(13, photo);
        sqLiteStatement.execute();
    }

    private void insertEntryMeta(RawEntry entry) {
        // Clearing first means keys dropped from the payload do not linger. A null meta map leaves
        // the entry with no meta rows at all.
        deleteEntryMeta(entry.getId());
        if (entry.getMeta() != null)
            for (String key : entry.getMeta().keySet()) {
                sqLiteMetaStatement.clearBindings();
                sqLiteMetaStatement.bindString(1, mEventSlug);
                // Each meta key becomes its own row: type entity_meta, name is the key, mode
                // entry, and link is the entry id.
                sqLiteMetaStatement.bindString(2, "entity_meta");
                sqLiteMetaStatement.bindString(3, key);
                // A null meta value is stored as an empty string.
                sqLiteMetaStatement.bindString(4, entry.getMeta().get(key) != null ? entry.getMeta().get(key) : "");
                sqLiteMetaStatement.bindString(5, "entry");
                sqLiteMetaStatement.bindLong(6, entry.getId());
                sqLiteMetaStatement.execute();
            }
    }

    private void deleteEntryMeta(long entryId) {
        // The mode literal and the link value match what insertEntryMeta writes, so only this
        // entry's rows in this event are removed.
        AppgradeDatabase.mSqliteDatabase.execSQL(
                "DELETE FROM meta WHERE mode = 'entry' AND link = ? AND " +
                        "event_slug = ?",
                new Object[]{String.valueOf(entryId), mEventSlug});
    }

}
