/*
 * Wraps one shared SQLite database holding two kinds of tables: per-event content tables
 * (companies, persons, sessions, places, mails, menus and more) and records the user creates on
 * the device (bookmarks, notes, leads, attachments). A nested SQLiteOpenHelper either builds the
 * latest schema on a fresh install or runs numbered migration steps in order on an older file. The
 * private constructor opens that database once and stores it in a static field. Nearly every query
 * is scoped to an event slug, usually read from AppgradeApplication at call time, and most readers
 * return a Cursor the caller must close. getInstance must run before any other member, because
 * every method reads that shared static handle, including the static updateLastUpdateForTable.
 */
package net.lanranor.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.version.DatabaseVersion10;
import net.lanranor.database.version.DatabaseVersion11;
import net.lanranor.database.version.DatabaseVersion12;
import net.lanranor.database.version.DatabaseVersion13;
import net.lanranor.database.version.DatabaseVersion14;
import net.lanranor.database.version.DatabaseVersion15;
import net.lanranor.database.version.DatabaseVersion16;
import net.lanranor.database.version.DatabaseVersion17;
import net.lanranor.database.version.DatabaseVersion18;
import net.lanranor.database.version.DatabaseVersion19;
import net.lanranor.database.version.DatabaseVersion20;
import net.lanranor.database.version.DatabaseVersion21;
import net.lanranor.database.version.DatabaseVersion22;
import net.lanranor.database.version.DatabaseVersion23;
import net.lanranor.database.version.DatabaseVersion24;
import net.lanranor.database.version.DatabaseVersion25;
import net.lanranor.database.version.DatabaseVersion26;
import net.lanranor.database.version.DatabaseVersion27;
import net.lanranor.database.version.DatabaseVersion28;
import net.lanranor.database.version.DatabaseVersion29;
import net.lanranor.database.version.DatabaseVersion3;
import net.lanranor.database.version.DatabaseVersion30;
import net.lanranor.database.version.DatabaseVersion31;
import net.lanranor.database.version.DatabaseVersion32;
import net.lanranor.database.version.DatabaseVersion33;
import net.lanranor.database.version.DatabaseVersion34;
import net.lanranor.database.version.DatabaseVersion35;
import net.lanranor.database.version.DatabaseVersion36;
import net.lanranor.database.version.DatabaseVersion4;
import net.lanranor.database.version.DatabaseVersion5;
import net.lanranor.database.version.DatabaseVersion6;
import net.lanranor.database.version.DatabaseVersion7;
import net.lanranor.database.version.DatabaseVersion8;
import net.lanranor.database.version.DatabaseVersion9;
import net.lanranor.model.AsyncEntity;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.model.Interaction;
import net.lanranor.model.Lead;
import net.lanranor.model.Note;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.StringNormalizer;

/**
 * Singleton access point. Instance methods keep no state of their own and all go through
 * mSqliteDatabase, so each result depends on the current event slug, the User values and the
 * ResourceManager flags read at the moment of the call.
 */
public class AppgradeDatabase {

    /**
     * Created lazily by getInstance and null until the first call.
     */
    private static AppgradeDatabase sDatabase = null;

    /**
     * Assigned once in the private constructor and read by both static and instance methods. It
     * stays null until getInstance has run, so any earlier call into this class has no database to
     * use.
     */
    public static SQLiteDatabase mSqliteDatabase;

    /**
     * Version handed to the helper. When it is higher than the version stored in the file, the
     * helper calls onUpgrade with the stored value as oldVersion. Each increase therefore needs a
     * matching step in onUpgrade and matching tables in createAllTables.
     */
    private static final int DATABASE_VERSION = 36;

    /**
     * Non-static inner helper that decides between creating and upgrading the file. It is built
     * only by the private constructor.
     */
    class DatabaseHelper extends SQLiteOpenHelper {

        private static final String DATABASE_NAME = "database.db";

        public DatabaseHelper() {
            // Takes the application context and the fixed file name. The null factory selects the
            // default Cursor implementation.
            super(AppgradeApplication.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // Builds the final schema directly, so a fresh install skips every migration step.
            // createAllTables must therefore already describe exactly what the migrations produce
            // at DATABASE_VERSION.
            createAllTables(db);

        }

        /**
         * Each migration step above oldVersion runs in ascending order, inside the transaction
         * SQLiteOpenHelper wraps around onUpgrade. The checks are independent ifs rather than
         * else-ifs, so the steps chain. A file at version 30 runs steps 31 through 36 in that
         * order. A file at version 2 runs all 34 steps from 3 to 36. newVersion is only logged.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Writes the version jump to the debug log before any step runs.
            Log.d("30984582", oldVersion + " -> " + newVersion);

            // Version 3 is the lowest step, so files older than that go through every step listed
            // below.
            if (oldVersion < 3) {
                DatabaseVersion3.update(db);
            }
            if (oldVersion < 4) {
                DatabaseVersion4.update(db);
            }
            if (oldVersion < 5) {
                DatabaseVersion5.update(db);
            }
            if (oldVersion < 6) {
                DatabaseVersion6.update(db);
            }
            if (oldVersion < 7) {
                DatabaseVersion7.update(db);
            }
            if (oldVersion < 8) {
                DatabaseVersion8.update(db);
            }
            if (oldVersion < 9) {
                DatabaseVersion9.update(db);
            }
            if (oldVersion < 10) {
                DatabaseVersion10.update(db);
            }
            if (oldVersion < 11) {
                DatabaseVersion11.update(db);

            }
            if (oldVersion < 12) {
                DatabaseVersion12.update(db);
            }
            if (oldVersion < 13) {
                // Step 13 is the only step that receives oldVersion, so its work can vary with the
                // version the file started from.
                DatabaseVersion13.update(db, oldVersion);
            }
            if (oldVersion < 14) {
                DatabaseVersion14.update(db);
            }
            if (oldVersion < 15) {
                DatabaseVersion15.update(db);
            }
            if (oldVersion < 16) {
                DatabaseVersion16.update(db);
            }
            if (oldVersion < 17) {
                DatabaseVersion17.update(db);
            }
            if (oldVersion < 18) {
                DatabaseVersion18.update(db);
            }
            if (oldVersion < 19) {
                DatabaseVersion19.update(db);
            }
            if (oldVersion < 20) {
                DatabaseVersion20.update(db);
            }
            if (oldVersion < 21) {
                DatabaseVersion21.update(db);
            }
            if (oldVersion < 22) {
                DatabaseVersion22.update(db);
            }
            if (oldVersion < 23) {
                DatabaseVersion23.update(db);
            }
            if (oldVersion < 24) {
                DatabaseVersion24.update(db);
            }
            if (oldVersion < 25) {
                DatabaseVersion25.update(db);
            }
            if (oldVersion < 26) {
                DatabaseVersion26.update(db);
            }
            if (oldVersion < 27) {
                DatabaseVersion27.update(db);
            }
            if (oldVersion < 28) {
                DatabaseVersion28.update(db);
            }
            if (oldVersion < 29) {
                DatabaseVersion29.update(db);
            }
            if (oldVersion < 30) {
                DatabaseVersion30.update(db);
            }
            if (oldVersion < 31) {
                DatabaseVersion31.update(db);
            }
            if (oldVersion < 32) {
                DatabaseVersion32.update(db);
            }
            if (oldVersion < 33) {
                DatabaseVersion33.update(db);
            }
            if (oldVersion < 34) {
                DatabaseVersion34.update(db);
            }
            if (oldVersion < 35) {
                DatabaseVersion35.update(db);
            }
            // The last check must use DATABASE_VERSION itself. A new version needs its own
            // if-block appended after this one.
            if (oldVersion < 36) {
                DatabaseVersion36.update(db);
            }

        }

        /**
         * Every table is created in one pass. Content tables that arrive per event use a composite
         * key of _id and event_slug, so the same _id can exist once per event and every lookup
         * must also filter by slug. Tables written on the device (attachment, note, lead,
         * note_relation, bookmark) use an AUTOINCREMENT _id instead and carry a sync column
         * defaulting to 0.
         */
        private void createAllTables(SQLiteDatabase db) {

            // Holds one lastUpdate per (type, event_slug) pair. retrieveLastUpdateForType reads it
            // and updateLastUpdateForTable changes it.
            db.execSQL("CREATE TABLE updateTable (event_slug TEXT,type TEXT NOT NULL,lastUpdate INTEGER NOT NULL,PRIMARY KEY (type,event_slug) )");
            db.execSQL("CREATE TABLE company (_id INTEGER,event_slug TEXT,type TEXT,ext_id TEXT,name TEXT NOT NULL,info TEXT,address TEXT,phone TEXT,email TEXT,site TEXT,photo TEXT,search_ascii TEXT,product_count INTEGER,company_place_name TEXT,premium INTEGER DEFAULT 0,note INTEGER DEFAULT 0,PRIMARY KEY (_id,event_slug) )");
            db.execSQL("CREATE TABLE category (_id INTEGER,event_slug TEXT,ext_id TEXT,name TEXT,parent INTEGER,info TEXT,color TEXT,login_option INTEGER,PRIMARY KEY (_id,event_slug) )");
            // A category link is identified by mode (entity kind) and link (entity id). The key
            // also includes _id, so the same entity can belong to several categories.
            db.execSQL("CREATE TABLE categoryRelation (_id INTEGER,event_slug TEXT,category_id INTEGER,link TEXT,mode TEXT,PRIMARY KEY (_id,mode,link,event_slug) )");
            db.execSQL("CREATE TABLE ongoing (_id INTEGER,event_slug TEXT,ext_id TEXT,type TEXT,name TEXT,info TEXT,startdate INTEGER DEFAULT 0,enddate INTEGER DEFAULT 0,search_ascii TEXT,ongoing_place_name TEXT,slido TEXT,alarm INTEGER DEFAULT 0,company INTEGER, place INTEGER,PRIMARY KEY (_id,event_slug) )");
            db.execSQL("CREATE TABLE person (_id INTEGER,event_slug TEXT,ext_id TEXT,type TEXT,name TEXT,info TEXT,job_title TEXT, headline TEXT, phone TEXT, premium INTEGER DEFAULT 0, mail TEXT, team INTEGER DEFAULT 0, credential_id TEXT, company INTEGER, company_name TEXT, attending_start_time TEXT,attending_end_time TEXT,is_available_for_meeting TEXT,search_ascii TEXT,apid TEXT,photo TEXT,PRIMARY KEY (_id,event_slug) )");
            db.execSQL("CREATE TABLE rel_ongoing_person (ongoing_id INTEGER NOT NULL,person_id INTEGER NOT NULL,ongoing_type TEXT,event_slug TEXT,PRIMARY KEY (ongoing_id, person_id,event_slug) )");
            db.execSQL("CREATE TABLE place (_id INTEGER,event_slug TEXT,ext_id TEXT,type TEXT,name TEXT,info TEXT,x INTEGER,y INTEGER,width INTEGER,height INTEGER,floor INTEGER,PRIMARY KEY (_id,event_slug) )");
            db.execSQL("CREATE TABLE rel_company_place (company_id INTEGER NOT NULL,place_id INTEGER NOT NULL,event_slug TEXT,PRIMARY KEY (company_id, place_id,event_slug) ) ");
            db.execSQL("CREATE TABLE rel_person_place (ongoing_id INTEGER NOT NULL,place_id INTEGER NOT NULL,event_slug TEXT,PRIMARY KEY (ongoing_id, place_id,event_slug) ) ");
            db.execSQL("CREATE TABLE rel_entry_place (ongoing_id INTEGER NOT NULL,place_id INTEGER NOT NULL,event_slug TEXT,PRIMARY KEY (ongoing_id, place_id,event_slug) ) ");
            db.execSQL("CREATE TABLE rel_person_mail (mail_id INTEGER NOT NULL,person_id INTEGER NOT NULL,event_slug TEXT,PRIMARY KEY (mail_id, person_id,event_slug) ) ");
            db.execSQL("CREATE TABLE advertisement (_id INTEGER,event_slug TEXT,mode TEXT,link TEXT,photo TEXT,type TEXT,PRIMARY KEY (_id,event_slug) )");
            db.execSQL("CREATE TABLE product (_id INTEGER,event_slug TEXT,ext_id TEXT,type TEXT,name TEXT,info TEXT,cod TEXT,brand TEXT,sort TEXT,product_place_name TEXT,premium INTEGER DEFAULT 0,search_ascii TEXT,ongoing INTEGER DEFAULT 0,place INTEGER DEFAULT 0,company INTEGER DEFAULT 0,person INTEGER DEFAULT 0,PRIMARY KEY (_id,event_slug) )");
            // Attachments point at their owner through mode and link. deleteAttachment removes all
            // of an owner's attachments by matching those two fields plus the slug.
            db.execSQL("CREATE TABLE attachment (_id INTEGER PRIMARY KEY AUTOINCREMENT,event_slug TEXT,type TEXT,source TEXT,mode TEXT,link INTEGER NOT NULL,sync INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE note (_id INTEGER PRIMARY KEY AUTOINCREMENT,ralf_id INTEGER,event_slug TEXT,sync INTEGER DEFAULT 0,active INTEGER,pub_date INTEGER DEFAULT 0,type TEXT,name TEXT,info TEXT)");
            db.execSQL("CREATE TABLE lead (_id INTEGER PRIMARY KEY AUTOINCREMENT,ralf_id INTEGER,event_slug TEXT,sync INTEGER DEFAULT 0,active INTEGER,credential_id TEXT,scanned_info TEXT,search_ascii TEXT,job_title TEXT,company_name TEXT,type TEXT,name TEXT,info TEXT,person_id INTEGER,from_person INTEGER,team INTEGER,phone TEXT,email TEXT,credential_type TEXT,pub_date INTEGER DEFAULT 0)");
            // Each row links one note to one entity by mode and link. createNoteRelations rebuilds
            // these rows from the note's association map.
            db.execSQL("CREATE TABLE note_relation (_id INTEGER PRIMARY KEY AUTOINCREMENT,event_slug TEXT,note_id INTEGER,mode TEXT,link TEXT)");
            db.execSQL("CREATE TABLE entry (_id INTEGER,event_slug TEXT,name TEXT,info TEXT,type TEXT,mode TEXT,link TEXT,language TEXT,image TEXT,from_person INTEGER,pub_date INTEGER,pin_date INTEGER,premium INTEGER,PRIMARY KEY (_id,event_slug) )");
            db.execSQL("CREATE TABLE webview (_id INTEGER,event_slug TEXT,type TEXT,name TEXT,info TEXT,icon TEXT,sort INTEGER,search_ascii TEXT,mode TEXT,PRIMARY KEY (_id,event_slug) )");
            // A meta value is identified by mode, link, name and event_slug, the same fields that
            // retrieveMeta and retrieveResource filter on; the primary key covers exactly those
            // four columns.
            db.execSQL("CREATE TABLE meta (_id INTEGER,event_slug TEXT,type TEXT,name TEXT,info TEXT,sort INTEGER,mode TEXT,link TEXT, PRIMARY KEY (mode, link,name,event_slug) )");
            db.execSQL("CREATE TABLE mail (_id INTEGER,event_slug TEXT,type TEXT,ext_id TEXT,name TEXT,info TEXT,createddate TEXT,startdate TEXT,enddate TEXT,local TEXT,from_person INTEGER DEFAULT 0,status INTEGER,parent INTEGER DEFAULT 0,alarm INTEGER DEFAULT 0,mandatory INTEGER DEFAULT 0,updated_time INTEGER DEFAULT 0,PRIMARY KEY (_id,event_slug) )");
            db.execSQL("CREATE TABLE menu (_id INTEGER,event_slug TEXT,name TEXT,info TEXT,mode TEXT,link TEXT,type TEXT,icon TEXT,sort INTEGER,PRIMARY KEY (_id,event_slug) )");
            db.execSQL("CREATE TABLE hyperlink (_id INTEGER,event_slug TEXT,name TEXT,url TEXT,mode TEXT,link TEXT,icon TEXT,PRIMARY KEY (_id,event_slug) )");
            // A bookmark points at its target through mode (entity kind) and link (id stored as
            // text). temp_link holds a local row id, which the queries below match against
            // lead._id and mail._id. value, mode and link are NOT NULL, so an insert with any of
            // them null is rejected.
            db.execSQL("CREATE TABLE bookmark (_id INTEGER PRIMARY KEY AUTOINCREMENT,event_slug TEXT,ext_id TEXT,ralf_id INTEGER DEFAULT 0,active INTEGER,name TEXT,info TEXT,type TEXT,value TEXT NOT NULL,last_update INTEGER,sync INTEGER DEFAULT 0,mode TEXT NOT NULL,link TEXT NOT NULL,pub_date INTEGER,from_person INTEGER,temp_link INTEGER DEFAULT 0)");
            // Keying on type, mode, link and event_slug lets updateBookmarkCount replace an
            // existing count instead of adding a second row.
            db.execSQL("CREATE TABLE bookmark_count (type TEXT,count INTEGER,mode TEXT,link TEXT,event_slug TEXT, PRIMARY KEY (type, mode, link, event_slug))");
            db.execSQL("CREATE TABLE subevent (_id INTEGER,event_slug TEXT,ext_id TEXT,type TEXT,name TEXT,info TEXT,slug TEXT,timezone TEXT,start_time INTEGER,end_time INTEGER,pub_time INTEGER,address TEXT,search_ascii TEXT,user_level INTEGER,restricted INTEGER,register_enable INTEGER,PRIMARY KEY (_id,event_slug) )");
            db.execSQL("CREATE TABLE question (_id INTEGER,event_slug TEXT,ext_id TEXT,type TEXT,mode TEXT,link TEXT,info TEXT,pub_date INTEGER,status INTEGER,premium INTEGER,from_person INTEGER,PRIMARY KEY (_id,event_slug) )");
            db.execSQL("CREATE TABLE participant_agenda (_id INTEGER,event_slug TEXT,id INTEGER,name TEXT,type TEXT,person_id INTEGER,startdate INTEGER,enddate INTEGER,recorddate INTEGER,PRIMARY KEY (_id,event_slug) )");
        }
    }

    // allows multiple threads to connect with database
    public static synchronized AppgradeDatabase getInstance() {


        // The first caller triggers opening and, if needed, creating or migrating the file.
        // synchronized stops two threads from each building an instance and each opening the file.
        if (sDatabase == null) {
            sDatabase = new AppgradeDatabase();
        }
        return sDatabase;

    }

    /**
     * Private so that only getInstance can construct it; the constructor runs exactly once per
     * process.
     */
    private AppgradeDatabase() {
        AppgradeDatabase.DatabaseHelper databaseHelper = new AppgradeDatabase.DatabaseHelper();
        // getWritableDatabase is what invokes onCreate or onUpgrade, so the schema is current
        // before any query in this class can run.
        mSqliteDatabase = databaseHelper.getWritableDatabase();

        // Write-ahead logging lets readers continue while a write is in progress, which matters
        // because every thread shares this single handle.
        mSqliteDatabase.enableWriteAheadLogging();

    }


    /**
     * Convenience overload that passes the current event slug.
     */
    public long retrieveLastUpdateForType(String type) {

        return retrieveLastUpdateForType(type, AppgradeApplication.getCurrentEventSlug());
    }

