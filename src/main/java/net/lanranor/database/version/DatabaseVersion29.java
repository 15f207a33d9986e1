/*
 * Sets lastUpdate to the text '0' in each updateTable row whose type is 'product', using a private
 * copy of that table's name and column names.
 */
package net.lanranor.database.version;

import android.database.sqlite.SQLiteDatabase;

import net.lanranor.database.BaseColumns;

/** The database version 29 implementation. */
public class DatabaseVersion29 {

    private abstract static class UpdateTable implements BaseColumns {
        private UpdateTable() {
        }

        public static final String TABLE_NAME = "updateTable";
        public static final String TYPE = "type";
        public static final String LAST_UPDATE = "lastUpdate";
    }

    public static void update (SQLiteDatabase db) {
        // Only rows typed 'product' change; if there is no such row, the statement succeeds and
        // changes nothing.
        db.execSQL("UPDATE " + UpdateTable.TABLE_NAME + " SET " + UpdateTable.LAST_UPDATE + "='0' " +
                "WHERE " + UpdateTable.TYPE + " ='product'");
    }
}
