/*
 * Adds an integer login_option column with default 0 to the category table. Any failure is logged
 * to Crashlytics, so it never stops the upgrade.
 */
package net.lanranor.database.version;

import android.database.sqlite.SQLiteDatabase;

import com.crashlytics.android.Crashlytics;

import net.lanranor.database.BaseColumns;

/** The database version 33 implementation. */
public class DatabaseVersion33 {

    private abstract static class CategoryTable implements BaseColumns {
        public static final String TABLE_NAME = "category";
        public static final String PARENT = "parent";
        public static final String NAME = "name";
        public static final String INFO = "info";
        public static final String EXT_ID = "ext_id";
        public static final String COLOR = "color";
        public static final String LOGIN_OPTION = "login_option";
    }

    public static void update(SQLiteDatabase db) {
        // In SQLite, ADD COLUMN fails when the column already exists. The catch turns that
        // failure, or any other, into a logged report, and the method returns normally.
        try {
            db.execSQL("ALTER TABLE " + CategoryTable.TABLE_NAME + " ADD COLUMN "
                    + CategoryTable.LOGIN_OPTION + " INTEGER DEFAULT 0");
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
}