    /**
     * Returns 0 when no row exists for the pair, so a type that has never been synced reads as
     * timestamp 0.
     */
    public long retrieveLastUpdateForType(String type, String eventSlug) {
        long lastUpdate = 0;
        Cursor cursor = mSqliteDatabase.query("updateTable", new String[]{"lastUpdate"}, "type = ? AND event_slug = ?",
                new String[]{type, eventSlug}, null, null, null);
        // moveToFirst is false on an empty result, which leaves the default of 0 in place.
        if (cursor.moveToFirst()) {
            lastUpdate = cursor.getLong(cursor.getColumnIndex("lastUpdate"));
        }
        cursor.close();

        return lastUpdate;
    }


    /**
     * Builds the menu query from up to four optional AND clauses, each an empty string when its
     * entries should stay visible. Example: a logged-in user with team id 0 whose
     * participant_matchmaking_enable meta is "1" only gets the clause excluding mode 'lead'
     * (assuming the mail flags do not apply). Rows come back ordered by sort.
     */
    public Cursor retrieveMenuByType(String type) {
        String hideLeadMenu = "";
        // Lead menus are hidden from users whose team id is 0.
        if (User.getTeamId() == 0) {
            hideLeadMenu = " AND mode != 'lead' ";
        }

        String hideMailAndNotificationMenu = "";
        // Mail and push entries are hidden only when unified login is enabled and login is not
        // disabled. Both flags are read for the app event slug, not the current one.
        if (ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug())
                && !ResourceManager.getFlag("event_login_disable", AppgradeApplication.getAppEventSlug())) {
            hideMailAndNotificationMenu = " AND link != 'mail' AND link != 'push' ";
        }

        String hidePersonWebview = "";
        // The person_webview entry is hidden from logged-out users.
        if (!User.isLoggedIn()) {
            hidePersonWebview = " AND link != 'person_webview'";
        }

        String hideMatchmakingMenu = "";

        // retrieveMeta returns an empty string when no meta row exists, which counts the same as
        // any value other than "1". Logged-out users lose the matchmaking entry regardless of the
        // meta value.
        String participantMatchmakingEnabled = getInstance()
                .retrieveMeta("person", User.getParticipantId(), "participant_matchmaking_enable");
        if (!User.isLoggedIn() || !participantMatchmakingEnabled.equals("1")) {
            hideMatchmakingMenu = " AND link != 'matchmaking'";

        }

        // type and the slug are bound. The optional clauses are plain literals, so adding one
        // needs no extra bind argument.
        return mSqliteDatabase.rawQuery("SELECT * FROM menu WHERE type = ? AND event_slug = ? "
                        + hideLeadMenu
                        + hideMailAndNotificationMenu
                        + hidePersonWebview
                        + hideMatchmakingMenu
                        + " ORDER BY sort"
                , new String[]{type, AppgradeApplication.getCurrentEventSlug()});

    }

    /**
     * Each home_menu row comes back with its home_button_subtitle meta value as subtitle, joined
     * on meta.link = menu._id. Thanks to the LEFT JOIN, a menu with no such meta row still
     * appears, with subtitle NULL.
     */
    public Cursor retrieveHomeMenu() {

        String rawQuery = "SELECT menu.*, meta.info AS subtitle "
                + " FROM menu"
                + " LEFT JOIN meta"
                + " ON meta.link=menu._id"
                + " AND meta.mode='menu' "
                + " AND meta.type='entity_meta' "
                + " AND meta.name='home_button_subtitle' "
                + " AND meta.event_slug=menu.event_slug "
                + " WHERE menu.type='home_menu' "
                + " AND menu.event_slug='" + AppgradeApplication.getCurrentEventSlug() + "' "
                + " ORDER BY sort";

        return mSqliteDatabase.rawQuery(rawQuery, null);
    }



    /**
     * Poll options are meta rows on the entry whose name contains poll_option. They are sorted by
     * name as text, so poll_option_10 sorts before poll_option_2.
     */
    public Cursor retrievePollOptionsByEntryId(long entryId) {

        String rawQuery = "SELECT * FROM meta WHERE mode = 'entry' AND link = " + entryId + " AND name LIKE '%poll_option%'"
                        + " AND event_slug='"
                        + AppgradeApplication.getCurrentEventSlug() + "' "
                        + " ORDER BY name";

        return mSqliteDatabase.rawQuery(rawQuery, null);
    }


    /**
     * COUNT(*) always returns exactly one row, so moveToFirst and getInt(0) need no empty check.
     * The other COUNT(*) checks below follow the same pattern.
     */
    public boolean hasMenuByMode(String mode) {
        boolean hasMenu = false;
        Cursor cursorCount = mSqliteDatabase.rawQuery("SELECT COUNT(*) FROM menu WHERE mode = ? AND event_slug = ? ", new String[]{mode, AppgradeApplication.getCurrentEventSlug()});
        cursorCount.moveToFirst();
        if (cursorCount.getInt(0) > 0) {
            hasMenu = true;
        }
        cursorCount.close();
        return hasMenu;
    }


    /**
     * Fetches only the columns a company list needs, sorted by name with SQLite's default binary
     * collation.
     */
    public Cursor retrieveAllCompanies() {

        return mSqliteDatabase.query("company", new String[]{"_id", "name", "premium", "photo", "product_count"}, "event_slug = ?", new String[]{AppgradeApplication.getCurrentEventSlug()}, null, null, "name");

    }


    /**
     * premium is compared with the text '1'. The column's INTEGER affinity converts that literal
     * to 1 before comparing, so rows storing 1 match.
     */
    public boolean hasAnyPremiumProduct() {
        boolean hasPremium = false;
        Cursor cursorCount = mSqliteDatabase.rawQuery("SELECT COUNT(*) FROM product WHERE premium = '1' AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'", null);
        cursorCount.moveToFirst();
        if (cursorCount.getInt(0) > 0) {
            hasPremium = true;
        }
        cursorCount.close();
        return hasPremium;
    }


    /**
     * Same check as hasAnyPremiumProduct, run against the company table.
     */
    public boolean hasAnyPremiumCompany() {
        boolean hasPremium = false;
        Cursor cursorCount = mSqliteDatabase.rawQuery("SELECT COUNT(*) FROM company WHERE premium = '1' AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'", null);
        cursorCount.moveToFirst();
        if (cursorCount.getInt(0) > 0) {
            hasPremium = true;
        }
        cursorCount.close();
        return hasPremium;
    }

    /**
     * entity is used both as a table name and as the bookmark mode, so it must name a table with
     * _id, type and event_slug columns. The bind arguments fill entity.type, bookmark.mode and
     * bookmark.event_slug, in that order. Returns true when at least one recommendation bookmark
     * points at a row of that type.
     */
    public boolean hasAnyRecommendation(String entity, String type) {
        boolean hasRecommendation = false;

        String query = "SELECT COUNT(*) FROM bookmark INNER JOIN " + entity + " ON  " + entity + "._id = bookmark.link AND " + entity + ".type = ? AND " + entity + ".event_slug = bookmark.event_slug"
                        + " WHERE bookmark.type = 'recommendation' AND bookmark.mode = ? AND bookmark.event_slug = ?";
        Cursor cursorCount = mSqliteDatabase.rawQuery(query, new String[]{type, entity, AppgradeApplication.getCurrentEventSlug()});
        cursorCount.moveToFirst();
        if (cursorCount.getInt(0) > 0) {
            hasRecommendation = true;
        }
        cursorCount.close();
        return hasRecommendation;
    }

    /**
     * Returns the person's agenda rows for the given slug, unordered. Both the person id and the
     * slug come from the caller rather than the current event.
     */
    public Cursor retrieveParticipantSchedule(long person_id, String eventSlug) {

        return mSqliteDatabase.query("participant_agenda", new String[]{
                        "_id",
                        "name",
                        "startdate",
                        "enddate"
                },
                "person_id = ? AND event_slug = ?",
                new String[]{String.valueOf(person_id), eventSlug},
                null, null, null);

    }

    /**
     * Assembles a person list from optional joins: category filter, like filter, favorite,
     * recommendation and match. Each of the last three is an INNER JOIN when it should filter the
     * list and a LEFT JOIN when it should only annotate it. GROUP BY person._id folds duplicate
     * rows from those joins back into one row per person. A non-empty search is bound as the only
     * argument, so queryComplement must then hold exactly one ? placeholder, and none when search
     * is empty.
     */
    public Cursor retrieveAllPersonsByType(long page,
                                           boolean all,
                                           String type,
                                           String eventSlug,
                                           String queryComplement,
                                           boolean showOnlyFavorite,
                                           boolean showOnlyRecommendation,
                                           String categoryIds,
                                           Interaction interaction,
                                           String search,
                                           boolean showOnlyContact) {

        String categoryQuery = "";

        // categoryIds is pasted as-is into IN ( ... ), so it must already be a comma-separated id
        // list such as 3,8. A null or empty value drops the category filter entirely.
        if (TextUtils.isEmpty(categoryIds)) {
            categoryQuery = "";
        } else {

            categoryQuery = " INNER JOIN categoryRelation ON categoryRelation.link=person._id AND categoryRelation.mode = 'person' AND categoryRelation.category_id IN ( "
                    + categoryIds + " )  AND categoryRelation.event_slug = person.event_slug";
        }

        String likeQuery = "";
        // Keeps only persons with an active like bookmark on the interaction's target. A null
        // interaction, or one whose id is 0, leaves the list unfiltered.
        if (interaction != null && interaction.getId() != 0) {
            likeQuery = " INNER JOIN bookmark ON bookmark.from_person=person._id AND bookmark.mode='"
                    + interaction.getEntity() + "' AND bookmark.type='like' AND bookmark.link=" + interaction.getId()
                    + " AND bookmark.active = 1 AND bookmark.event_slug = person.event_slug";
        }

        // Aliasing the bookmark table separately for recommendation and favorite lets both joins
        // use the same table in one query.
        String bookmarkTableNameRecommendation = "bookmarkrecommendation";

        String recommendationJoinType = "";
        if (showOnlyRecommendation) {
            recommendationJoinType = " INNER JOIN ";
        } else {
            recommendationJoinType = " LEFT JOIN ";
        }
        String bookmarksQueryRecommendation =
                recommendationJoinType
                        + "bookmark AS " + bookmarkTableNameRecommendation
                        + " ON  " + bookmarkTableNameRecommendation + ".link=person._id"
                        + " AND " + bookmarkTableNameRecommendation + ".mode='person' "
                        + " AND " + bookmarkTableNameRecommendation + ".type = 'recommendation'"
                        + " AND " + bookmarkTableNameRecommendation + ".active = 1 "
                        + " AND " + bookmarkTableNameRecommendation + ".event_slug = person.event_slug";


        String matchTableNameRecommendation = "matchRelation";

        String matchJoinType = "";
        // With showOnlyContact set, only persons who share a match mail are kept. Otherwise match
        // is NULL for persons without one.
        if (showOnlyContact) {
            matchJoinType = " INNER JOIN ";
        } else {
            matchJoinType = " LEFT JOIN ";
        }
        // joins the match mails of each listed person, leaving out the current user
        String matchQueryRecommendation =
                matchJoinType
                        + "(SELECT rel_person_mail.person_id, rel_person_mail.event_slug, rel_person_mail.mail_id"
                        + " FROM rel_person_mail"
                        + " INNER JOIN mail"
                        + " ON mail._id = rel_person_mail.mail_id"
                        + " AND mail.type = 'match') as " + matchTableNameRecommendation
                        + " ON  " + matchTableNameRecommendation + ".person_id = person._id"
                        + " AND  " + matchTableNameRecommendation + ".person_id != " + User.getParticipantId(eventSlug)
                        + " AND " + matchTableNameRecommendation + ".event_slug = person.event_slug";



        String bookmarkTableNameFavorite = "bookmarkfavorite";

        String favoriteJoinType = "";
        // With showOnlyFavorite set, only persons the user has marked as favorite are kept.
        // Otherwise favorite reads NULL for the rest.
        if (showOnlyFavorite) {
            favoriteJoinType = " INNER JOIN ";
        } else {
            favoriteJoinType = " LEFT JOIN ";
        }
        String bookmarksQueryFavorite =
                favoriteJoinType
                        + "bookmark AS " + bookmarkTableNameFavorite
                        + " ON  " + bookmarkTableNameFavorite + ".link = person._id"
                        + " AND " + bookmarkTableNameFavorite + ".mode='person' "
                        + " AND " + bookmarkTableNameFavorite + ".type = 'favorite'"
                        + " AND " + bookmarkTableNameFavorite + ".active = 1 "
                        + " AND " + bookmarkTableNameFavorite + ".event_slug = person.event_slug";


        // favorite and recommendation are the active flag of the joined bookmark: 1 when such a
        // bookmark exists, NULL when the LEFT JOIN found none. match holds a single mail id, taken
        // from whichever joined row SQLite keeps after GROUP BY. Rows with a null or empty name
        // are excluded.
        String queryText =
                "SELECT person._id, person.name, person.photo, person.company_name, "
                        + bookmarkTableNameFavorite + ".active AS favorite, "
                        + bookmarkTableNameRecommendation + ".active AS recommendation, "
                        + matchTableNameRecommendation + ".mail_id AS match"
                        + " FROM person"
                        + categoryQuery
                        + likeQuery
                        + bookmarksQueryFavorite
                        + bookmarksQueryRecommendation
                        + matchQueryRecommendation
                        + " WHERE person.type = '" + type + "' "
                        + queryComplement
                        + " AND person.name NOT NULL  AND person.name != ''  AND person.event_slug = '" + eventSlug + "'"
                        + " GROUP BY person._id"
                        + " ORDER BY person.name COLLATE LOCALIZED ASC";

        // Pages hold 20 rows: page 0 covers rows 0 to 19, and page 3 skips 60 rows and returns
        // rows 60 to 79. With all set to true, every row is returned. 20L keeps the product in
        // long arithmetic.
        if (!all) {
            queryText = queryText + " LIMIT 20 OFFSET " + 20L * page;
        }

        // The search text is bound, not concatenated, and wrapped in % so LIKE matches it anywhere
        // in the target column.
        if (!TextUtils.isEmpty(search)) {

            return mSqliteDatabase.rawQuery(queryText, new String[]{"%" + search + "%"});
        } else {
            return mSqliteDatabase.rawQuery(queryText, null);

        }
    }

    /**
     * Unpaged variant that returns every person column plus favorite, recommendation and one
     * colored category name and color. Unlike the paged overload, it always uses the current event
     * slug and has no match join.
     */
    public Cursor retrieveAllPersonsByType(String type,
                                           String queryComplement,
                                           boolean showOnlyFavorite,
                                           boolean showOnlyRecommendation,
                                           String categoryIds,
                                           Interaction interaction,
                                           String search,
                                           boolean showOnlyMatchedRecommendation) {

        String categoryQuery = "";

        if (TextUtils.isEmpty(categoryIds)) {
            categoryQuery = "";
        } else {
            categoryQuery = " INNER JOIN categoryRelation ON categoryRelation.link=person._id AND categoryRelation.mode = 'person' AND categoryRelation.category_id IN ( "
                    + categoryIds + " )  AND categoryRelation.event_slug = person.event_slug";
        }

        // The subquery keeps only categories with a non-empty color. category_name and
        // category_color therefore come from a colored category, or are NULL when the person has
        // none.
        String categoryRelationTableName = "categoryRelation2";
        String categoryTableName = "category";

        String categoryRelationTable
                = " LEFT JOIN ( SELECT "
                + categoryTableName + ".name," + categoryTableName + ".color,"
                + categoryRelationTableName + ".mode," + categoryRelationTableName + ".link,"
                + categoryRelationTableName + ".event_slug"
                + " FROM category AS " + categoryTableName
                + " INNER JOIN categoryRelation AS " + categoryRelationTableName
                + " ON " + categoryTableName + "._id = " + categoryRelationTableName + ".category_id"
                + " AND " + categoryTableName + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                + " WHERE " + categoryTableName + ".color NOT NULL  AND " + categoryTableName + ".color!= '') AS personCategoryRelation"
                + " ON  personCategoryRelation.mode = 'person'"
                + " AND personCategoryRelation.link = person._id"
                + " AND personCategoryRelation.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";


        String likeQuery = "";
        if (interaction != null && interaction.getId() != 0) {
            likeQuery = " INNER JOIN bookmark ON bookmark.from_person=person._id AND bookmark.mode='"
                    + interaction.getEntity() + "' AND bookmark.type='like' AND bookmark.link=" + interaction.getId()
                    + " AND bookmark.active = 1 AND bookmark.event_slug = person.event_slug";
        }

        String bookmarkTableNameRecommendation = "bookmarkrecommendation";

        String matchedRecommendationValueQuery = "";
        // The recommendation join accepts only bookmarks with value 1 when
        // showOnlyMatchedRecommendation is set, and only value 0 otherwise. Combined with
        // showOnlyRecommendation this filters the list to one of the two value groups. Under a
        // LEFT JOIN, the other group simply reads NULL.
        if (showOnlyMatchedRecommendation) {

            matchedRecommendationValueQuery = " AND " + bookmarkTableNameRecommendation + ".value = 1 ";
        } else {
            matchedRecommendationValueQuery = " AND " + bookmarkTableNameRecommendation + ".value = 0 ";
        }


        String recommendationJoinType = "";
        if (showOnlyRecommendation) {
            recommendationJoinType = " INNER JOIN ";
        } else {
            recommendationJoinType = " LEFT JOIN ";
        }

        String bookmarksQueryRecommendation =
                recommendationJoinType
                        + "bookmark AS " + bookmarkTableNameRecommendation
                        + " ON  " + bookmarkTableNameRecommendation + ".link=person._id"
                        + " AND " + bookmarkTableNameRecommendation + ".mode='person' "
                        + " AND " + bookmarkTableNameRecommendation + ".type = 'recommendation'"
                        + " AND " + bookmarkTableNameRecommendation + ".active = 1 "
                        + matchedRecommendationValueQuery
                        + " AND " + bookmarkTableNameRecommendation + ".event_slug = person.event_slug";



        String bookmarkTableNameFavorite = "bookmarkfavorite";

        String favoriteJoinType = "";
        if (showOnlyFavorite) {
            favoriteJoinType = " INNER JOIN ";
        } else {
            favoriteJoinType = " LEFT JOIN ";
        }
        String bookmarksQueryFavorite =
                favoriteJoinType
                        + "bookmark AS " + bookmarkTableNameFavorite
                        + " ON  " + bookmarkTableNameFavorite + ".link = person._id"
                        + " AND " + bookmarkTableNameFavorite + ".mode='person' "
                        + " AND " + bookmarkTableNameFavorite + ".type = 'favorite'"
                        + " AND " + bookmarkTableNameFavorite + ".active = 1 "
                        + " AND " + bookmarkTableNameFavorite + ".event_slug = person.event_slug";


        // Category filter, like filter, favorite and recommendation joins come first, then the
        // colored-category subquery. GROUP BY person._id again keeps one row per person when
        // several of those joins match.
        String queryText =

                "SELECT person.*, "
                        + bookmarkTableNameFavorite + ".active AS favorite, "
                        + bookmarkTableNameRecommendation + ".active AS recommendation, "
                        + "personCategoryRelation.name AS category_name, personCategoryRelation.color AS category_color"
                        + " FROM person"
                        + categoryQuery
                        + likeQuery
                        + bookmarksQueryFavorite
                        + bookmarksQueryRecommendation + categoryRelationTable
                        + " WHERE person.type = '" + type + "' "
                        + queryComplement
                        + " AND person.name NOT NULL  AND person.name != ''  AND person.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"

                        + " GROUP BY person._id"

                        + " ORDER BY person.name COLLATE LOCALIZED ASC";

        // Same search rule as the paged overload: the single ? must come from queryComplement.
        if (!TextUtils.isEmpty(search)) {

            return mSqliteDatabase.rawQuery(queryText, new String[]{"%" + search + "%"});
        } else {
            return mSqliteDatabase.rawQuery(queryText, null);

        }
    }

