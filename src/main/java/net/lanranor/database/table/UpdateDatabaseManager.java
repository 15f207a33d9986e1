package net.lanranor.database.table;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawEntity;

/**
 * Writes the rows of one API list into its table for one event: an active row is inserted or
 * replaced, an inactive one (deleted on the server) is removed.
 */
public abstract class UpdateDatabaseManager<T extends RawEntity> {
    protected String mTableName;
    protected List<T> mData;
    protected String mEventSlug;

    protected abstract void insert(T item);

    protected abstract void delete(T item);

    /**
     * Applies every row in one transaction; a list without content changes nothing.
     */
    public void update() {
        // A null content changes nothing, and neither does an empty list.
        if (mData == null) return;
        SQLiteDatabase db = AppgradeDatabase.mSqliteDatabase;
        // One transaction means an exception midway rolls back every row of this list.
        db.beginTransaction();
        try {
            for (T item : mData) {
                // Only 1 inserts. Any other value, including 0 when the JSON omits active, deletes
                // the row.
                if (item.getActive() == 1) insert(item);
                else delete(item);
            }
            db.setTransactionSuccessful();
        } finally {
            // Without setTransactionSuccessful, this ends the transaction by rolling back.
            db.endTransaction();
        }
    }

    /**
     * Records the newest change of a type for an event, so the next sync asks only for what is newer.
     */
    public static void updateLastUpdateForEntityOrType(String type, long lastUpdate, String eventSlug) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("event_slug", eventSlug);
        values.put("lastUpdate", lastUpdate);
        // Called before the static handle is used. The result is not kept.
        AppgradeDatabase.getInstance();
        AppgradeDatabase.mSqliteDatabase.insertWithOnConflict("updateTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
