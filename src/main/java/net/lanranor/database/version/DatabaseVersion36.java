/*
 * Rebuilds the categoryRelation table with a composite primary key of (_id, mode, link,
 * event_slug). SQLite cannot change a primary key in place, so the method renames the old table
 * and creates the new one under the original name. It then copies each old row across with a
 * cursor and drops the old table. Each step depends on the one before it.
 */
package net.lanranor.database.version;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.lanranor.database.BaseColumns;

/** The database version 36 implementation. */
public class DatabaseVersion36 {

    private abstract static class CategoryRelationTable implements BaseColumns {
        public static final String TABLE_NAME = "categoryRelation";
        public static final String CATEGORY_ID = "category_id";
        public static final String MODE = "mode";
        public static final String LINK = "link";
    }
    
    public static void update(SQLiteDatabase db) {
        // The rename must come first, because the new table reuses the original name and CREATE
        // TABLE would fail while that name was taken.
        db.execSQL("ALTER TABLE " + CategoryRelationTable.TABLE_NAME
                + " RENAME TO " + CategoryRelationTable.TABLE_NAME + "TableOld");
        db.execSQL("CREATE TABLE " + CategoryRelationTable.TABLE_NAME + " ("
                + CategoryRelationTable._ID + " INTEGER,"
                + "event_slug" + " TEXT,"
                + CategoryRelationTable.CATEGORY_ID + " INTEGER,"
                + CategoryRelationTable.MODE + " TEXT,"
                + CategoryRelationTable.LINK + " TEXT,"
                + "PRIMARY KEY (" + CategoryRelationTable._ID + ","
                + CategoryRelationTable.MODE + ","
                + CategoryRelationTable.LINK + ","
                + "event_slug" + ") "
                + ")");
        String sql = "SELECT * FROM " + CategoryRelationTable.TABLE_NAME + "TableOld";
        // The old table must have all five columns read below. getColumnIndex returns -1 for a
        // missing column, and the getter then throws.
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            ContentValues values = new ContentValues();
            values.put(CategoryRelationTable._ID,
                    cursor.getLong(cursor.getColumnIndex(CategoryRelationTable._ID)));
            values.put("event_slug",
                    cursor.getString(cursor.getColumnIndex("event_slug")));
            // category_id is read as text, but the INTEGER affinity of the new column stores
            // numeric text as an integer.
            values.put(CategoryRelationTable.CATEGORY_ID,
                    cursor.getString(cursor.getColumnIndex(CategoryRelationTable.CATEGORY_ID)));
            values.put(CategoryRelationTable.MODE,
                    cursor.getString(cursor.getColumnIndex(CategoryRelationTable.MODE)));
            values.put(CategoryRelationTable.LINK,
                    cursor.getString(cursor.getColumnIndex(CategoryRelationTable.LINK)));
            // SQLiteDatabase.insert returns -1 instead of throwing on a constraint failure. So if
            // two old rows share _id, mode, link and event_slug, only the first is copied and the
            // second is silently lost.
            db.insert(CategoryRelationTable.TABLE_NAME, null, values);
        }
        cursor.close();
        // The old table is dropped only after the cursor is closed, when every row has been
        // copied.
        db.execSQL("DROP TABLE " + CategoryRelationTable.TABLE_NAME + "TableOld");
    }
}