    /**
     * Lists leads of one type for the user's team, 20 per page, each with its rating bookmark and
     * attachment source. ownerId 0 lists leads from every team member; any other value keeps only
     * leads whose from_person equals it. As in the person lists, a non-empty search is bound to
     * the single ? that queryComplement must carry.
     */
    public Cursor retrieveAllLeadsByType(long page, String type, String queryComplement, String search, long ownerId) {
        String ownerIdFilter = "";
        if (ownerId != 0) {
            ownerIdFilter = " AND lead.from_person = " + ownerId;
        }

        // A rating bookmark can reach a lead through temp_link (the local _id) or through link
        // (the lead's ralf_id). link '0' is excluded so that leads with ralf_id 0 do not all match
        // every bookmark whose link is '0'.
        String bookmarkRating = " LEFT JOIN bookmark"
                + " ON (bookmark.temp_link=lead._id"
                + " OR ( bookmark.link=lead.ralf_id"
                + " AND bookmark.link!='0')) "
                + " AND bookmark.mode='lead' "
                + " AND bookmark.type = 'rating' AND bookmark.active =1 "
                + " AND bookmark.event_slug = lead.event_slug";

        // Rated leads come first, highest value first. SQLite sorts NULL as the lowest value, so
        // unrated leads fall to the end of the descending order and are then sorted by name. GROUP
        // BY keeps one row per lead when several ratings or attachments join.
        String queryText =
                "SELECT lead.*, attachment.source"
                        + ", bookmark.active AS bookmark_active"
                        + ", bookmark.value AS bookmark_rating"
                        + ", bookmark.info AS bookmark_comment"
                        + " FROM lead"
                        + bookmarkRating
                        + " LEFT JOIN attachment"
                        + " ON  attachment.link = lead._id"
                        + " AND attachment.mode = 'lead'"
                        + " AND attachment.event_slug = lead.event_slug"
                        + " WHERE lead.type = '" + type + "' "
                        + queryComplement
                        + " AND lead.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                        + " AND lead.team = " + User.getTeamId()
                        + ownerIdFilter
                        + " GROUP BY lead._id"
                        + " ORDER BY bookmark.value DESC, lead.name COLLATE LOCALIZED ASC"
                        + " LIMIT 20 OFFSET " + 20L * page;


        if (!TextUtils.isEmpty(search)) {

            return mSqliteDatabase.rawQuery(queryText, new String[]{"%" + search + "%"});
        } else {
            return mSqliteDatabase.rawQuery(queryText, null);

        }
    }

    /**
     * Lists team members (same team id as the user, never 0), each with the number of active leads
     * of the given type they created, as lead_count. The person.team != 0 clause makes a user
     * without a team get an empty result.
     */
    public Cursor retrieveLeadTeam(String type, String queryComplement, String search) {
        String queryText =
                "SELECT person.*,(SELECT COUNT(*) FROM lead WHERE from_person = person._id AND type = '" + type + "' AND active = 1"
                        + ") as lead_count"
                        + " FROM person"
                        + " WHERE person.team = " + User.getTeamId()
                        + " AND person.team != 0"
                        + " AND person.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"

                        + queryComplement
                        + " ORDER BY person.name COLLATE LOCALIZED ASC ";


        // A non-empty search is bound to the single ? that queryComplement must then contain.
        if (!TextUtils.isEmpty(search)) {

            return mSqliteDatabase.rawQuery(queryText, new String[]{"%" + search + "%"});
        } else {
            return mSqliteDatabase.rawQuery(queryText, null);

        }
    }

    /**
     * Counts active leads of the type created by anyone on the user's team in the current event.
     * COUNT guarantees a row, so moveToFirst always succeeds.
     */
    public int retrieveTotalLeadsGeneratedByTeam(String type) {
        String queryText =
                "SELECT COUNT(*) as lead_count FROM lead"
                + " WHERE lead.team = " + User.getTeamId()
                + " AND lead.type = ?"
                + " AND lead.event_slug = ?"
                + " AND lead.active = 1";

        Cursor cursor = mSqliteDatabase.rawQuery(queryText, new String[]{type, AppgradeApplication.getCurrentEventSlug()});

        cursor.moveToFirst();

        int count = cursor.getInt(cursor.getColumnIndex("lead_count"));

        cursor.close();
        return count;

    }

    public Cursor retrieveLeadsCountByQuality() {

        // a lead's rating bookmark is linked through temp_link (local lead id)
        // or through link (the lead's ralf_id), so both are checked to find the rating of each lead

        String bookmarkRating = " LEFT JOIN (SELECT * FROM bookmark"
                + " WHERE type = 'rating' AND mode='lead' "
                + " AND bookmark.active =1 "
                + " AND bookmark.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                + " ORDER BY bookmark.last_update DESC, bookmark.pub_date DESC "
                + ") reversed_bookmark"
                + " ON ( reversed_bookmark.temp_link=lead._id"
                + " OR (reversed_bookmark.link=lead.ralf_id"
                + " AND reversed_bookmark.link!='0'))";


        // DISTINCT applies to the (lead id, value) pair, so a lead normally yields one row. An
        // unrated lead carries NULL as value. The team, 'lead_retrieved' type and active filters
        // are the same as in retrieveLeadsCountByDay.
        String query =
                "SELECT DISTINCT(lead._id), "
                        + "reversed_bookmark.value as value "
                        + " FROM lead"
                        + bookmarkRating
                        + " WHERE lead.team = " + User.getTeamId()
                        + " AND lead.type = 'lead_retrieved'"
                        + " AND lead.active = 1"
                        + " AND lead.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";


        Cursor cursor = mSqliteDatabase.rawQuery(query, null);


        return cursor;
    }

    /**
     * Counts active 'lead_retrieved' leads per calendar day between the two bounds. Both bounds
     * are inclusive and in seconds, like pub_date. date(..., 'unixepoch') produces a UTC
     * YYYY-MM-DD string, so days follow UTC. timestamp is the pub_date of one lead in each group.
     */
    public Cursor retrieveLeadsCountByDay(long eventStartDate, long eventEndDate) {

        String query = "SELECT COUNT(*) as lead_count_by_date"
                + ", date (lead.pub_date, 'unixepoch') as lead_date"
                + ", lead.pub_date as timestamp "
                + " FROM lead"
                + " WHERE lead.team = " + User.getTeamId()
                + " AND lead.type = 'lead_retrieved'"
                + " AND lead.active = 1"
                + " AND lead.pub_date>=" + eventStartDate
                + " AND lead.pub_date<=" + eventEndDate
                + " AND lead.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                + " GROUP BY lead_date"
                + " ORDER BY lead_date ASC ";

        return mSqliteDatabase.rawQuery(query, null);

    }

    /**
     * Returns every column of one lead in the current event; an unknown id gives an empty cursor.
     */
    public Cursor retrieveLeadById(long lead_id) {
        String queryText =
                "SELECT * FROM lead"
                        + " WHERE _id = " + lead_id + " AND   event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        return mSqliteDatabase.rawQuery(queryText, null);
    }

    /**
     * A non-empty result means the team already holds an active lead with this credential in the
     * current event.
     */
    public Cursor retrieveLeadByCredentialId(String credential) {
        String queryText =
                "SELECT _id FROM lead"
                        + " WHERE credential_id = ?"
                        + " AND team = " + User.getTeamId()
                        + " AND active = 1"
                        + " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' ";

        return mSqliteDatabase.rawQuery(queryText, new String[]{String.valueOf(credential)});
    }

    /**
     * Returns true while at least one attachment of the entity row still has sync = 0. entity_id
     * is concatenated, while the mode and slug are bound.
     */
    public boolean entityHasAttachmentNotSynced(String entity, long entity_id) {
        boolean hasAttachmentNotSynced = false;
        Cursor cursorCount = mSqliteDatabase.rawQuery("SELECT COUNT(*) FROM attachment WHERE link = " + entity_id + " AND mode = ? AND sync = 0" + " AND event_slug = ?", new String[]{entity, AppgradeApplication.getCurrentEventSlug()});
        cursorCount.moveToFirst();
        if (cursorCount.getInt(0) > 0) {
            hasAttachmentNotSynced = true;
        }
        cursorCount.close();
        return hasAttachmentNotSynced;
    }

    /**
     * Finds persons of the current event by credential_id. Each one comes back with all its
     * columns.
     */
    public Cursor retrievePersonByCredentialId(String credential_id) {

        String queryText = "SELECT * FROM person WHERE credential_id = ?"
                + "  AND   event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        return mSqliteDatabase.rawQuery(queryText, new String[]{String.valueOf(credential_id)});
    }

    /**
     * Returns only the id, team and type of persons in the current event whose mail matches
     * exactly.
     */
    public Cursor retrievePersonByEmail(String email) {
        String query = "SELECT _id,team,type FROM person"
                + " WHERE mail = ?"
                + " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        return mSqliteDatabase.rawQuery(query, new String[]{String.valueOf(email)});
    }


    /**
     * Lists subevents of one type stored under eventSlug, each with its image attachment source
     * and its favorite bookmark's id, active flag and ralf_id. A row is kept only if its pub_time
     * has already passed (now in seconds) and its user_level is 0 or shares a bit with
     * User.getPremium(). Example: user_level 4 with premium 6 gives 4 & 6 = 4, so it is shown;
     * premium 2 gives 0, so it is hidden.
     */
    public Cursor retrieveAllSubeventByType(String type, String queryComplement, boolean showOnlyFavorite, String categoryIds, String search, String eventSlug) {

        String categoryQuery = "";
        if (TextUtils.isEmpty(categoryIds)) {
            categoryQuery = "";
        } else {

            // Unlike the other category filters, the relation slug is compared with eventSlug
            // directly rather than with the subevent row's slug, which is the same value here.
            categoryQuery = " INNER JOIN categoryRelation ON  categoryRelation.link=subevent._id AND categoryRelation.mode = 'subevent' AND categoryRelation.category_id IN ( "
                    + categoryIds + " )  AND categoryRelation.event_slug = '" + eventSlug + "'";

        }


        String bookmarkTableNameFavorite = "bookmarkfavorite";

        String favoriteJoinType = "";
        if (showOnlyFavorite) {
            favoriteJoinType = " INNER JOIN ";
        } else {
            favoriteJoinType = " LEFT JOIN ";
        }
        String bookmarksQueryFavorite =
                favoriteJoinType
                        + "bookmark AS " + bookmarkTableNameFavorite
                        + " ON  " + bookmarkTableNameFavorite + ".link=subevent._id"
                        + " AND " + bookmarkTableNameFavorite + ".mode='subevent' "
                        + " AND " + bookmarkTableNameFavorite + ".type = 'favorite'"
                        + " AND " + bookmarkTableNameFavorite + ".active = 1 "
                        + " AND " + bookmarkTableNameFavorite + ".event_slug = '" + eventSlug + "'";

        String queryText =
                "SELECT subevent.*, attachment.source, "
                        + bookmarkTableNameFavorite + ".active AS bookmark_favorite_active,"
                        + bookmarkTableNameFavorite + "._id AS bookmark_favorite_id,"
                        + bookmarkTableNameFavorite + ".ralf_id AS bookmark_favorite_ralf_id"
                        + " FROM subevent"
                        + categoryQuery
                        + bookmarksQueryFavorite
                        + " LEFT JOIN attachment"
                        + " ON  attachment.link = subevent._id"
                        + " AND attachment.type = 'image'"
                        + " AND attachment.mode = 'subevent'"
                        + " AND attachment.event_slug = '" + eventSlug + "'"
                        + " WHERE subevent.type = '" + type + "' "
                        + queryComplement
                        + " AND subevent.event_slug = '" + eventSlug + "'"
                        + " AND subevent.pub_time < " + Calendar.getInstance().getTimeInMillis() / 1000
                        + " AND (subevent.user_level = 0 "
                        + " OR subevent.user_level & " + User.getPremium() + ")"
                        + " GROUP BY subevent._id"
                        + " ORDER BY subevent.start_time ASC, subevent.name ASC";


        // A non-empty search is bound to the single ? that queryComplement must then carry.
        if (!TextUtils.isEmpty(search)) {

            return mSqliteDatabase.rawQuery(queryText, new String[]{"%" + search + "%"});
        } else {
            return mSqliteDatabase.rawQuery(queryText, null);

        }
    }


    /**
     * Lists upcoming subevents stored under the parent event's slug, which is the event_parent
     * resource of the current event. The subevent whose slug is the current event itself is
     * excluded. Kept rows have not ended, are already published and pass the same user_level bit
     * test as retrieveAllSubeventByType. They are sorted by start time, then name.
     */
    public Cursor retrieveAllFutureSubeventsByType(String type, String search) {

        String parentSlug = ResourceManager.getString("event_parent", AppgradeApplication.getCurrentEventSlug());

        String queryText =
                "SELECT subevent.* "
                        + " FROM subevent"
                        + " WHERE subevent.type = '" + type + "' "
                        + " AND subevent.end_time > " + Calendar.getInstance().getTimeInMillis() / 1000
                        + " AND subevent.event_slug = '" + parentSlug + "'"
                        + " AND subevent.slug != '" + AppgradeApplication.getCurrentEventSlug() + "'"
                        + " AND subevent.pub_time < " + Calendar.getInstance().getTimeInMillis() / 1000
                        + " AND (subevent.user_level = 0 "
                        + " OR subevent.user_level & " + User.getPremium() + ")"
                        + " GROUP BY subevent._id"
                        + " ORDER BY subevent.start_time ASC, subevent.name ASC";


        // No placeholder appears in this text, so a non-empty search is only usable if it is given
        // an empty string; callers normally pass null or an empty value.
        if (!TextUtils.isEmpty(search)) {

            return mSqliteDatabase.rawQuery(queryText, new String[]{"%" + search + "%"});
        } else {
            return mSqliteDatabase.rawQuery(queryText, null);

        }
    }

    /**
     * Returns true when the current event has at least one published subevent of this type whose
     * end_time has already passed. Both bounds use seconds from the same clock, read twice.
     */
    public boolean hasAnyPastSubeventByType(String type) {

        String queryText =
                "SELECT subevent.* "
                        + " FROM subevent"
                        + " WHERE subevent.type = ? "
                        + " AND subevent.event_slug = ?"
                        + " AND subevent.pub_time < " + Calendar.getInstance().getTimeInMillis() / 1000
                        + " AND subevent.end_time < " + Calendar.getInstance().getTimeInMillis() / 1000;

            Cursor cursor = mSqliteDatabase.rawQuery(queryText, new String[]{type, AppgradeApplication.getCurrentEventSlug()});
            boolean hasPastSubevent = cursor.getCount() > 0;
            cursor.close();
            return hasPastSubevent;

    }


    /**
     * Paged company list, 20 per page, annotated with favorite, visited and recommendation flags,
     * a note link, and one colored category. Favorite and recommendation can act as filters
     * through INNER JOIN; visited is always a LEFT JOIN and only annotates. Rows with a null or
     * empty name are excluded, and a non-empty search binds to the single ? in queryComplement.
     */
    public Cursor retrieveAllCompaniesByType(long page, String type, String queryComplement, boolean showOnlyFavorite, boolean showOnlyRecommendation, String categoryIds, String search) {


        String categoryQuery = "";
        if (TextUtils.isEmpty(categoryIds)) {
            categoryQuery = "";
        } else {

            categoryQuery = " INNER JOIN categoryRelation ON  categoryRelation.link=company._id AND categoryRelation.mode= 'company' AND categoryRelation.category_id IN ( "
                    + categoryIds + " )  AND categoryRelation.event_slug = company.event_slug";
        }


        String bookmarkTableNameRecommendation = "bookmarkrecommendation";

        String recommendationJoinType = "";
        if (showOnlyRecommendation) {
            recommendationJoinType = " INNER JOIN ";
        } else {
            recommendationJoinType = " LEFT JOIN ";
        }
        String bookmarksQueryRecommendation =
                recommendationJoinType
                        + "bookmark AS " + bookmarkTableNameRecommendation
                        + " ON  " + bookmarkTableNameRecommendation + ".link=company._id"
                        + " AND " + bookmarkTableNameRecommendation + ".mode='company' "
                        + " AND " + bookmarkTableNameRecommendation + ".type = 'recommendation'"
                        + " AND " + bookmarkTableNameRecommendation + ".active = 1 "
                        + " AND " + bookmarkTableNameRecommendation + ".event_slug = company.event_slug";


        String bookmarkTableNameFavorite = "bookmarkfavorite";

        String favoriteJoinType = "";
        if (showOnlyFavorite) {
            favoriteJoinType = " INNER JOIN ";
        } else {
            favoriteJoinType = " LEFT JOIN ";
        }
        String bookmarksQueryFavorite =
                favoriteJoinType
                        + "bookmark AS " + bookmarkTableNameFavorite
                        + " ON  " + bookmarkTableNameFavorite + ".link=company._id"
                        + " AND " + bookmarkTableNameFavorite + ".mode='company' "
                        + " AND " + bookmarkTableNameFavorite + ".type = 'favorite'"
                        + " AND " + bookmarkTableNameFavorite + ".active = 1 "
                        + " AND " + bookmarkTableNameFavorite + ".event_slug = company.event_slug";

        // The visited join has no toggle and never removes a company; visited just reads NULL when
        // no active visited bookmark exists.
        String bookmarkTableNameVisited = "bookmarkvisited";

        String bookmarksQueryVisit =
                " LEFT JOIN bookmark AS " + bookmarkTableNameVisited
                        + " ON  " + bookmarkTableNameVisited + ".link=company._id"
                        + " AND " + bookmarkTableNameVisited + ".mode='company' "
                        + " AND " + bookmarkTableNameVisited + ".type = 'visited'"
                        + " AND " + bookmarkTableNameVisited + ".active = 1 "
                        + " AND " + bookmarkTableNameVisited + ".event_slug = company.event_slug";



        // A non-null note_relation_link means at least one note is linked to the company.
        String notesQuery =
                " LEFT JOIN note_relation ON  note_relation.link=company._id AND note_relation.mode ='company' "
                        + " AND note_relation.event_slug = company.event_slug";

        String categoryRelationTableName = "categoryRelation2";
        String categoryTableName = "category";

        String categoryRelationTable
                = " LEFT JOIN ( SELECT "
                + categoryTableName + ".name," + categoryTableName + ".color,"
                + categoryRelationTableName + ".mode," + categoryRelationTableName + ".link,"
                + categoryRelationTableName + ".event_slug"
                + " FROM category AS " + categoryTableName
                + " INNER JOIN categoryRelation AS " + categoryRelationTableName
                + " ON " + categoryTableName + "._id = " + categoryRelationTableName + ".category_id"
                + " AND " + categoryTableName + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                + " WHERE " + categoryTableName + ".color NOT NULL  AND " + categoryTableName + ".color!= '') AS companyCategoryRelation"
                + " ON  companyCategoryRelation.mode = 'company'"
                + " AND companyCategoryRelation.link = company._id"
                + " AND companyCategoryRelation.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";




        // GROUP BY company._id folds rows multiplied by several notes, bookmarks or categories
        // back into one row per company, before the 20-row page is cut.
        String queryText =

                "SELECT company.*, note_relation.link AS note_relation_link, "
                        + bookmarkTableNameFavorite + ".active AS favorite, "
                        + bookmarkTableNameVisited + ".active AS visited, "
                        + bookmarkTableNameRecommendation + ".active AS recommendation, "
                        + "companyCategoryRelation.name AS category_name, companyCategoryRelation.color AS category_color"
                        + " FROM company"
                        + categoryQuery
                        + notesQuery
                        + bookmarksQueryFavorite
                        + bookmarksQueryVisit
                        + bookmarksQueryRecommendation
                        + categoryRelationTable
                        + " WHERE company.type = '" + type + "' "
                        + queryComplement
                        + " AND company.name NOT NULL  AND company.name!= ''  AND company.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                        + " GROUP BY company._id"
                        + " ORDER BY company.name COLLATE LOCALIZED ASC LIMIT 20 OFFSET " + 20L * page;

        if (!TextUtils.isEmpty(search)) {

            return mSqliteDatabase.rawQuery(queryText, new String[]{"%" + search + "%"});
        } else {
            return mSqliteDatabase.rawQuery(queryText, null);

        }
    }

