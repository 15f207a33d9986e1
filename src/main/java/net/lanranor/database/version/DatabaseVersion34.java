/*
 * Adds a nullable text column, credential_type, to the lead table. LeadTable only holds the table
 * and column names; update() reads just two of them.
 */
package net.lanranor.database.version;

import android.database.sqlite.SQLiteDatabase;

import net.lanranor.database.EntityBaseColumns;

/** The database version 34 implementation. */
public class DatabaseVersion34 {

    private abstract static class LeadTable implements EntityBaseColumns {
        public static final String TABLE_NAME = "lead";

        public static final String CREDENTIAL_ID = "credential_id";
        public static final String FROM_PERSON = "from_person";
        public static final String PERSON_ID = "person_id";
        public static final String COMPANY_NAME = "company_name";
        public static final String RALF_ID = "ralf_id";
        public static final String EMAIL = "email";
        public static final String PHONE = "phone";
        public static final String SYNC = "sync";
        public static final String PUB_DATE = "pub_date";
        public static final String TEAM = "team";
        public static final String JOB_TITLE = "job_title";
        public static final String ACTIVE = "active";
        public static final String SEARCH_ASCII = "search_ascii";
        public static final String SCANNED_INFO = "scanned_info";
        public static final String CREDENTIAL_TYPE = "credential_type";
    }

    public static void update(SQLiteDatabase db) {
        // Existing lead rows get NULL here, since no default is set. Nothing catches the
        // SQLException that execSQL throws, for example when the column already exists. That
        // exception reaches the caller, unlike the guarded ALTERs in versions 33 and 35.
        db.execSQL("ALTER TABLE " + LeadTable.TABLE_NAME + " ADD COLUMN "
                + LeadTable.CREDENTIAL_TYPE + " TEXT");
    }
}
