/*
 * Adds a points text column to the place table, then sets lastUpdate to '0' for the 'place' row of
 * updateTable. The nested classes only hold table and column names for building these two SQL
 * statements.
 */
package net.lanranor.database.version;

import android.database.sqlite.SQLiteDatabase;

import net.lanranor.database.BaseColumns;
import net.lanranor.database.EntityBaseColumns;

/** The database version 30 implementation. */
public class DatabaseVersion30 {

    private abstract static class UpdateTable implements BaseColumns {
        private UpdateTable() {
        }

        public static final String TABLE_NAME = "updateTable";
        public static final String TYPE = "type";
        public static final String LAST_UPDATE = "lastUpdate";
    }

    /**
     * Unlike UpdateTable this holder is public, but update() reads only TABLE_NAME and POINTS from
     * it.
     */
    public abstract static class PlaceTable implements EntityBaseColumns {
        private PlaceTable() {
        }

        public static final String TABLE_NAME = "place";
        public static final String EXT_ID = "ext_id";
        public static final String X = "x";
        public static final String Y = "y";
        public static final String WIDTH = "width";
        public static final String HEIGHT = "height";
        public static final String POINTS = "points";
        public static final String FLOOR = "floor";
    }

    public static void update (SQLiteDatabase db) {
        // The new column is nullable with no default, so every existing place row has NULL points.
        // The statement throws if the column already exists, and the reset below then never runs.
        db.execSQL("ALTER TABLE " + PlaceTable.TABLE_NAME + " ADD COLUMN "
                + PlaceTable.POINTS + " TEXT");
        // Runs after the column is added, so a failed ALTER leaves the 'place' marker unchanged.
        db.execSQL("UPDATE " + UpdateTable.TABLE_NAME + " SET " + UpdateTable.LAST_UPDATE + "='0' " +
                "WHERE " + UpdateTable.TYPE + " ='place'");

    }
}