    /**
     * Returns the place ids of companies the user marked as favorite. A company with several
     * places contributes each of them.
     */
    public Cursor retrieveAllFavoriteCompaniesWithPlace() {
        String query = "SELECT place._id"

                + " FROM place"
                + " INNER JOIN rel_company_place"
                + " ON  rel_company_place.place_id=place._id"
                + " AND rel_company_place.event_slug = place.event_slug"
                + " INNER JOIN bookmark"
                + " ON  bookmark.link=rel_company_place.company_id"
                + " AND bookmark.mode = 'company' "
                + " AND bookmark.type = 'favorite' "
                + " AND bookmark.active = 1 "
                + " AND bookmark.event_slug = place.event_slug"
                + " WHERE place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        return mSqliteDatabase.rawQuery(query, null);
    }
    /**
     * Same shape as the favorite query, but for companies with an active 'visited' bookmark.
     */
    public Cursor retrieveAllVisitedCompaniesWithPlace() {
        String query = "SELECT place._id"

                + " FROM place"
                + " INNER JOIN rel_company_place"
                + " ON  rel_company_place.place_id=place._id"
                + " AND rel_company_place.event_slug = place.event_slug"
                + " INNER JOIN bookmark"
                + " ON  bookmark.link=rel_company_place.company_id"
                + " AND bookmark.mode = 'company' "
                + " AND bookmark.type = 'visited' "
                + " AND bookmark.active = 1 "
                + " AND bookmark.event_slug = place.event_slug"
                + " WHERE place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        return mSqliteDatabase.rawQuery(query, null);
    }


    /**
     * Returns one company with its linked place name and id. A company linked to several places
     * yields one row per place. A company with no place still returns one row, with NULL place
     * columns.
     */
    public Cursor retrieveCompanyById(long company_id) {
        String rawQuery = "SELECT company.*, place.name AS place_name, place._id AS place__id"

                + " FROM company"
                + " LEFT JOIN rel_company_place"
                + " ON  rel_company_place.company_id=company._id"
                + " AND rel_company_place.event_slug = company.event_slug"
                + " LEFT JOIN place"
                + " ON  place._id=rel_company_place.place_id"
                + " AND place.event_slug = company.event_slug"
                + " WHERE company._id= ?"
                + " AND company.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        return mSqliteDatabase.rawQuery(rawQuery, new String[] { String.valueOf(company_id) });
    }


    /**
     * Returns active bookmarks of any type that point at the entity. link is a text column, so the
     * id is quoted for the comparison.
     */
    public Cursor retrieveBookmarkByEntityId(Entity entity, String eventSlug) {
        String rawQuery = "SELECT * FROM bookmark WHERE link='" + entity.getId() + "' AND mode = ? AND active = 1 AND event_slug = ?";

        return mSqliteDatabase.rawQuery(rawQuery, new String[]{String.valueOf(entity.getEntity()), eventSlug});
    }

    /**
     * Matches the entity's bookmarks by its local id through temp_link, or by its ralf_id through
     * link. link '0' is excluded so an entity without a ralf_id does not pick up every bookmark
     * whose link is '0'.
     */
    public Cursor retrieveBookmarkByAsyncEntityId(AsyncEntity entity) {
        String rawQuery =
                "SELECT * FROM bookmark"
                        + " WHERE (temp_link=" + entity.getId() + " OR (link='" + entity.getRalfId() + "' AND link!='0'))"
                        + " AND mode = ? AND active = 1 AND event_slug = ?";

        return mSqliteDatabase.rawQuery(rawQuery, new String[]{String.valueOf(entity.getEntity()), AppgradeApplication.getCurrentEventSlug()});
    }

    /**
     * Returns active comment bookmarks on the target, oldest first, with the author's name and
     * photo. The INNER JOIN drops comments whose from_person has no person row in the same event.
     */
    public Cursor retrieveCommentsByEntityId(Interaction interactionEntity) {
        String rawQuery = "SELECT bookmark.*,person.name AS person_name,person.photo AS person_photo"
                + " FROM bookmark"
                + " INNER JOIN person"
                + " ON  person._id=bookmark.from_person"
                + " AND person.event_slug = bookmark.event_slug"
                + " WHERE bookmark.link='" + interactionEntity.getId() + "'"
                + " AND bookmark.mode = ?"
                + " AND bookmark.active= 1"
                + " AND bookmark.type='comment'"
                + " AND bookmark.event_slug = ?"
                + " ORDER BY pub_date";
        return mSqliteDatabase.rawQuery(rawQuery, new String[]{String.valueOf(interactionEntity.getEntity()), String.valueOf(interactionEntity.getEventSlug())});
    }

    /**
     * Rewrites every column except temp_link and event_slug, inside a non-exclusive transaction
     * that commits because setTransactionSuccessful runs before endTransaction. The row is matched
     * by _id and the current event slug, not by the bookmark's own slug, so a bookmark stored
     * under another event is left unchanged.
     */
    public void updateBookmark(Bookmark bookmark) {
        mSqliteDatabase.beginTransactionNonExclusive();
        ContentValues contentValues = new ContentValues();

        contentValues.put("ralf_id", bookmark.getRalfId());
        contentValues.put("ext_id", bookmark.getExtId());
        contentValues.put("active", bookmark.getActive());
        contentValues.put("name", bookmark.getName());
        contentValues.put("info", bookmark.getInfo());
        contentValues.put("value", bookmark.getValue());
        contentValues.put("mode", bookmark.getMode());
        contentValues.put("link", bookmark.getLink());
        contentValues.put("type", bookmark.getType());
        // A boolean put through ContentValues is stored by SQLite as 1 or 0.
        contentValues.put("sync", bookmark.isSynced());
        contentValues.put("last_update", bookmark.getLastUpdate());
        contentValues.put("from_person", bookmark.getFromPerson());
        contentValues.put("pub_date", bookmark.getPubDate());

        mSqliteDatabase.update("bookmark", contentValues, "_id=?  AND event_slug =?",
                new String[]{String.valueOf(bookmark.getId()), AppgradeApplication.getCurrentEventSlug()});
        mSqliteDatabase.setTransactionSuccessful();
        mSqliteDatabase.endTransaction();

    }

    /**
     * Inserts a new bookmark under the given slug and returns its row id. It returns -1 when
     * SQLite rejects the row, for example when value, mode or link is null, since all three are
     * NOT NULL.
     */
    public long createBookmark(Bookmark bookmark, String eventSlug) {
        mSqliteDatabase.beginTransactionNonExclusive();
        ContentValues contentValues = new ContentValues();

        contentValues.put("ralf_id", bookmark.getRalfId());
        contentValues.put("ext_id", bookmark.getExtId());
        contentValues.put("active", bookmark.getActive());
        contentValues.put("name", bookmark.getName());
        contentValues.put("info", bookmark.getInfo());
        contentValues.put("value", bookmark.getValue());
        contentValues.put("mode", bookmark.getMode());
        contentValues.put("link", bookmark.getLink());
        contentValues.put("temp_link", bookmark.getTempLink());
        contentValues.put("type", bookmark.getType());
        contentValues.put("sync", bookmark.isSynced());
        contentValues.put("last_update", bookmark.getLastUpdate());
        contentValues.put("from_person", bookmark.getFromPerson());
        contentValues.put("pub_date", bookmark.getPubDate());
        contentValues.put("event_slug", eventSlug);


        // The nullColumnHack "_id" only matters for empty values, and these values always hold
        // many columns.
        long result = mSqliteDatabase.insert("bookmark", "_id", contentValues);
        mSqliteDatabase.setTransactionSuccessful();
        mSqliteDatabase.endTransaction();

        return result;

    }


    /**
     * Deletes by _id and the bookmark's own event slug, unlike updateBookmark, which uses the
     * current slug.
     */
    public void deleteBookmark(Bookmark bookmark) {
        mSqliteDatabase.beginTransactionNonExclusive();

        mSqliteDatabase.delete("bookmark", "_id=?  AND event_slug =?",
                new String[]{String.valueOf(bookmark.getId()), bookmark.getEventSlug()});

        mSqliteDatabase.setTransactionSuccessful();
        mSqliteDatabase.endTransaction();

    }

    /**
     * Writes one count row keyed by type, mode, link and event slug. CONFLICT_REPLACE first
     * deletes any existing row with that key, so repeated calls overwrite rather than accumulate.
     * The stored count is always interaction.getLikes(), whatever type is passed.
     */
    public void updateBookmarkCount(String type, Interaction interaction) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("event_slug", interaction.getEventSlug());
        contentValues.put("type", type);
        contentValues.put("mode", interaction.getEntity());
        contentValues.put("link", interaction.getId());
        contentValues.put("count", interaction.getLikes());

