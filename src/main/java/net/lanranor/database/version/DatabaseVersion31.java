/*
 * Reworks mail storage and adds a category colour. It empties the mail table, adds updated_time
 * and mandatory columns, creates the rel_person_mail table and adds a color column to category.
 * Then it sets lastUpdate to '0' for the 'mail' and 'category' rows of updateTable. The nested
 * classes only hold the names used to build this SQL; the statements run in the order written and
 * none is caught.
 */
package net.lanranor.database.version;

import android.database.sqlite.SQLiteDatabase;

import net.lanranor.database.BaseColumns;
import net.lanranor.database.EntityBaseColumns;

public class DatabaseVersion31 {

    private abstract static class UpdateTable implements BaseColumns {
        private UpdateTable() {
        }

        public static final String TABLE_NAME = "updateTable";
        public static final String TYPE = "type";
        public static final String LAST_UPDATE = "lastUpdate";
    }

    private abstract static class MailTable implements EntityBaseColumns {
        private MailTable() {
        }

        public static final String TABLE_NAME = "mail";

        public static final String PARENT = "parent";
        public static final String STATUS = "status";
        public static final String FROM = "from_person";
        public static final String TO = "to_person";
        public static final String CREATED_DATE = "createddate";
        public static final String START_DATE = "startdate";
        public static final String END_DATE = "enddate";
        public static final String READ_DATE = "readdate";
        public static final String LOCAL = "local";
        public static final String ALARM = "alarm";
        public static final String EXT_ID = "ext_id";
        public static final String UPDATED_TIME = "updated_time";
        public static final String MANDATORY = "mandatory";
    }

    private abstract static class RelationPersonMailTable implements BaseColumns {
        private RelationPersonMailTable() {}

        public static final String TABLE_NAME = "rel_person_mail";
        public static final String MAIL_ID = "mail_id";
        public static final String PERSON_ID = "person_id";
    }

    private abstract static class CategoryTable implements BaseColumns {
        private CategoryTable() {}

        public static final String TABLE_NAME = "category";
        public static final String PARENT = "parent";
        public static final String NAME = "name";
        public static final String INFO = "info";
        public static final String EXT_ID = "ext_id";
        public static final String COLOR = "color";
    }

    public static void update (SQLiteDatabase db) {
        // Every mail row is removed before the columns are added, so the table is empty when the
        // DEFAULT 0 values would apply.
        db.execSQL("DELETE FROM " + MailTable.TABLE_NAME);
        db.execSQL("UPDATE " + UpdateTable.TABLE_NAME + " SET " + UpdateTable.LAST_UPDATE + "='0' " +
                "WHERE " + UpdateTable.TYPE + " ='mail'");
        // Both new columns are INTEGER DEFAULT 0, so rows inserted later without these fields read
        // 0 instead of NULL.
        db.execSQL("ALTER TABLE " + MailTable.TABLE_NAME + " ADD COLUMN " + MailTable.UPDATED_TIME + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + MailTable.TABLE_NAME + " ADD COLUMN " + MailTable.MANDATORY + " INTEGER DEFAULT 0");
        // The composite key (mail_id, person_id, event_slug) lets one mail link to the same person
        // once per event_slug. Inserting a second row with all three values equal fails. CREATE
        // TABLE throws if rel_person_mail already exists, and the steps after it are then skipped.
        db.execSQL("CREATE TABLE " + RelationPersonMailTable.TABLE_NAME + " ("
                + RelationPersonMailTable.MAIL_ID + " INTEGER NOT NULL,"
                + RelationPersonMailTable.PERSON_ID + " INTEGER NOT NULL,"
                + "event_slug" + " TEXT,"
                + "PRIMARY KEY (" + RelationPersonMailTable.MAIL_ID + ", " + RelationPersonMailTable.PERSON_ID
                + "," + "event_slug" + ") "
                + ") ");
        // Existing category rows get NULL for color because no default is given.
        db.execSQL("ALTER TABLE " + CategoryTable.TABLE_NAME + " ADD COLUMN "
                + CategoryTable.COLOR + " TEXT");
        db.execSQL("UPDATE " + UpdateTable.TABLE_NAME + " SET " + UpdateTable.LAST_UPDATE + "='0' " +
                "WHERE " + UpdateTable.TYPE + " ='mail'");
        // This reset makes the category rows of updateTable read lastUpdate '0', in the same way
        // as the mail resets above.
        db.execSQL("UPDATE " + UpdateTable.TABLE_NAME + " SET " + UpdateTable.LAST_UPDATE + "='0' " +
                "WHERE " + UpdateTable.TYPE + " ='category'");
    }
}
