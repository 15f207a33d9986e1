package net.lanranor.database.version;

import android.database.sqlite.SQLiteDatabase;

/**
 * The database version 21 step. What it changed cannot be recovered: the schema it upgraded from is
 * not in the source, and a fresh install creates every table at the current version without it.
 */
public class DatabaseVersion21 {

    /**
     * Changes nothing in db, so running it or skipping it leaves the schema unchanged.
     */
    public static void update(SQLiteDatabase db) {
    }
}
