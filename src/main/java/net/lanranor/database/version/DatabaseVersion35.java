/*
 * Adds a nullable text apid column to the person table. PersonTable takes its _ID from Android's
 * android.provider.BaseColumns rather than the app's own BaseColumns, but update() reads only
 * TABLE_NAME and APID.
 */
package net.lanranor.database.version;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.crashlytics.android.Crashlytics;

/** The database version 35 implementation. */
public class DatabaseVersion35 {

    private abstract static class PersonTable implements BaseColumns {
        public static final String TABLE_NAME = "person";
        public static final String EXT_ID = "ext_id";
        public static final String CREDENTIAL_ID = "credential_id";
        public static final String COMPANY = "company";
        public static final String COMPANY_NAME = "company_name";
        public static final String PHONE = "phone";
        public static final String MAIL = "mail";
        public static final String PREMIUM = "premium";
        public static final String HEADLINE = "headline";
        public static final String TEAM = "team";
        public static final String PHOTO = "photo";
        public static final String JOB_TITLE = "job_title";
        public static final String SEARCH_ASCII = "search_ascii";
        public static final String IS_AVAILABLE_FOR_MEETING = "is_available_for_meeting";
        public static final String ATTENDING_START_TIME = "attending_start_time";
        public static final String ATTENDING_END_TIME = "attending_end_time";
        public static final String APID = "apid";
    }
    
    public static void update(SQLiteDatabase db) {
        // The try block covers only this one statement. Any exception, such as a duplicate-column
        // error when the column already exists, is sent to Crashlytics.logException, and the
        // upgrade then continues as if it had succeeded.
        try {
            db.execSQL("ALTER TABLE " + PersonTable.TABLE_NAME + " ADD COLUMN "
                    + PersonTable.APID + " TEXT");
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
}