        mSqliteDatabase.insertWithOnConflict("bookmark_count", "mode", contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Substring match on search_ascii: the query acme matches any row whose search_ascii contains
     * acme. SQLite's LIKE ignores case for ASCII letters.
     */
    public Cursor getCompaniesMatches(String query) {

        String selection = "search_ascii LIKE ? AND event_slug = ?";

        String[] selectionArgs = {"%" + query + "%", AppgradeApplication.getCurrentEventSlug()};

        return mSqliteDatabase.query("company",
                new String[]{"_id", "name"},
                selection, selectionArgs, null, null, "name");
    }


    /**
     * Returns the company or companies linked to the given place id through rel_company_place.
     */
    public Cursor retrieveCompanyByStandId(long stand_id) {
        String query = "SELECT company.name, company._id"

                + " FROM company"
                + " INNER JOIN rel_company_place"
                + " ON  rel_company_place.company_id=company._id"
                + " AND rel_company_place.event_slug = company.event_slug"
                + " INNER JOIN place"
                + " ON  place._id=rel_company_place.place_id"
                + " AND place._id='" + stand_id + "' "
                + " AND place.event_slug = company.event_slug"
                + " WHERE company.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Only companies with at least one linked place are returned. GROUP BY keeps one row per
     * company, and place__id comes from one of its places.
     */
    public Cursor retrieveCompaniesWithPlaces() {

        String rawQuery = "SELECT company.*, place._id AS place__id"

                + " FROM company"
                + " INNER JOIN rel_company_place"
                + " ON  rel_company_place.company_id=company._id"
                + " AND rel_company_place.event_slug = company.event_slug"
                + " INNER JOIN place"
                + " ON  place._id=rel_company_place.place_id"
                + " AND place.event_slug = company.event_slug"
                + " WHERE company.event_slug = '" + AppgradeApplication.getCurrentEventSlug()
                + "' GROUP BY company._id"
                + " ORDER BY name COLLATE LOCALIZED ASC";


        return mSqliteDatabase.rawQuery(rawQuery, null);
    }


    /**
     * Returns the link of every floorplan menu in the current event. The caller reads the
     * floorplan kind from that link.
     */
    public Cursor retrieveFloorplanType() {

        String rawQuery =
                "SELECT link FROM menu"
                            + " WHERE mode = 'floorplan'"
                            + " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";


        return mSqliteDatabase.rawQuery(rawQuery, null);
    }

    /**
     * Reads background_image from entity_meta rows of the current event, whatever their mode or
     * link.
     */
    public Cursor retrieveFloorplanImageUrl() {

        String queryText =
                    "SELECT info"
                            + " FROM meta"
                            + " WHERE name='background_image'"
                            + " AND type='entity_meta'"
                            + " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        return mSqliteDatabase.rawQuery(queryText, null);
    }

    /**
     * Returns the categories of one entity row, identified by the mode value entityTable and the
     * id. The three bind arguments fill the relation mode, the relation slug and the category
     * slug, in that order.
     */
    public Cursor retrieveCategoryByEntityId(String entityTable, long entityId, String eventSlug) {

            String queryText =
                    "SELECT category.* "
                            + " FROM category"
                            + " INNER JOIN categoryRelation"
                            + " ON  categoryRelation.category_id = category._id"
                            + " AND categoryRelation.mode = ?"
                            + " AND categoryRelation.link = " + entityId
                            + " AND categoryRelation.event_slug = ?"

                            + " WHERE category.event_slug = ?"
                            + " GROUP BY category._id"
                            + " ORDER BY category.name";

            return mSqliteDatabase.rawQuery(queryText, new String[]{entityTable, eventSlug, eventSlug});
    }

    /**
     * entityName is used both as the categoryRelation.mode value and as the table to join, so mode
     * strings must equal table names. Returns categories with a non-zero parent that at least one
     * row of that entity and type uses. Sorting by parent, then name, keeps siblings together.
     */
    public Cursor retrieveSubcategoryByEntity(String entityName, String entityType) {

        String queryText =
                "SELECT category.* "
                        + " FROM category"
                        + " INNER JOIN categoryRelation"
                        + " ON  categoryRelation.category_id = category._id"
                        + " AND categoryRelation.mode= '" + entityName + "' "
                        + " AND categoryRelation.event_slug = category.event_slug"

                        + " INNER JOIN " + entityName
                        + " ON  " + entityName + "._id=categoryRelation.link"
                        + " AND " + entityName + ".type='" + entityType + "' "

                        + " WHERE category.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                        + " AND category.parent !=0"
                        + " GROUP BY category._id"
                        + " ORDER BY category.parent, category.name";

        return mSqliteDatabase.rawQuery(queryText, null);
    }

    /**
     * Same as retrieveSubcategoryByEntity without the parent filter, so top-level and child
     * categories both appear, sorted by name only.
     */
    public Cursor retrieveCategoryByEntity(String entityName, String entityType) {

        String queryText =
                "SELECT category.* "
                        + " FROM category"
                        + " INNER JOIN categoryRelation"
                        + " ON  categoryRelation.category_id = category._id"
                        + " AND categoryRelation.mode= '" + entityName + "' "
                        + " AND categoryRelation.event_slug = category.event_slug"

                        + " INNER JOIN " + entityName
                        + " ON  " + entityName + "._id=categoryRelation.link"
                        + " AND " + entityName + ".type='" + entityType + "' "

                        + " WHERE category.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"

                        + " GROUP BY category._id"
                        + " ORDER BY category.name";

        return mSqliteDatabase.rawQuery(queryText, null);
    }

    /**
     * Returns top-level categories (parent 0 or NULL) of the current event whose _id appears in
     * some category's parent column, that is, categories that have children.
     */
    public Cursor retrieveSuperCategoryByEntity() {

        String queryText =
                "SELECT * "

                        + " FROM category"
                        + " WHERE _id IN ("
                        + " SELECT DISTINCT(parent)"
                        + " FROM category"
                        + " WHERE parent != 0"
                        + " OR parent IS NOT NULL"
                        + ")"


                        + " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                        + " AND (parent =0 OR parent IS NULL)"
                        + " GROUP BY _id"
                        + " ORDER BY name";
        return mSqliteDatabase.rawQuery(queryText, null);
    }


    /**
     * Same as retrieveSuperCategoryByEntity, but for the given slug and limited to categories with
     * login_option above 0.
     */
    public Cursor retrieveLoginOptionSuperCategories(String eventSlug) {

        String queryText =
                "SELECT * "

                        + " FROM category"
                        + " WHERE _id IN ("
                        + " SELECT DISTINCT(parent)"
                        + " FROM category"
                        + " WHERE parent != 0"
                        + " OR parent IS NOT NULL"
                        + ")"

                        + " AND event_slug = ?"
                        + " AND (parent =0 OR parent IS NULL) AND "
                        + "login_option >0"
                        + " GROUP BY _id"
                        + " ORDER BY name";

        return mSqliteDatabase.rawQuery(queryText, new String[]{eventSlug});
    }


    /**
     * Counts required top-level login categories (parent 0 or NULL, login_option above 0) that are
     * not the parent of any selected category. Example: selecting subcategories 11 and 12, both
     * with parent 1, leaves only 1 in the subquery; if categories 1 and 2 are required, 2 is
     * counted and the method returns true. With an empty list, TextUtils.join gives an empty IN
     * (), which SQLite accepts and which matches nothing, so every required category counts.
     */
    public boolean hasRequiredLoginOptionSuperCategoriesNotSelected(String eventSlug, List<Long> selectedCategories) {

        boolean hasRequiredNotSelected = false;
        String queryText =
                "SELECT COUNT(*) "
                        + " FROM category"
                        + " WHERE _id NOT IN ("
                        + " SELECT DISTINCT(parent)"
                        + " FROM category"
                        + " WHERE (parent != 0"
                        + " OR parent IS NOT NULL)"
                        + " AND _id IN (" + TextUtils.join(",", selectedCategories) + ")"
                        + ")"
                        + " AND event_slug = ?"
                        + " AND (parent =0 OR parent IS NULL) AND "
                        + "login_option >0";

        Cursor cursorCount = mSqliteDatabase.rawQuery(queryText, new String[]{eventSlug});
        cursorCount.moveToFirst();
        if (cursorCount.getInt(0) > 0) {
            hasRequiredNotSelected = true;
        }
        cursorCount.close();
        return hasRequiredNotSelected;
    }

    /**
     * Returns child categories of the given event, one row per _id, sorted by name.
     */
    public Cursor retrieveLoginOptionSubCategories(String eventSlug) {

        String queryText =
                "SELECT * "

                        + " FROM category"
                        + " WHERE _id"
                        + " AND event_slug = ?"
                        + " AND (parent != 0"
                        + " OR parent IS NOT NULL)"
                        + " GROUP BY _id"
                        + " ORDER BY name";

        return mSqliteDatabase.rawQuery(queryText, new String[]{eventSlug});
    }

    /**
     * Returns true when any category of the event has login_option above 0.
     */
    public boolean hasLoginOptionCategories(String eventSlug) {

        boolean hasLoginOptions = false;
        Cursor cursorCount = mSqliteDatabase.rawQuery(
            "SELECT COUNT(*) FROM category"
                   + " WHERE event_slug = ?"
                   + " AND login_option > 0",
            new String[]{eventSlug});
        cursorCount.moveToFirst();
        if (cursorCount.getInt(0) > 0) {
            hasLoginOptions = true;
        }
        cursorCount.close();
        return hasLoginOptions;
    }

    /**
     * Returns every category relation of the user's participant record in the given event, which
     * lists the categories linked to that person.
     */
    public Cursor retrieveMyInterests(String eventSlug) {

        String queryText =
                "SELECT *"
                        + " FROM categoryRelation"
                        + " WHERE mode = 'person' AND "
                        + "link = " + User.getParticipantId(eventSlug)
                        + " AND event_slug = ?";

        return mSqliteDatabase.rawQuery(queryText, new String[]{eventSlug});
    }

    /**
     * Returns top-level categories (parent 0) that have no children and that at least one row of
     * the entity and type uses. As in retrieveCategoryByEntity, entityName serves as both the mode
     * value and the table name.
     */
    public Cursor retrieveNoParentCategory(String entityName, String entityType) {

        String queryText =
                    "SELECT category.* "
                        + " FROM category"
                        + " INNER JOIN categoryRelation"
                        + " ON  categoryRelation.category_id = category._id"
                        + " AND categoryRelation.mode= '" + entityName + "' "
                        + " AND categoryRelation.event_slug = category.event_slug"

                        + " INNER JOIN " + entityName
                        + " ON  " + entityName + "._id=categoryRelation.link"
                        + " AND " + entityName + ".type='" + entityType + "' "

                        + " WHERE category.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                        + " AND category._id NOT IN (SELECT DISTINCT(parent) FROM category)"
                        + " AND parent=0"
                        + " GROUP BY category._id"
                        + " ORDER BY category.parent, category.name";

        return mSqliteDatabase.rawQuery(queryText, null);
    }

    /**
     * Returns the categories of every event, since no slug filter is applied, grouped by parent
     * value and then sorted by name.
     */
    public Cursor retrieveAllCategories() {

        String queryText =
                "SELECT category.* "
                        + " FROM category"
                        + " GROUP BY category._id"
                        + " ORDER BY category.parent, category.name";

        return mSqliteDatabase.rawQuery(queryText, null);
    }

    /**
     * Returns the places of one company, each carrying the company's company_place_name as an
     * extra column.
     */
    public Cursor retrievePlaceByCompanyId(long companyId) {
        String queryText =
                    "SELECT place.*, company.company_place_name AS company_company_place_name"

                            + " FROM place"
                            + " INNER JOIN rel_company_place"
                            + " ON  rel_company_place.place_id=place._id"
                            + " AND rel_company_place.event_slug = place.event_slug"
                            + " INNER JOIN company"
                            + " ON  company._id=rel_company_place.company_id"
                            + " AND company._id=" + companyId
                            + " AND company.event_slug = place.event_slug"
                            + " WHERE place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        return mSqliteDatabase.rawQuery(queryText, null);
    }


    /**
     * Returns every place except floors, with its company if it has one. GROUP BY place._id keeps
     * one row per place even when several companies share it.
     */
    public Cursor retrieveAllStands() {

        String queryText = "SELECT place.*"

                + ", company._id AS company__id"
                + ", company.name AS company_name"

                + " FROM place"
                + " LEFT JOIN rel_company_place"
                + " ON  rel_company_place.place_id=place._id"
                + " AND rel_company_place.event_slug = place.event_slug"
                + " LEFT JOIN company"
                + " ON  company._id=rel_company_place.company_id"
                + " AND company.event_slug = place.event_slug"
                + " WHERE place.type != 'floor'"
                + " AND   place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                + " GROUP BY place._id";

        return mSqliteDatabase.rawQuery(queryText, null);
    }


    /**
     * Returns the places of one type in the current event, with only the columns a map label
     * needs.
     */
    public Cursor retrievePlaceByType(String type) {
        return mSqliteDatabase.query("place", new String[]{"_id", "name", "info", "floor"}, "type = ? AND event_slug= ?", new String[]{type, AppgradeApplication.getCurrentEventSlug()}, null, null, null);
    }

    /**
     * Same as retrievePlaceByType, narrowed further to an exact info value.
     */
    public Cursor retrievePlaceByTypeAndInfo(String type, String info) {
        return mSqliteDatabase.query("place", new String[]{"_id", "name", "info", "floor"}, "type = ? AND info = ? AND event_slug = ?", new String[]{type, info, AppgradeApplication.getCurrentEventSlug()}, null, null, null);
    }

    /**
     * Returns service entries: places whose type is not wall, stand, hidden_wall or floor and
     * whose info is set. They are collapsed to one row per (type, info) pair and sorted by info.
     */
    public Cursor retrieveAllVisibleServicesName() {
        String rawQuery = "SELECT * FROM place WHERE type NOT IN ('wall','stand','hidden_wall', 'floor') "
                            + " AND info IS NOT NULL "
                            + " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                            + " GROUP BY type, info"
                            + " ORDER BY info";
        return mSqliteDatabase.rawQuery(rawQuery, null);
    }

    /**
     * Reuses the service query and only checks whether it returns any rows.
     */
    public boolean hasAnyVisibleService() {
        Cursor cursor = retrieveAllVisibleServicesName();
        boolean hasService = cursor.getCount() > 0;
        cursor.close();
        return hasService;

    }

    /**
     * Returns true when the current event has at least one company row.
     */
    public boolean hasExhibitors() {
        boolean hasExhibitors = false;
        Cursor cursorCount = mSqliteDatabase.rawQuery("SELECT COUNT(*) FROM company WHERE event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'", null);
        cursorCount.moveToFirst();
        if (cursorCount.getInt(0) > 0) {
            hasExhibitors = true;
        }
        cursorCount.close();
        return hasExhibitors;
    }

    /**
     * Both joins are LEFT JOINs from place, so any place row in the current event makes this true.
     * company__id is NULL for places without a company, and LIMIT 1 stops after the first row.
     */
    public boolean hasExhibitorsWithStands() {


        String queryText =

                "SELECT company._id AS company__id"

                + " FROM place"
                + " LEFT JOIN rel_company_place"
                + " ON  rel_company_place.place_id=place._id"
                + " AND rel_company_place.event_slug = place.event_slug"
                + " LEFT JOIN company"
                + " ON  company._id=rel_company_place.company_id"
                + " AND company.event_slug = place.event_slug"
                + " WHERE place.event_slug = '" + AppgradeApplication.getCurrentEventSlug()
                + "' LIMIT 1";


        Cursor cursor = mSqliteDatabase.rawQuery(queryText, null);
        boolean hasStands = cursor.getCount() > 0;
        cursor.close();
        return hasStands;

    }
    /**
     * Returns a single row with the largest x, y, height and width across the event's places. Each
     * maximum is computed separately, so they can come from different places. All four are NULL
     * when the event has no places.
     */
    public Cursor retrieveMapMaxSize() {

        String queryText = "SELECT"
                + " MAX(x) AS MAX_X"
                + ", MAX(y) AS MAX_Y"
                + ", MAX(height) AS MAX_HEIGHT"
                + ", MAX(width) AS MAX_WIDTH "



                + " FROM place"
                + " WHERE place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        return mSqliteDatabase.rawQuery(queryText, null);
    }


    /**
     * Looks up one advertisement by id in the current event.
     */
    public Cursor retrieveAdvertisementById(long id) {
        return mSqliteDatabase.query("advertisement", new String[]{"_id", "type", "link", "mode", "photo"}, "_id = ? AND event_slug= ?", new String[]{String.valueOf(id), AppgradeApplication.getCurrentEventSlug()}, null, null, null);
    }

    /**
     * Returns all advertisements of one type in the current event, unordered.
     */
    public Cursor retrieveAdvertisementsByType(String type) {
        return mSqliteDatabase.query("advertisement", new String[]{"_id", "type", "link", "mode", "photo"}, "type = ? AND event_slug= ?", new String[]{type, AppgradeApplication.getCurrentEventSlug()}, null, null, null);
    }


    /**
     * Paged product list with thumbnail source, favorite and recommendation flags and one colored
     * category. The join, paging and search rules are the same as in retrieveAllCompaniesByType.
     */
    public Cursor retrieveAllProducts(long page, String type, String queryComplement, boolean showOnlyFavorite, boolean showOnlyRecommendation, String categoryIds, String search) {

        String recommendationJoinType = "";
        if (showOnlyRecommendation) {
            recommendationJoinType = " INNER JOIN ";
        } else {
            recommendationJoinType = " LEFT JOIN ";
        }
        String bookmarkTableNameRecommendation = "bookmarkrecommendation";
        String bookmarksQueryRecommendation =
                recommendationJoinType
                        + "bookmark AS " + bookmarkTableNameRecommendation
                        + " ON  " + bookmarkTableNameRecommendation + ".link=product._id"
                        + " AND " + bookmarkTableNameRecommendation + ".mode='product' "
                        + " AND " + bookmarkTableNameRecommendation + ".type = 'recommendation'"
                        + " AND " + bookmarkTableNameRecommendation + ".active = 1 "
                        + " AND " + bookmarkTableNameRecommendation + ".event_slug = product.event_slug";


        String bookmarkTableNameFavorite = "bookmarkfavorite";

        String favoriteJoinType = "";
        if (showOnlyFavorite) {
            favoriteJoinType = " INNER JOIN ";
        } else {
            favoriteJoinType = " LEFT JOIN ";
        }
        String bookmarksQueryFavorite =
                favoriteJoinType
                        + "bookmark AS " + bookmarkTableNameFavorite
                        + " ON  " + bookmarkTableNameFavorite + ".link=product._id"
                        + " AND " + bookmarkTableNameFavorite + ".mode='product' "
                        + " AND " + bookmarkTableNameFavorite + ".type = 'favorite'"
                        + " AND " + bookmarkTableNameFavorite + ".active = 1 "
                        + " AND " + bookmarkTableNameFavorite + ".event_slug = product.event_slug";




        String categoryQuery = "";

        if (TextUtils.isEmpty(categoryIds)) {
            categoryQuery = "";
        } else {
            categoryQuery = " INNER JOIN categoryRelation ON  categoryRelation.link=product._id AND categoryRelation.mode= 'product' AND categoryRelation.category_id IN ( "
                    + categoryIds + " )  AND categoryRelation.event_slug = product.event_slug";
        }

        String categoryRelationTableName = "categoryRelation2";
        String categoryTableName = "category";

        String categoryRelationTable
                = " LEFT JOIN ( SELECT "
                + categoryTableName + ".name," + categoryTableName + ".color,"
                + categoryRelationTableName + ".mode," + categoryRelationTableName + ".link,"
                + categoryRelationTableName + ".event_slug"
                + " FROM category AS " + categoryTableName
                + " INNER JOIN categoryRelation AS " + categoryRelationTableName
                + " ON " + categoryTableName + "._id = " + categoryRelationTableName + ".category_id"
                + " AND " + categoryTableName + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                + " WHERE " + categoryTableName + ".color NOT NULL  AND " + categoryTableName + ".color!= '') AS productCategoryRelation"
                + " ON  productCategoryRelation.mode = 'product'"
                + " AND productCategoryRelation.link = product._id"
                + " AND productCategoryRelation.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        // The category filter join is placed after the attachment join, but as an INNER JOIN it
        // still removes products outside the selected categories. GROUP BY then keeps one row per
        // product.
        String queryText =
                "SELECT product.*, attachment.source, "
                        + bookmarkTableNameFavorite + ".active AS favorite,"
                        + bookmarkTableNameRecommendation + ".active AS recommendation, "
                        + "productCategoryRelation.name AS category_name, productCategoryRelation.color AS category_color"
                        + " FROM product"
                        + categoryRelationTable
                        + " LEFT JOIN attachment"
                        + " ON  attachment.link = product._id"
                        + " AND attachment.type = 'thumbnail'"
                        + " AND attachment.mode = 'product'"
                        + " AND attachment.event_slug = product.event_slug"
                        + categoryQuery
                        + bookmarksQueryFavorite
                        + bookmarksQueryRecommendation
                        + " WHERE product.type ='" + type + "' "
                        + queryComplement
                        + " AND product.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                        + " GROUP BY product._id"
                        + " ORDER BY product.name COLLATE LOCALIZED ASC"
                        + " LIMIT 20 OFFSET " + 20L * page;


        if (!TextUtils.isEmpty(search)) {

            return mSqliteDatabase.rawQuery(queryText, new String[]{"%" + search + "%"});
        } else {
            return mSqliteDatabase.rawQuery(queryText, null);

        }
    }

    /**
     * Returns one product with its thumbnail, the company referenced by product.company and the
     * place referenced by product.place. Aliases such as company__id and place__id keep those ids
     * from clashing with product._id.
     */
    public Cursor retrieveProductById(long product_id) {
        String queryText =
                "SELECT product.*, attachment.source,"
                        + "company.name AS company_name, "
                        + "company._id AS company__id, "
                        + "company.company_place_name AS company_company_place_name, "
                        + "company.photo AS company_photo, "
                        + "place.name AS place_name, "
                        + "place._id AS place__id"

                        + " FROM product"
                        + " LEFT JOIN attachment"
                        + " ON  attachment.link=product._id"
                        + " AND attachment.type = 'thumbnail'"
                        + " AND attachment.mode = 'product' "
                        + " AND attachment.event_slug = product.event_slug"

                        + " LEFT JOIN company"
                        + " ON  company._id=product.company"
                        + " AND company.event_slug = product.event_slug"

                        + " LEFT JOIN place"
                        + " ON  place._id=product.place"
                        + " AND place.event_slug = product.event_slug"
                        + " WHERE product._id=" + product_id
                        + " AND product.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        return mSqliteDatabase.rawQuery(queryText, null);
    }


    /**
     * Returns the sources of one attachment type for a product, skipping rows whose source is an
     * empty string.
     */
    public Cursor retrieveAttachmentsByProductId(long product_id, String attachment_type) {

        return
                mSqliteDatabase.query(
                        "attachment", new String[]{"source"},
                        "link=? AND mode=? AND type =? AND source <> '' AND event_slug = ?",
                        new String[]{String.valueOf(product_id), "product", attachment_type, AppgradeApplication.getCurrentEventSlug()}, null, null, null);

    }

    /**
     * Returns the source and type of an entity's non-empty attachments under the given slug.
     */
    public Cursor retrieveAttachmentsByEntityId(String entityName, long entityId, String eventSlug) {

        return
                mSqliteDatabase.query(
                        "attachment", new String[]{"source", "type"},
                        "link=? AND mode=? AND source <> '' AND event_slug = ?",
                        new String[]{String.valueOf(entityId), entityName, eventSlug}, null, null, null);

    }



    /**
     * Same as retrieveAttachmentsByEntityId, but always scoped to the app event slug instead of a
     * given one.
     */
    public Cursor retrieveAttachmentsByEntityIdFromParent(String entityName, long entityId) {

        return
                mSqliteDatabase.query(
                        "attachment", new String[]{"source", "type"},
                        "link=? AND mode=? AND source <> '' AND event_slug = ?",
                        new String[]{String.valueOf(entityId), entityName, AppgradeApplication.getAppEventSlug()}, null, null, null);

    }


    /**
     * Paged or full list of ongoings, sorted by start date then name, with favorite,
     * recommendation and one colored category. Setting all to true drops the 20-row limit. The
     * category table is aliased category2 only inside its subquery. A non-empty search binds to
     * the single ? in queryComplement.
     */
    public Cursor retrieveAllOnGoingsByType(long page, boolean all, String type, String queryComplement, boolean showOnlyFavorite, boolean showOnlyRecommendation, String categoryIds, String search) {

        String categoryQuery = "";

        if (TextUtils.isEmpty(categoryIds)) {
            categoryQuery = "";
        } else {

            categoryQuery = " INNER JOIN categoryRelation ON  categoryRelation.link=ongoing._id AND categoryRelation.mode= 'ongoing' AND categoryRelation.category_id IN ( "
                    + categoryIds + " )  AND categoryRelation.event_slug = ongoing.event_slug";

        }

        String recommendationJoinType = "";
        if (showOnlyRecommendation) {
            recommendationJoinType = " INNER JOIN ";
        } else {
            recommendationJoinType = " LEFT JOIN ";
        }
        String bookmarkTableNameRecommendation = "bookmarkrecommendation";
        String bookmarksQueryRecommendation =
                recommendationJoinType
                        + "bookmark AS " + bookmarkTableNameRecommendation
                        + " ON " + bookmarkTableNameRecommendation + ".link=ongoing._id"
                        + " AND " + bookmarkTableNameRecommendation + ".mode='ongoing' "
                        + " AND " + bookmarkTableNameRecommendation + ".type = 'recommendation'"
                        + " AND " + bookmarkTableNameRecommendation + ".active = 1 "
                        + " AND " + bookmarkTableNameRecommendation + ".event_slug = ongoing.event_slug";


        String bookmarkTableNameFavorite = "bookmarkfavorite";

        String favoriteJoinType = "";
        if (showOnlyFavorite) {
            favoriteJoinType = " INNER JOIN ";
        } else {
            favoriteJoinType = " LEFT JOIN ";
        }
        String bookmarksQueryFavorite =
                favoriteJoinType
                        + "bookmark AS " + bookmarkTableNameFavorite
                        + " ON  " + bookmarkTableNameFavorite + ".link=ongoing._id"
                        + " AND " + bookmarkTableNameFavorite + ".mode='ongoing' "
                        + " AND " + bookmarkTableNameFavorite + ".type = 'favorite'"
                        + " AND " + bookmarkTableNameFavorite + ".active = 1 "
                        + " AND " + bookmarkTableNameFavorite + ".event_slug = ongoing.event_slug";

        String categoryRelationTableName = "categoryRelation2";
        String categoryTableName = "category2";

        String categoryRelationTable
                = " LEFT JOIN ( SELECT "
                + categoryTableName + ".name," + categoryTableName + ".color,"
                + categoryRelationTableName + ".mode," + categoryRelationTableName + ".link,"
                + categoryRelationTableName + ".event_slug"
                + " FROM category AS " + categoryTableName
                + " INNER JOIN categoryRelation AS " + categoryRelationTableName
                + " ON " + categoryTableName + "._id = " + categoryRelationTableName + ".category_id"
                + " AND " + categoryTableName + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                + " WHERE " + categoryTableName + ".color NOT NULL  AND " + categoryTableName + ".color!= '') AS ongoingCategoryRelation"
                + " ON  ongoingCategoryRelation.mode = 'ongoing'"
                + " AND ongoingCategoryRelation.link = ongoing._id"
                + " AND ongoingCategoryRelation.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";


        String queryText =
                "SELECT ongoing.* , "
                        + bookmarkTableNameFavorite + ".active AS favorite, "
                        + bookmarkTableNameRecommendation + ".active AS recommendation, "
                        + "ongoingCategoryRelation.name AS category_name, ongoingCategoryRelation.color AS category_color"
                        + " FROM ongoing"
                        + categoryQuery
                        + bookmarksQueryFavorite
                        + bookmarksQueryRecommendation
                        + categoryRelationTable
                        + " WHERE ongoing.type = '" + type + "' "
                        + queryComplement
                        + " AND ongoing.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                        + " GROUP BY ongoing._id"
                        + " ORDER BY ongoing.startdate ASC, ongoing.name ASC";

        if (!all) {
            queryText = queryText + " LIMIT 20 OFFSET " + 20L * page;
        }


        if (!TextUtils.isEmpty(search)) {

            return mSqliteDatabase.rawQuery(queryText, new String[]{"%" + search + "%"});
        } else {
            return mSqliteDatabase.rawQuery(queryText, null);

        }
    }

    /**
     * Lists sessions that have questions enabled (meta question_enable = '1', enforced by the
     * INNER JOIN) and that fall in the window. With isOnGoingSession set, a session must start at
     * or before currentDate and end at or after endDate. Otherwise it must also have ended before
     * currentDate. Each row carries one category name and two question counts.
     */
    public Cursor retrieveOnGoingSessionsByTime(Long currentDate, Long endDate, boolean isOnGoingSession) {

        String filterQuery = "";

        if (isOnGoingSession) {
            filterQuery = " WHERE ongoing.startdate <= " + currentDate
                    + " AND ongoing.enddate >= " + endDate;
        } else {
            filterQuery = " WHERE ongoing.startdate <= " + currentDate
                    + " AND ongoing.enddate >= " + endDate
                    + " AND ongoing.enddate < " + currentDate;

        }

        String metaTable =

                " INNER JOIN meta"
                        + " ON  meta.mode = 'ongoing' AND "
                        + "meta.link = ongoing._id AND "
                        + "meta.name = 'question_enable' AND "
                        + "meta.info = '1' "
                        + " AND meta.event_slug = ongoing.event_slug";

        // question_count covers status 2 or 3 and question_count_pending covers status 0. Both
        // subqueries are correlated to the outer ongoing row through question.link.
        String questionCount =
                " SELECT COUNT(_id) FROM question"
                + " WHERE  question.link = ongoing._id"
                + " AND question.mode = 'ongoing'"
                + " AND (question.status= 2   "
                + " OR  question.status= 3)"
                + " AND question.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        String questionPendingCount =
                " SELECT COUNT(_id) FROM question"

                + " WHERE  question.link = ongoing._id"

                + " AND question.mode = 'ongoing'"

                + " AND question.status= 0"

                + " AND question.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        String categoryRelationTable
                = " LEFT JOIN categoryRelation"
                + " ON  categoryRelation.mode = 'ongoing'"
                + " AND categoryRelation.link = ongoing._id"
                + " AND categoryRelation.event_slug = ongoing.event_slug"
                + " LEFT JOIN category"
                + " ON  category._id = categoryRelation.category_id"
                + " AND category.event_slug = ongoing.event_slug";


        // filterQuery begins with WHERE, so the slug condition appended after it can start with
        // AND.
        String queryText =
                "SELECT ongoing._id,ongoing.name,ongoing.startdate,ongoing.enddate,"
                        + "category.name AS category, "

                        + " ( " + questionCount + " ) as question_count , "

                        + " ( " + questionPendingCount + " ) as question_count_pending "

                        + " FROM ongoing"

                    + categoryRelationTable
                    + metaTable
                    + filterQuery

                        + " AND ongoing.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                        + " GROUP BY ongoing._id"
                        + " ORDER BY ongoing.startdate";

        return mSqliteDatabase.rawQuery(queryText, null);

    }


    /**
     * Returns the questions of one session with the given status. Each comes with the author's
     * name, like and comment counts from bookmark_count, and the current user's own like bookmark
     * if it is active. Rows are sorted by likes, then comments, then newest first. Rows with no
     * bookmark_count entry read NULL and sort after every counted row.
     */
    public Cursor retrieveQuestionsByOnGoingId(Long onGoingId, int status) {

        String queryText =
                "SELECT question._id,question.from_person,question.info,question.status,question.event_slug,person.name,like_count.count AS like, comment_count.count AS comment"
                + ", bookmark.active AS bookmark_like_active, bookmark._id AS bookmark_like_id, bookmark.ralf_id AS bookmark_like_ralf_id "
                + " FROM question"
                + " INNER JOIN person"
                + " ON  person._id = question.from_person"
                + " AND person.event_slug= question.event_slug"

                + " LEFT JOIN bookmark_count AS like_count "
                + " ON  like_count.link = question._id"
                + " AND like_count.mode = 'question'"
                + " AND like_count.type = 'like' "
                + " AND like_count.event_slug = question.event_slug"

                + " LEFT JOIN bookmark_count AS comment_count "
                + " ON  comment_count.link = question._id"
                + " AND comment_count.mode = 'question'"
                + " AND comment_count.type = 'comment'"
                + " AND comment_count.event_slug = question.event_slug"

                + " LEFT JOIN bookmark"
                + " ON  bookmark.link=question._id"
                + " AND bookmark.mode = 'question'"
                + " AND bookmark.type = 'like'"
                + " AND bookmark.active = 1"
                + " AND bookmark.from_person = " + User.getParticipantId()
                + " AND bookmark.event_slug = question.event_slug"

                + " WHERE question.link = '" + onGoingId + "' "
                + " AND  question.mode = 'ongoing'"
                + " AND question.status= " + status
                + " AND  question.event_slug= '" + AppgradeApplication.getCurrentEventSlug() + "'"
                + " GROUP BY question._id"
                + " ORDER BY like DESC, comment DESC, question.pub_date DESC ";

        return mSqliteDatabase.rawQuery(queryText, null);

    }

    /**
     * entity is a table name; that table needs _id and event_slug columns.
     */
    public boolean hasEntityById(String entity, long id) {
        String rawQuery = "SELECT _id FROM " + entity + " WHERE _id=" + id + " AND event_slug='" + AppgradeApplication.getCurrentEventSlug() + "'";
        Cursor cursor = mSqliteDatabase.rawQuery(rawQuery, null);
        boolean hasEntity = cursor.getCount() > 0;
        cursor.close();
        return hasEntity;
    }

    /**
     * Same check against an explicit slug instead of the current one.
     */
    public boolean hasEntityByIdWithUnifiedLogin(String entity, long id, String eventSlug) {
        String rawQuery = "SELECT _id FROM " + entity + " WHERE _id=" + id + " AND event_slug = ?";
        Cursor cursor = mSqliteDatabase.rawQuery(rawQuery, new String[]{eventSlug});
        boolean hasEntity = cursor.getCount() > 0;
        cursor.close();
        return hasEntity;
    }

    public Cursor retrieveSimpleEntryById(long id) {
        String rawQuery = "SELECT * FROM entry WHERE _id=" + id + " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        return mSqliteDatabase.rawQuery(rawQuery, null);
    }

    /**
     * Returns one row of the entity table with its like and comment counts, the current
     * participant's like bookmark and their poll_answer bookmark. An empty eventSlug falls back to
     * the current event, and the participant id is read for that same slug. entity is the table
     * name and is also bound to all four mode placeholders before the slug.
     */
    public Cursor retrieveInteractionEntityById(String entity, long id, String eventSlug) {


        String slug;

        if (!TextUtils.isEmpty(eventSlug)) {
           slug = eventSlug;
        } else {
           slug = AppgradeApplication.getCurrentEventSlug();
        }

        long participantId = User.getParticipantId(slug);

        String queryGetEntityLikesAndComments
                = " LEFT JOIN bookmark_count AS like_count "
                + " ON  like_count.link = " + entity + "._id"
                + " AND like_count.mode = ?"
                + " AND like_count.type = 'like' "
                + " AND like_count.event_slug = " + entity + ".event_slug"

                + " LEFT JOIN bookmark_count AS comment_count "
                + " ON  comment_count.link = " + entity + "._id"
                + " AND comment_count.mode = ?"
                + " AND comment_count.type = 'comment'"
                + " AND comment_count.event_slug = " + entity + ".event_slug"

                + " LEFT JOIN bookmark"
                + " ON  bookmark.link=" + entity + "._id"
                + " AND bookmark.mode = ?"
                + " AND bookmark.type = 'like'"
                + " AND bookmark.active = 1"
                + " AND bookmark.from_person = " + participantId
                + " AND bookmark.event_slug = " + entity + ".event_slug";

        String queryPollOptionSelected
                = " LEFT JOIN bookmark AS bookmark_poll "
                + " ON  bookmark_poll.link=" + entity + "._id"
                + " AND bookmark_poll.mode = ?"
                + " AND bookmark_poll.type = 'poll_answer'"
                + " AND bookmark_poll.active = 1"
                + " AND bookmark_poll.from_person = " + participantId
                + " AND bookmark_poll.event_slug = " + entity + ".event_slug";

        String rawQuery = "SELECT "
                + entity + ".*, "
                + "like_count.count AS like_count, comment_count.count AS comment_count"

                + ", bookmark.active AS bookmark_like_active, bookmark._id AS bookmark_like_id, bookmark.ralf_id AS bookmark_like_ralf_id"

                + ",  bookmark_poll._id AS bookmark_poll_id"
                + ",  bookmark_poll.value AS bookmark_poll_value"
                + ",  bookmark_poll.info AS bookmark_poll_info"
                + ",  bookmark_poll.ralf_id AS bookmark_poll_ralf_id"
                + ",  bookmark_poll.active AS bookmark_poll_active "
                + " FROM " + entity

                + queryGetEntityLikesAndComments
                + queryPollOptionSelected
                + " WHERE " + entity + "._id=" + id
                + " AND " + entity + ".event_slug = ?";

        return mSqliteDatabase.rawQuery(rawQuery, new String[]{entity, entity, entity, entity, slug});
    }

    /**
     * Returns one row per local calendar day that has ongoings of the type. The default time
     * zone's raw offset in milliseconds is converted to seconds inside SQL and added before
     * formatting. With an offset of 7200000, 7200 is added, so a session starting at 23:30 UTC is
     * grouped under the next day. The raw offset ignores daylight saving time. categoryId 0 means
     * no category filter.
     */
    public Cursor retrieveOnGoingsDatesByType(String type, String stringQuery, long categoryId) {

        String categoryQuery = "";

        if (categoryId != 0) {
            categoryQuery = " INNER JOIN categoryRelation ON  categoryRelation.link=ongoing._id AND categoryRelation.mode= 'ongoing' AND categoryRelation.category_id= "
                    + categoryId + " AND categoryRelation.event_slug = ongoing.event_slug";

        }


        String queryText =
                "SELECT ongoing.startdate, "
                        + " strftime('%Y-%m-%d', datetime(ongoing.startdate + " + TimeZone.getDefault().getRawOffset() + "/1000, 'unixepoch')) AS days "

                        + " FROM ongoing"
                        + categoryQuery
                        + " WHERE ongoing.type = '" + type + "' "
                        + stringQuery
                        + " AND ongoing.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                        + " GROUP BY days "
                        + " ORDER BY ongoing.startdate ASC";


        return mSqliteDatabase.rawQuery(queryText, null);
    }

    // counts the ongoings (subevents or sessions) that have not ended yet
    public int retrieveNextOnGoingsByType(String type) {
        String queryText =
                "SELECT count(*) as count "
                        + " FROM ongoing"
                        + " WHERE enddate > " + Calendar.getInstance().getTimeInMillis() / 1000
                        + " AND type = ?"
                        + " AND event_slug = ?"
                        + " ORDER BY enddate DESC";


        Cursor cursor = mSqliteDatabase.rawQuery(queryText, new String[]{type, AppgradeApplication.getCurrentEventSlug()});

            // COUNT always returns one row, so moveToFirst cannot fail and the count column is
            // always present.
            cursor.moveToFirst();

            int count = cursor.getInt(cursor.getColumnIndex("count"));

        cursor.close();
            return count;

    }

    // counts the ongoings (subevents or sessions) that have already ended
    public int retrievePastOnGoingsByType(String type) {
        String queryText =
                "SELECT count(*) as count "
                        + " FROM ongoing"
                        + " WHERE enddate < " + Calendar.getInstance().getTimeInMillis() / 1000
                        + " AND type = ?"
                        + " AND event_slug = ?"
                        + " ORDER BY enddate DESC";


        Cursor cursor = mSqliteDatabase.rawQuery(queryText, new String[]{type, AppgradeApplication.getCurrentEventSlug()});

        cursor.moveToFirst();

        int count = cursor.getInt(cursor.getColumnIndex("count"));

        cursor.close();
        return count;

    }



    /**
     * Returns one ongoing with its place and company names and the number of its questions in
     * status 2 or 3. The LEFT JOINs keep the row when the place or company reference is 0 or has
     * no matching row.
     */
    public Cursor retrieveOnGoingById(long ongoing_id) {

        String questionCount =
                " SELECT COUNT(_id) FROM question"

                + " WHERE  question.link = ongoing._id"

                + " AND question.mode = 'ongoing'"

                + " AND (question.status= 2   "

                + " OR  question.status= 3)"

                + " AND question.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        String query =
                "SELECT ongoing.*, "
                        + "place.name AS place_name, "
                        + "place._id AS place__id, "
                        + "company.name AS company_name, "
                        + "company.photo AS company_photo"

                        + ",  ( " + questionCount + " ) as question_count "

                        + " FROM ongoing"
                        + " LEFT JOIN place"
                        + " ON  place._id=ongoing.place"
                        + " AND place.event_slug = ongoing.event_slug"

                        + " LEFT JOIN company"
                        + " ON  company._id=ongoing.company"
                        + " AND company.event_slug = ongoing.event_slug"
                        + " WHERE ongoing._id=" + ongoing_id
                        + " AND ongoing.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * tableName must have alarm, _id and event_slug columns; in this schema, ongoing and mail do.
     * isChecked is stored as 1 or 0.
     */
    public void updateAlarmByEntityId(String tableName, long entity_id, boolean isChecked) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("alarm", isChecked ? 1 : 0);

        mSqliteDatabase.update(tableName, contentValues, "_id = ? AND event_slug = ?",
                new String[]{String.valueOf(entity_id), AppgradeApplication.getCurrentEventSlug()});

    }

    /**
     * Returns the ongoings a person is linked to in the given event, earliest first.
     */
    public Cursor retrieveOnGoingsByPersonId(long person_id, String eventSlug) {
        String queryText =
                "SELECT ongoing.* "
                        + " FROM ongoing"
                        + " INNER JOIN rel_ongoing_person"
                        + " ON  rel_ongoing_person.ongoing_id = ongoing._id"
                        + " AND rel_ongoing_person.person_id = " + person_id
                        + " AND rel_ongoing_person.event_slug = ongoing.event_slug"
                        + " WHERE ongoing.event_slug = ?"

                        + " ORDER BY ongoing.startdate ASC";

        return mSqliteDatabase.rawQuery(queryText, new String[]{eventSlug});
    }

    /**
     * Convenience overload that counts for the current event.
     */
    public int countUnreadMailsWithPerson() {
        return countUnreadMailsWithPerson(AppgradeApplication.getCurrentEventSlug());
    }

    /**
     * A mail counts as unread when it is a top-level (parent 0), non-mandatory message or meeting
     * not sent by the user, and it has either no 'read' bookmark or one whose value is older than
     * mail.updated_time. Example: a read bookmark with value 100 on a mail updated at 150 makes
     * the mail unread again. The read bookmark is matched through link or temp_link.
     */
    public int countUnreadMailsWithPerson(String eventSlug) {
        String rawQuery =
                "SELECT count(*) AS recipient_count "
                        + " FROM mail"
                        + " LEFT JOIN bookmark"
                        + " ON  bookmark.type = 'read'"
                        + " AND bookmark.mode = 'mail'"
                        + " AND (bookmark.link = mail._id"
                        + " OR bookmark.temp_link = mail._id)"
                        + " AND bookmark.event_slug = mail.event_slug"
                        + " WHERE (mail.type == 'message'"
                        + " OR mail.type == 'meeting')"
                        + " AND mail.mandatory=0"
                        + " AND mail.parent=0"
                        + " AND mail.from_person!=" + User.getParticipantId(eventSlug)
                        + " AND (bookmark.value IS NULL "
                        + " OR bookmark.value < mail.updated_time) "
                        + " AND mail.event_slug = ?";

        Cursor cursor = mSqliteDatabase.rawQuery(rawQuery, new String[]{eventSlug});

        cursor.moveToFirst();

        int mailCount = cursor.getInt(cursor.getColumnIndex("recipient_count"));

        cursor.close();
        return mailCount;
    }


    /**
     * Convenience overload that counts for the current event.
     */
    public int countMeetingAppointment(long currentDate) {
        return countMeetingAppointment(currentDate, AppgradeApplication.getCurrentEventSlug());
    }

    /**
     * Counts appointments, and meetings with status 1, whose enddate is after currentDate.
     * currentDate is in milliseconds and is divided by 1000 to compare in seconds. The INNER JOIN
     * drops mails whose sender has no person row.
     */
    public int countMeetingAppointment(long currentDate, String eventSlug) {
        String rawQuery = "SELECT mail.*  "
                + " FROM mail"
                + " INNER JOIN person"
                + " ON  person._id = mail.from_person AND person.event_slug = mail.event_slug"
                + " WHERE (mail.type == 'appointment'"
                + " OR (mail.type == 'meeting'"
                + " AND mail.status == 1)) "
                + " AND mail.enddate > " + currentDate / 1000
                + " AND mail.event_slug = ?";


        Cursor cursor = mSqliteDatabase.rawQuery(rawQuery, new String[]{eventSlug});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }


    /**
     * Returns one row per top-level, non-mandatory message, match or meeting in the current event,
     * most recently updated first. recipient_count counts every recipient of the mail, the user
     * included. person_name comes from one recipient other than the user. bookmark_value is the
     * read marker's value, or NULL when there is none.
     */
    public Cursor retrieveMailsWithPerson() {

        String rawQuery =
                "SELECT mail.*, "
                            + " (SELECT COUNT(*) FROM rel_person_mail "
                            + " WHERE mail_id = mail._id"
                            + " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "') AS recipient_count, "
                            + "person.name AS person_name, "
                            + "bookmark.value AS bookmark_value"
                            + " FROM mail"

                            + " INNER JOIN rel_person_mail AS recipients"
                            + " ON  recipients.mail_id = mail._id"
                            + " AND recipients.person_id != " + User.getParticipantId()
                            + " AND recipients.event_slug = mail.event_slug"

                            + " INNER JOIN person"
                            + " ON  person._id = recipients.person_id"
                            + " AND person.event_slug = mail.event_slug"

                            + " LEFT JOIN bookmark"
                            + " ON  bookmark.type = 'read'"
                            + " AND bookmark.mode = 'mail'"
                            + " AND (bookmark.link = mail._id"
                            + " OR bookmark.temp_link = mail._id)"
                            + " AND bookmark.event_slug = mail.event_slug"

                            + " WHERE (mail.type = 'message'"
                            + " OR mail.type = 'match'"
                            + " OR mail.type = 'meeting')"
                            + " AND mail.mandatory=0"
                            + " AND mail.parent=0"
                            + " AND mail.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                            + " GROUP BY mail._id"
                            + " ORDER BY mail.updated_time DESC ";


        return mSqliteDatabase.rawQuery(rawQuery, null);

    }

    /**
     * Same query as retrieveMailsWithPerson, scoped to the app event slug and using the user's
     * participant id for that slug.
     */
    public Cursor retrieveMailsWithPersonFromAppEventSlug() {
        String rawQuery =
                "SELECT mail.*, "
                        + " (SELECT COUNT(*) FROM rel_person_mail "
                        + " WHERE mail_id = mail._id"
                        + " AND event_slug = '" + AppgradeApplication.getAppEventSlug() + "') AS recipient_count, "
                        + "person.name AS person_name, "
                        + "bookmark.value AS bookmark_value"
                        + " FROM mail"

                        + " INNER JOIN rel_person_mail AS recipients"
                        + " ON  recipients.mail_id = mail._id"
                        + " AND recipients.person_id != " + User.getParticipantId(AppgradeApplication.getAppEventSlug())
                        + " AND recipients.event_slug = mail.event_slug"

                        + " INNER JOIN person"
                        + " ON  person._id = recipients.person_id"
                        + " AND person.event_slug = mail.event_slug"

                        + " LEFT JOIN bookmark"
                        + " ON  bookmark.type = 'read'"
                        + " AND bookmark.mode = 'mail'"
                        + " AND (bookmark.link = mail._id"
                        + " OR bookmark.temp_link = mail._id)"
                        + " AND bookmark.event_slug = mail.event_slug"

                        + " WHERE (mail.type = 'message'"
                        + " OR mail.type = 'meeting'"
                        + " OR mail.type = 'match')"
                        + " AND mail.mandatory=0"
                        + " AND mail.parent=0"
                        + " AND mail.event_slug = '" + AppgradeApplication.getAppEventSlug() + "'"
                        + " GROUP BY mail._id"
                        + " ORDER BY mail.updated_time DESC ";


        return mSqliteDatabase.rawQuery(rawQuery, null);

    }

    /**
     * Removes every mail of the given event, whatever its type.
     */
    public void deleteAllMails(String eventSlug) {

        mSqliteDatabase.delete("mail", "event_slug = ?",
                new String[]{eventSlug});
    }


    /**
     * Returns appointments plus meetings with status 1 or 0 for the unified-login slug.
     * meeting_response_status is the status of the user's own reply (a meeting_response mail whose
     * parent is the meeting), or NULL when no reply exists.
     */
    public Cursor retrieveMeetingsAndAppointments() {

        String query =
                "SELECT mail.*, "
                    + " meeting_response.status AS meeting_response_status"

                    + " FROM mail"

                    + " LEFT JOIN mail AS meeting_response"
                    + " ON  meeting_response.type = 'meeting_response'"
                    + " AND meeting_response.parent=mail._id"
                    + " AND meeting_response.from_person=" + User.getParticipantId()
                    + " AND meeting_response.event_slug = mail.event_slug"

                    + " WHERE (mail.type = 'appointment'"
                    + " OR ( mail.type = 'meeting'"
                    + " AND mail.status in (1, 0)))"


                    + " AND mail.event_slug = '" + AppgradeApplication.getEventSlugWithUnifiedLogin() + "'"

                    + " GROUP BY mail._id";

        return mSqliteDatabase.rawQuery(query, null);

    }

    /**
     * Returns one mail by id under the unified-login slug, limited to the listed columns.
     */
    public Cursor retrieveMailById(long message_id) {

             return mSqliteDatabase.query("mail"
                        , new String[]{
                                    "_id",
                                    "name",
                                    "info",
                                    "type",
                                    "startdate",
                                    "enddate",
                                    "createddate",
                                    "status",
                                    "local",
                                    "alarm",
                                    "from_person",
                                    "ext_id",
                                    "mandatory",
                                    "updated_time",
                                    "event_slug"
                            }
                        , "_id = ? AND event_slug = ?"
                        , new String[]{String.valueOf(message_id), AppgradeApplication.getEventSlugWithUnifiedLogin()}
                        , null, null, null);

    }

    /**
     * Returns the person's newest reply to the meeting, ordered by createddate; the cursor is
     * empty when no reply exists.
     */
    public Cursor retrieveMeetingResponseByMeetingId(long personId, long meetingId) {
        String query =
                "SELECT * FROM mail"

                        + " WHERE parent = " + meetingId
                        + " AND type ='meeting_response'"
                        + " AND from_person = " + personId
                        + " AND event_slug ='" + AppgradeApplication.getCurrentEventSlug() + "'"
                        + " ORDER BY createddate DESC "
                        + " LIMIT 1";

        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Returns a thread: the root mail (its _id equals parentId) plus every mail whose parent is
     * parentId, oldest first. Each row carries the sender's name, type and photo. Both
     * placeholders take eventSlug.
     */
    public Cursor retrieveMailsByParentId(long parentId, String eventSlug) {

        String query =

                "SELECT mail.* ,"
                    + "person.name AS person_name, "
                    + "person.type AS person_type, "
                    + "person.photo AS person_photo"
                    + " FROM mail"

                    + " INNER JOIN person"
                    + " ON  person._id = mail.from_person"
                    + " AND person.event_slug = ?"

                    + " WHERE (mail.parent = " + parentId
                    + " OR mail._id = " + parentId + ")"
                    + " AND mail.event_slug = ?"
                    + " ORDER BY mail.createddate";


        return mSqliteDatabase.rawQuery(query, new String[]{eventSlug, eventSlug});

    }


    /**
     * Returns the names of the root mail's recipients other than the user, sorted by name.
     */
    public Cursor retrievePersonByThreadId(long parentId, String eventSlug) {

        String query =

                    "SELECT person.name"
                    + " FROM person"
                    + " INNER JOIN rel_person_mail"
                    + " ON  rel_person_mail.mail_id = " + parentId + " AND rel_person_mail.event_slug = ?"
                    + " WHERE person._id = rel_person_mail.person_id"
                    + " AND person._id != " + User.getParticipantId(eventSlug)
                    + " AND person.event_slug = ?"
                    + " ORDER BY person.name";


        return mSqliteDatabase.rawQuery(query, new String[]{eventSlug, eventSlug});

    }

    /**
     * Returns the ids of every person linked to the root mail, the user included.
     */
    public Cursor retrievePersonIdByThreadId(long parentId, String eventSlug) {

        String query =
                    "SELECT person_id"
                            + " FROM rel_person_mail"
                            + " WHERE mail_id = " + parentId
                            + " AND event_slug = ?";

        return mSqliteDatabase.rawQuery(query, new String[]{eventSlug});
    }


    /**
     * Returns the persons linked to one ongoing, sorted by name, with company_name also exposed as
     * additional_info.
     */
    public Cursor retrievePersonByOnGoingId(long ongoing_id) {
        String queryText =
                "SELECT person.*, person.company_name as additional_info"
                        + " FROM person"
                        + " INNER JOIN rel_ongoing_person"
                        + " ON  rel_ongoing_person.person_id = _id"
                        + " AND rel_ongoing_person.ongoing_id = " + ongoing_id
                        + " AND rel_ongoing_person.event_slug=person.event_slug"
                        + " WHERE person.event_slug='" + AppgradeApplication.getCurrentEventSlug() + "'"
                        + " ORDER BY person.name ASC";
        return mSqliteDatabase.rawQuery(queryText, null);
    }

    /**
     * Convenience overload that looks up the person in the current event.
     */
    public Cursor retrievePersonById(long person_id) {
        return retrievePersonById(person_id, AppgradeApplication.getCurrentEventSlug());
    }
    public Cursor retrievePersonById(long person_id, String event_slug) {

        String queryText = "SELECT * "
                            + " FROM person"
                            + " WHERE _id = " + person_id
                            + " AND event_slug = ?";
        return mSqliteDatabase.rawQuery(queryText, new String[]{event_slug});

    }

    /**
     * Looks up the id of the person with this apid in the app event, not the current one.
     */
    public Cursor retrieveIdFromParentByApid(String apid) {

        String queryText = "SELECT _id"
                            + " FROM person"
                            + " WHERE apid = ?"
                            + " AND event_slug = ?";
        return mSqliteDatabase.rawQuery(queryText, new String[]{apid, AppgradeApplication.getAppEventSlug()});

    }

    /**
     * Looks up one subevent stored under the current event slug.
     */
    public Cursor retrieveSubeventById(long subevent_id) {

        String queryText = "SELECT subevent.* "
                + " FROM subevent"
                + " WHERE subevent._id = " + subevent_id
                + " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        return mSqliteDatabase.rawQuery(queryText, null);

    }

    /**
     * Looks up the subevent under the parent event's slug, read from the current event's
     * event_parent resource.
     */
    public Cursor retrieveSubeventByIdUsingParentSlug(long subevent_id) {

        String parentSlug = ResourceManager.getString("event_parent", AppgradeApplication.getCurrentEventSlug());

        String queryText = "SELECT subevent.* "
                + " FROM subevent"
                + " WHERE subevent._id = " + subevent_id
                + " AND event_slug = ?";
        return mSqliteDatabase.rawQuery(queryText, new String[]{parentSlug});

    }
    /**
     * Matches on the subevent's own slug across all events, since event_slug is not filtered.
     */
    public Cursor retrieveSubeventBySlug(String event_slug) {

        String queryText = "SELECT * FROM subevent"
                            + " WHERE slug = ?";
        return mSqliteDatabase.rawQuery(queryText, new String[]{event_slug});

    }

    /**
     * Returns every subevent row of every event.
     */
    public Cursor retrieveAllSubevents() {

        String queryText = "SELECT * FROM subevent";
        return mSqliteDatabase.rawQuery(queryText, null);

    }



    /**
     * Deletes the note row, then its relations, then its 'note' attachments. All three use the
     * current event slug, so a note stored under another event is left untouched.
     */
    public void deleteNote(Note note) {
        mSqliteDatabase.delete("note", "_id = ? AND event_slug = ?",
                new String[]{String.valueOf(note.getId()), AppgradeApplication.getCurrentEventSlug()});

        deleteNoteRelations(note.getId());

        deleteAttachment("note", String.valueOf(note.getId()));
    }

    private void deleteAttachment(String mode, String link) {

        mSqliteDatabase.delete("attachment", "mode = ? AND link = ? AND event_slug = ?",
                new String[]{mode, link, AppgradeApplication.getCurrentEventSlug()});

    }

    private void deleteNoteRelations(long noteId) {
        mSqliteDatabase.delete("note_relation", "note_id = ? AND event_slug = ?",
                new String[]{String.valueOf(noteId), AppgradeApplication.getCurrentEventSlug()});
    }

    /**
     * Updates the note's own columns, then replaces its attachments and relations wholesale. Both
     * helpers delete the existing rows before inserting the new set, so an empty photo list or
     * empty association map clears them.
     */
    public void updateNote(Note note) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("name", note.getName());
        contentValues.put("info", note.getInfo());
        contentValues.put("ralf_id", note.getRalfId());
        contentValues.put("sync", note.isSynced());
        contentValues.put("active", note.getActive());

        mSqliteDatabase.update("note", contentValues, "_id = ? AND event_slug = ?",
                new String[]{String.valueOf(note.getId()), AppgradeApplication.getCurrentEventSlug()});

        createAttachments("note", note.getId(), note.getPhotoArrayList());

        createNoteRelations(note);
    }


    /**
     * Each (mode, link) pair in the association map becomes one row. For example, {company: [4,
     * 9]} writes two rows with mode company and links 4 and 9. Existing rows are removed first, so
     * calling this twice does not duplicate them.
     */
    private void createNoteRelations(Note note) {
        deleteNoteRelations(note.getId());
        for (String mode : note.getAssocHashMap().keySet()) {
            for (Long link : note.getAssocHashMap().get(mode)) {
                ContentValues contentValues = new ContentValues();

                contentValues.put("event_slug", AppgradeApplication.getCurrentEventSlug());
                contentValues.put("mode", mode);
                contentValues.put("link", link);
                contentValues.put("note_id", note.getId());

                mSqliteDatabase.insert("note_relation", null, contentValues);
            }
        }
    }

    /**
     * The new _id is written back into the note before attachments and relations are created,
     * because both use note.getId() as their link. When the insert fails, insert returns -1 and
     * that value is what they receive.
     */
    public long createNote(Note note) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("event_slug", AppgradeApplication.getCurrentEventSlug());
        contentValues.put("name", note.getName());
        contentValues.put("info", note.getInfo());
        contentValues.put("sync", note.isSynced());
        contentValues.put("active", note.getActive());
        contentValues.put("pub_date", note.getPubDate());

        long noteId = mSqliteDatabase.insert("note", null, contentValues);

        note.setId(noteId);

        createAttachments("note", note.getId(), note.getPhotoArrayList());

        createNoteRelations(note);

        return noteId;

    }



    /**
     * Returns active notes of the current event, newest first by pub_date.
     */
    public Cursor retrieveAllNotes() {
        return mSqliteDatabase.query("note"
                , null
                , "active = 1 AND event_slug = ?"
                , new String[]{AppgradeApplication.getCurrentEventSlug()}
                , null, null, "pub_date DESC");
    }


    public Cursor retrieveNoteById(long id) {
        String queryText = "SELECT * FROM note"
                + " WHERE _id = ?"
                + " AND event_slug = ?";

        return mSqliteDatabase.rawQuery(queryText, new String[]{String.valueOf(id), AppgradeApplication.getCurrentEventSlug()});
    }


    /**
     * Returns one row per mode with the number of links of that mode. A note linked to two
     * companies and one person gives (company, 2) and (person, 1).
     */
    public Cursor retrieveNoteAssocCount(long id) {

        String queryText = "SELECT mode, COUNT(*) as count FROM note_relation"
                + " WHERE note_id = ?"
                + " AND event_slug = ?"
                + " GROUP BY mode";

        return mSqliteDatabase.rawQuery(queryText, new String[]{String.valueOf(id), AppgradeApplication.getCurrentEventSlug()});

    }


    /**
     * Returns every (mode, link) pair of the note, unordered.
     */
    public Cursor retrieveNoteAssoc(long id) {

        String queryText =
                "SELECT mode, link"
                + " FROM note_relation"
                + " WHERE note_id= ?"
                + " AND event_slug = ?";

        return mSqliteDatabase.rawQuery(queryText, new String[]{String.valueOf(id), AppgradeApplication.getCurrentEventSlug()});
    }

    /**
     * Returns the id and source of every attachment of the entity in the current event.
     */
    public Cursor retrieveAttachByEntityId(String entity, long id) {

        String queryText = "SELECT _id, source FROM attachment"
                + " WHERE link = ?"
                + " AND mode = ?"
                + " AND event_slug = ?";

        return mSqliteDatabase.rawQuery(queryText, new String[]{String.valueOf(id), entity, AppgradeApplication.getCurrentEventSlug()});
    }

    /**
     * Replaces the entity's attachments: it removes every existing one, then inserts each source
     * with sync 0.
     */
    private void createAttachments(String mode, long link, List<String> attachments) {
        deleteAttachment(mode, String.valueOf(link));
        for (String source : attachments) {
            createAttachment(mode, link, source);
        }
    }

    /**
     * Public variant that stores the given sync flag on each inserted attachment instead of 0.
     */
    public void createAttachments(String mode, long link, List<String> attachments, boolean synced) {
        deleteAttachment(mode, String.valueOf(link));
        for (String source : attachments) {
            createAttachment(mode, link, source, synced);
        }
    }

    /**
     * Each attachment is stored under the current event slug; the sync flag becomes 1 or 0.
     */
    private void createAttachment(String mode, long link, String source, boolean synced) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("event_slug", AppgradeApplication.getCurrentEventSlug());
        contentValues.put("source", source);
        contentValues.put("link", link);
        contentValues.put("mode", mode);
        contentValues.put("sync", synced);

        mSqliteDatabase.insert("attachment", null, contentValues);
    }

    private void createAttachment(String mode, long link, String source) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("event_slug", AppgradeApplication.getCurrentEventSlug());
        contentValues.put("source", source);
        contentValues.put("link", link);
        contentValues.put("mode", mode);
        contentValues.put("sync", 0);

        mSqliteDatabase.insert("attachment", null, contentValues);
    }

    /**
     * Returns the notes linked to one entity, identified by its mode and id, in the current event.
     */
    public Cursor retrieveNoteByEntityId(String mode, long assocId) {


        String query =
                "SELECT note.*  "

                        + " FROM note"
                        + " INNER JOIN note_relation"
                        + " ON  note_relation.note_id=note._id"
                        + " AND note_relation.mode = ?"
                        + " AND note_relation.link = " + assocId
                        + " AND note_relation.event_slug = note.event_slug"
                        + " WHERE note.event_slug = ?";

        return mSqliteDatabase.rawQuery(query, new String[]{mode, AppgradeApplication.getCurrentEventSlug()});

    }

    /**
     * Inserts the lead, stores the new id in the lead object, then adds its photo as a 'lead'
     * attachment when one is set.
     */
    public long createLead(Lead lead) {
        ContentValues contentValues = createContentValuesForLead(lead);

        long leadId = mSqliteDatabase.insert("lead", null, contentValues);

        lead.setId(leadId);

        if (!TextUtils.isEmpty(lead.getPhoto()))
            createAttachment("lead", lead.getId(), lead.getPhoto());

        return leadId;

    }

    /**
     * Rewrites the lead and replaces its photo attachment. The old attachment is always deleted; a
     * new one is added only when the photo is non-empty.
     */
    public void updateLead(Lead lead) {
        ContentValues contentValues = createContentValuesForLead(lead);

        mSqliteDatabase.update("lead", contentValues, "_id = ? AND event_slug = ?",
                new String[]{String.valueOf(lead.getId()), AppgradeApplication.getCurrentEventSlug()});

        deleteAttachment("lead", String.valueOf(lead.getId()));
        if (!TextUtils.isEmpty(lead.getPhoto()))
            createAttachment("lead", lead.getId(), lead.getPhoto());
    }

    /**
     * Builds the column values shared by insert and update. search_ascii is the name, company, job
     * title and info joined by single spaces and passed through StringNormalizer. Missing parts
     * become empty strings but keep their spaces: name A, no company, job title B and no info give
     * "A  B " before normalizing.
     */
    ContentValues createContentValuesForLead(Lead lead) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("ralf_id", lead.getRalfId());
        contentValues.put("event_slug", AppgradeApplication.getCurrentEventSlug());
        contentValues.put("sync", lead.isSynced());
        contentValues.put("active", lead.getActive());
        contentValues.put("credential_id", lead.getCredentialId());
        contentValues.put("scanned_info", lead.getScannedInfo());
        contentValues.put("job_title", lead.getJobTitle());
        contentValues.put("company_name", lead.getCompanyName());
        contentValues.put("type", lead.getType());
        contentValues.put("name", lead.getName());
        contentValues.put("info", lead.getInfo());
        contentValues.put("person_id", lead.getPersonId());
        contentValues.put("from_person", lead.getFromPerson());
        contentValues.put("team", lead.getTeam());
        contentValues.put("phone", lead.getPhone());
        contentValues.put("email", lead.getEmail());
        contentValues.put("pub_date", lead.getPubDate());
        contentValues.put("credential_type", lead.getCredentialType());

        String search = "";
        search += !TextUtils.isEmpty(lead.getName()) ? lead.getName() : "";
        search += " " + (!TextUtils.isEmpty(lead.getCompanyName()) ? lead.getCompanyName() : "");
        search += " " + (!TextUtils.isEmpty(lead.getJobTitle()) ? lead.getJobTitle() : "");
        search += " " + (!TextUtils.isEmpty(lead.getInfo()) ? lead.getInfo() : "");

        contentValues.put("search_ascii", StringNormalizer.normalize(search));
        return contentValues;
    }

    /**
     * Deletes the lead and its attachments, both matched in the current event.
     */
    public void deleteLead(Lead lead) {
        mSqliteDatabase.delete("lead", "_id = ? AND event_slug = ?", new String[]{String.valueOf(lead.getId()), AppgradeApplication.getCurrentEventSlug()});
        deleteAttachment("lead", String.valueOf(lead.getId()));
    }


    /**
     * Looks up one webview entry by id in the current event.
     */
    public Cursor retrieveWebviewById(long id) {
        return mSqliteDatabase.query("webview", new String[]{"_id", "name", "info", "sort", "type", "mode"}, "_id = ? AND event_slug = ?", new String[]{String.valueOf(id), AppgradeApplication.getCurrentEventSlug()}, null, null, null);
    }

    /**
     * A null search becomes %%, which matches every row whose search_ascii is not NULL. Results
     * are ordered by sort.
     */
    public Cursor retrieveWebviewByType(String type, String search) {
        String selection = "search_ascii LIKE ? AND type = ? AND event_slug = ?";
        String[] selectionArgs = {"%" + (search == null ? "" : search) + "%", type, AppgradeApplication.getCurrentEventSlug()};
        return mSqliteDatabase.query("webview", new String[]{"_id", "name", "info", "icon", "sort", "type", "search_ascii", "mode"}, selection, selectionArgs, null, null, "sort");
    }



    /**
     * Feed of entries, 20 per page, pinned entries first and then the newest published, with like
     * and comment counts and the user's own like. types is pasted into IN (...), so it must be a
     * list of quoted literals such as 'news','person_post'. The person columns, join and filter
     * are added only when that text contains person_post.
     */
    public Cursor retrieveEntries(String types, long page) {

        String selectPerson = "";
        String joinPerson = "";
        String wherePerson = "";

        if (types.contains("person_post")) {
            selectPerson =
                    ", person._id AS person_id"
                            + ", person.name AS person_name"
                            + ", person.photo AS person_photo ";

            joinPerson =
                    " LEFT JOIN person"
                            + " ON  person._id=entry.from_person"
                            + " AND person.event_slug = entry.event_slug";



            // Drops person posts whose author has no person row and keeps every other type.
            wherePerson = " AND ((entry.type = 'person_post' AND person._id IS NOT NULL)"
                    + " OR entry.type != 'person_post')";
        }
        String whereEventSlug =
            " AND entry.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        // When push entries are requested and unified login is enabled for the app event, the slug
        // filter is removed so entries from all events appear. GROUP BY therefore includes
        // event_slug, because _id is unique only within one event.
        if (types.contains("push") && ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug())) {
            whereEventSlug = "";
        }

        String rawQuery = "SELECT entry.*"

                + ", like_count.count AS like_count, comment_count.count AS comment_count"

                + ", bookmark.active AS bookmark_like_active, bookmark._id AS bookmark_like_id, bookmark.ralf_id AS bookmark_like_ralf_id "

                + selectPerson

                + " FROM entry"

                + joinPerson

                + " LEFT JOIN bookmark_count AS like_count "
                + " ON  like_count.link = entry._id"
                + " AND like_count.mode = 'entry'"
                + " AND like_count.type = 'like'"
                + " AND like_count.event_slug = entry.event_slug"

                + " LEFT JOIN bookmark_count AS comment_count "
                + " ON  comment_count.link = entry._id"
                + " AND comment_count.mode = 'entry'"
                + " AND comment_count.type = 'comment'"
                + " AND comment_count.event_slug = entry.event_slug"

                + " LEFT JOIN bookmark"
                + " ON  bookmark.link = entry._id"
                + " AND bookmark.mode = 'entry'"
                + " AND bookmark.type = 'like'"
                + " AND bookmark.active = 1"
                + " AND bookmark.from_person = " + User.getParticipantId()
                + " AND bookmark.event_slug = entry.event_slug"

                + " WHERE entry.type IN (" + types + ")"
                + " AND entry.pub_date < " + Calendar.getInstance().getTimeInMillis() / 1000
                + whereEventSlug
                + wherePerson
                + " GROUP BY entry._id, entry.event_slug"

                + " ORDER BY entry.pin_date DESC, entry.pub_date DESC"
                + " LIMIT 20 OFFSET " + 20L * page;

        return mSqliteDatabase.rawQuery(rawQuery, null);


    }

    /**
     * Returns the hyperlinks attached to one entity row in the current event.
     */
    public Cursor retrieveHyperlinksByEntityId(String entity, long id) {
        return mSqliteDatabase.query("hyperlink", new String[]{"_id", "icon", "name", "url"},
                "mode =? AND link =? AND event_slug = ?",
                new String[]{entity, String.valueOf(id), AppgradeApplication.getCurrentEventSlug()}, null, null, null);
    }



    /**
     * Static, but it still needs getInstance to have opened the database. It only updates an
     * existing (type, event_slug) row; when none exists, nothing is inserted and
     * retrieveLastUpdateForType keeps returning 0.
     */
    public static void updateLastUpdateForTable(String tableName, long lastUpdate, String eventSlug) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("lastUpdate", lastUpdate);

        mSqliteDatabase.update("updateTable", contentValues, "type = ? AND event_slug = ?",
                new String[]{tableName, eventSlug});
    }

    /**
     * Assigns bookmarks in the current event that have from_person 0 to the current participant.
     * removeUserIdFromBookmarks does the reverse.
     */
    public void updateUserIdFromBookmarks() {

        ContentValues contentValues = new ContentValues();

        contentValues.put("from_person", User.getParticipantId());

        mSqliteDatabase.update("bookmark", contentValues, "from_person =? AND event_slug =?",
                new String[]{"0", AppgradeApplication.getCurrentEventSlug()});

    }

    /**
     * Resets the participant's bookmarks in the event back to from_person 0, the value
     * updateUserIdFromBookmarks later reassigns.
     */
    public void removeUserIdFromBookmarks(String eventSlug) {

        ContentValues contentValues = new ContentValues();

        contentValues.put("from_person", "0");

        mSqliteDatabase.update("bookmark", contentValues, "from_person =? AND event_slug =?",
                new String[]{String.valueOf(User.getParticipantId(eventSlug)), eventSlug});

    }

    /**
     * Deletes every recommendation bookmark in the event, whatever its from_person.
     */
    public void removeUserRecommendations(String eventSlug) {

        mSqliteDatabase.delete("bookmark", "type=?  AND event_slug =?", new String[]{"recommendation", eventSlug});

    }

    /**
     * Deletes every poll_answer bookmark in the event.
     */
    public void removeUserPollAnswers(String eventSlug) {

        mSqliteDatabase.delete("bookmark", "type=?  AND event_slug =?", new String[]{"poll_answer", eventSlug});

    }

    /**
     * Deletes every rating bookmark in the event, including lead ratings.
     */
    public void removeUserRatings(String eventSlug) {

        mSqliteDatabase.delete("bookmark", "type=?  AND event_slug =?", new String[]{"rating", eventSlug});

    }


    /**
     * Returns the mode and link of the lowest-sort menu of the type.
     */
    public Cursor retrieveFirstMenu(String type) {

        return mSqliteDatabase.rawQuery("SELECT mode,link FROM menu WHERE type = ? AND event_slug = ?  ORDER BY sort LIMIT 1 ", new String[]{type, AppgradeApplication.getCurrentEventSlug()});

    }

    /**
     * Returns true when the event has at least one menu row.
     */
    public boolean hasMenuByEventSlug(String eventSlug) {

        String query = "SELECT * FROM menu WHERE menu.event_slug = ?";

        Cursor cursor = mSqliteDatabase.rawQuery(query, new String[]{eventSlug});
        int size = cursor.getCount();
        cursor.close();
        return size > 0;
    }


    /**
     * Returns the menus of the current event whose link matches exactly.
     */
    public Cursor retrieveMenuByLink(String link) {

        return mSqliteDatabase.rawQuery("SELECT * FROM menu WHERE link=? AND event_slug =?", new String[]{link, AppgradeApplication.getCurrentEventSlug()});

    }


    /**
     * App-level resources are meta rows with mode app and link 0. Returns an empty string when the
     * name is not found.
     */
    public String retrieveResource(String name, String eventSlug) {
        String rawQuery = "SELECT * FROM meta WHERE mode = ?  AND link =?  AND name =?  AND event_slug =?";
        String info = "";

        Cursor cursor = mSqliteDatabase.rawQuery(rawQuery, new String[]{"app", "0", name, eventSlug});
        if (cursor.moveToFirst()) {
            info = cursor.getString(cursor.getColumnIndex("info"));
        }
        cursor.close();
        return info;
    }

    /**
     * Returns the ongoings whose company column equals the id, sorted by name.
     */
    public Cursor retrieveOnGoingsByCompanyId(long companyId) {
        String queryText =
                    "SELECT * FROM ongoing"
                    + " WHERE company = ? AND event_slug = ?"
                    + " ORDER BY name ASC";
        return mSqliteDatabase.rawQuery(queryText, new String[]{String.valueOf(companyId), AppgradeApplication.getCurrentEventSlug()});
    }

    /**
     * Returns a company's products, each with a thumbnail source. GROUP BY keeps one row per
     * product when several thumbnails exist.
     */
    public Cursor retrieveProductsByCompanyId(long companyId) {


        String queryText =
                        "SELECT product.*, attachment.source AS attachment_source"

                        + " FROM product"

                        + " LEFT JOIN attachment"
                        + " ON  attachment.link = product._id"
                        + " AND attachment.type = 'thumbnail'"
                        + " AND attachment.mode = 'product'"
                        + " AND attachment.event_slug = product.event_slug"

                        + " WHERE company = " + companyId
                        + " AND product.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                        + " GROUP BY product._id"
                        + " ORDER BY product.name COLLATE LOCALIZED ASC";


        return mSqliteDatabase.rawQuery(queryText, null);
    }

    /**
     * Joins the ids into a comma list for IN (...): [3, 7] becomes "3,7," and the trailing comma
     * is then cut. At least one id is required, because an empty array makes substring(0, -1)
     * throw.
     */
    public Cursor retrieveAllPersonsById(long[] personIds) {

        String ids = "";
        for (long personId : personIds) {
            ids += personId + ",";
        }
        ids = ids.substring(0, ids.length() - 1);
        String query = "SELECT * FROM person WHERE _id IN (" + ids + ")"
                + " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Returns named participants who are available for meetings, excluding the user, sorted by
     * name. The LIKE clause and its bind argument are added together, and only when search is
     * non-empty.
     */
    public Cursor retrieveAllParticipants(String search) {

        String searchClause = TextUtils.isEmpty(search) ? "" : " AND person.search_ascii LIKE ? ";

        String personTable = "person";

        String query =
                    "SELECT person.*"
                         + " FROM person"
                         + " WHERE " + personTable + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                         + " AND " + personTable + ".type = 'participant'"
                         + " AND " + personTable + "._id != " + User.getParticipantId()
                         + searchClause
                         + " AND " + personTable + ".is_available_for_meeting = 1 "
                         + " AND " + personTable + ".name IS NOT NULL AND " + personTable + ".name != ''"
                         + " ORDER BY " + personTable + ".name COLLATE LOCALIZED ASC";

        return mSqliteDatabase.rawQuery(query, TextUtils.isEmpty(search) ? null : new String[]{"%" + search + "%"});
    }



    /**
     * Builds three nested subqueries: the user's apid in the current event; the event slugs, other
     * than the app slug, where a person with that apid exists; and the non-empty apids of all
     * persons in those events. The result lists app-event participants whose apid is in that last
     * set, excluding the user and anyone not available for meetings. With no GROUP BY, each
     * categoryRelation row of a person yields its own row.
     */
    public Cursor retrieveAllParticipantsByApid(String search) {

        String queryApid
            = "(SELECT apid"
            + " FROM person"
            + " WHERE _id = " + User.getParticipantId()
            + " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "')";


        String querySubeventsAccessed =
                "(SELECT DISTINCT event_slug"
                        + " FROM person p3"
                        + " WHERE p3.apid = " + queryApid
                        + " AND p3.event_slug != '" + AppgradeApplication.getAppEventSlug() + "')";

        String queryParticipant =
                "(SELECT DISTINCT  p2.apid"
                        + " FROM person p2"
                        + " WHERE  p2.event_slug != '" + AppgradeApplication.getAppEventSlug() + "'"
                        + " AND  p2.event_slug IN " + querySubeventsAccessed
                        + " AND  p2.apid != '')";



        String searchClause = TextUtils.isEmpty(search) ? "" : " AND p1.search_ascii LIKE ? ";

        String categoryRelationTableName = "categoryRelation";
        String categoryTableName = "category";

        String categoryRelationTable
                = " LEFT JOIN categoryRelation AS " + categoryRelationTableName
                + " ON  " + categoryRelationTableName + ".mode = 'person'"
                + " AND " + categoryRelationTableName + ".link = p1._id"
                + " AND " + categoryRelationTableName + ".event_slug = p1.event_slug"

                + " LEFT JOIN category AS " + categoryTableName
                + " ON  " + categoryTableName + "._id = " + categoryRelationTableName + ".category_id"
                + " AND " + categoryTableName + ".color NOT NULL  AND " + categoryTableName + ".color!= '' "
                + " AND " + categoryTableName + ".event_slug = p1.event_slug";



        String query = "SELECT p1.*, "
                + categoryTableName + ".name AS category_name, "
                + categoryTableName + ".color AS category_color"
                + " FROM person p1"
                + categoryRelationTable
                + " WHERE  p1.event_slug = '" + AppgradeApplication.getAppEventSlug() + "'"
                + " AND  p1.type = 'participant'"
                + " AND  p1._id != " + User.getParticipantId(AppgradeApplication.getAppEventSlug())
                + searchClause
                + " AND  p1.is_available_for_meeting = 1 "
                + " AND  p1.name IS NOT NULL AND  p1.name != ''"
                + " AND  p1.apid IN " + queryParticipant
                + " ORDER BY  p1.name COLLATE LOCALIZED ASC";

        return mSqliteDatabase.rawQuery(query, TextUtils.isEmpty(search) ? null : new String[]{"%" + search + "%"});
    }


    /**
     * Returns the persons whose company column equals the id, sorted by name.
     */
    public Cursor retrievePersonsByCompanyId(long companyId) {
        String queryText =
                    "SELECT * FROM person WHERE "
                    + "company = ? AND event_slug = ?"
                    + " ORDER BY name ASC";
        return mSqliteDatabase.rawQuery(queryText, new String[]{String.valueOf(companyId), AppgradeApplication.getCurrentEventSlug()});
    }




    /**
     * Returns the info of the entity_meta row for (entity, id, key) in the current event, or an
     * empty string when none exists.
     */
    public String retrieveMeta(String entity, long entityId, String metaKey) {

        String info = "";
        String rawQuery = "SELECT * FROM meta WHERE mode = ?  AND link =?  AND name =?  AND type =?  AND event_slug =?";


        Cursor cursor = mSqliteDatabase.rawQuery(rawQuery, new String[]{entity, String.valueOf(entityId), metaKey, "entity_meta", AppgradeApplication.getCurrentEventSlug()});
        if (cursor.moveToFirst()) {
            info = cursor.getString(cursor.getColumnIndex("info"));
        }
        cursor.close();
        return info;
    }


    /**
     * entityName must name a table with _id, name, type and event_slug columns.
     */
    public Cursor retrieveByTableAndId(String entityName, long entityId) {

        String query =
                "SELECT _id,name, type"

                        + " FROM "

                        + entityName
                        + " WHERE _id = " + entityId
                        + " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' ";

        return mSqliteDatabase.rawQuery(query, null);

    }


    /**
     * Removes every hyperlink of one entity row under the given slug.
     */
    public void deleteHyperlink(String entity, long id, String eventSlug) {

        mSqliteDatabase.delete("hyperlink", "mode = ? AND "
                + "link =? AND "
                + "event_slug =?", new String[]{entity, String.valueOf(id), eventSlug});

    }

    /**
     * Returns all recommendation bookmarks of the event, in a new random order on each call.
     */
    public Cursor retrieveRandomRecommendations() {

        String query =
                "SELECT * FROM bookmark"
                        + " WHERE type = 'recommendation'"
                        + " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' ORDER BY random()";

        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Returns one row of tableName with an attachment source. attachment.mode is matched against
     * the table name, and the row repeats once for each attachment it has.
     */
    public Cursor retrieveEntityById(String tableName, long id) {

        String query =

                "SELECT "
                        + tableName + ".*"
                        + ", attachment.source AS attachment_source"

                        + " FROM " + tableName

                        + " LEFT JOIN attachment"
                        + " ON  attachment.link = " + tableName + "._id"
                        + " AND attachment.mode = '" + tableName + "'"
                        + " AND attachment.event_slug = " + tableName + ".event_slug"

                        + " WHERE "
                        + tableName + "._id=" + id
                        + " AND " + tableName + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' ";

        return mSqliteDatabase.rawQuery(query, null);
    }



    /**
     * Counts every recommendation bookmark in the current event. COUNT guarantees a row to read.
     */
    public int getRecommendationCount() {

        String query = "SELECT count(*)"
                + " FROM bookmark"
                + " WHERE type='recommendation'"
                + " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' ";




        Cursor cursor = mSqliteDatabase.rawQuery(query, null);

        cursor.moveToFirst();

        int size = cursor.getInt(0);
        cursor.close();
        return size;

    }

    /**
     * Returns the team of the user's person row in the event, or 0 when that row does not exist.
     */
    public long getUserTeam(String eventSlug) {
        String query = "SELECT team"
                + " FROM person"
                + " WHERE _id= " + User.getParticipantId(eventSlug)
                + " AND event_slug = ?";

        Cursor cursor = mSqliteDatabase.rawQuery(query, new String[]{eventSlug});
        long teamId = 0;
        if (cursor.moveToFirst()) {
            teamId = cursor.getLong(cursor.getColumnIndex("team"));
        }
        cursor.close();
        return teamId;
    }


    /**
     * Returns each event slug that has at least one menu row.
     */
    public Cursor retrieveEventsAccessed() {
        String query = "SELECT DISTINCT(event_slug)"
                + " FROM menu";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Clears the agenda of every person in every event, not only the current one.
     */
    public void removeAllParticipantsAgenda() {
        String query = "DELETE FROM participant_agenda";
        mSqliteDatabase.execSQL(query);
    }

    /**
     * Returns the persons linked to the mail, sorted by name and limited to the unified-login
     * slug. Each carries, as additional_info, the value of a 'confirmation' bookmark on that mail,
     * or NULL when there is none.
     */
    public Cursor retrievePersonByMailId(long mailId) {


        String query = "SELECT person.*, bookmark.value AS additional_info"
                        + " FROM person"
                        + " INNER JOIN rel_person_mail"
                        + " ON  rel_person_mail.person_id = person._id"
                        + " AND rel_person_mail.mail_id = " + mailId
                        + " AND rel_person_mail.event_slug = person.event_slug"
                        + " LEFT JOIN bookmark"
                        + " ON  bookmark.mode= 'mail'"
                        + " AND bookmark.link= '" + mailId + "'"
                        + " AND bookmark.type= 'confirmation'"
                        + " AND bookmark.event_slug= person.event_slug"
                        + " WHERE person.event_slug = '" + AppgradeApplication.getEventSlugWithUnifiedLogin() + "'"
                        + " ORDER BY person.name";

        return mSqliteDatabase.rawQuery(query, null);
    }


    /**
     * Returns the name and color of each category linked to the person. Only the category side is
     * limited to the current event.
     */
    public Cursor retrievePersonCategories(long personId) {
        String categoryRelationTableName = "categoryRelation2";
        String categoryTableName = "category";

        String query =
                "SELECT "
                        + categoryTableName + ".name,"
                        + categoryTableName + ".color"
                        + " FROM category AS " + categoryTableName
                        + " INNER JOIN categoryRelation AS " + categoryRelationTableName
                        + " ON " + categoryTableName + "._id = " + categoryRelationTableName + ".category_id"
                        + " WHERE " + categoryRelationTableName + ".mode = 'person'"
                        + " AND " + categoryRelationTableName + ".link = " + personId
                        + " AND " + categoryTableName + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        return mSqliteDatabase.rawQuery(query, null);
    }

}
