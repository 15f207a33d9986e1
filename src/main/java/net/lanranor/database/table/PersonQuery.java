/*
 * Upserts person records from a request payload into the person table for one event. insert first
 * runs the category-relation handling and then writes the person row. The person row takes its
 * photo from the attachment, reads company name and headline from meta, copies one matchmaking
 * flag into the meta table, and stores a normalized search string. Delete extends the superclass
 * delete by also clearing the person's rel_ongoing_person rows.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawPerson;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.util.StringNormalizer;

public class PersonQuery extends EntityUpdater<RawPerson> {

    private SQLiteStatement sqLiteStatement = AppgradeDatabase.mSqliteDatabase.compileStatement(
            "INSERT OR REPLACE INTO person(_id,event_slug,ext_id,name,info,premium,type,company,mail," +
                    "phone,job_title,attending_start_time,attending_end_time,is_available_for_meeting," +
                    "search_ascii,photo,company_name,headline,team,credential_id,apid) VALUES " +
                    "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
    /**
     * Same meta row layout as in EntryQuery, with mode set to person.
     */
    SQLiteStatement sqLiteMetaStatement = AppgradeDatabase.mSqliteDatabase.compileStatement(
            "INSERT OR REPLACE INTO meta(event_slug,type,name,info,mode,link) VALUES (?,?,?,?,?,?)");

    public PersonQuery(RequestJson<RawPerson> rawPersonRequestJson, String eventSlug) {
        mTableName = "person";
        mData = rawPersonRequestJson.content;
        mEventSlug = eventSlug;
    }

    @Override
    protected void insert(RawPerson person) {
        // Category relations are handled before the person row is written.
        insertOrUpdateRelations(person);
        insertOrUpdatePerson(person);
    }

    private void insertOrUpdatePerson(RawPerson person) {
        // The photo is the first thumbnail if there is one, otherwise the first image, otherwise
        // an empty string.
        String photo = "";
        if (person.getAttachment() != null) {
            if (person.getAttachment().getThumbnail() != null && !person.getAttachment().getThumbnail().isEmpty())
                photo = person.getAttachment().getThumbnail().get(0);
            else if (person.getAttachment().getImage() != null && !person.getAttachment().getImage().isEmpty())
                photo = person.getAttachment().getImage().get(0);

            // Attachment relations are handled only when the person has an attachment object.
            manageAttachmentRelations(person);
        }
        // company_name and headline default to empty strings when meta is null or lacks the key.
        String company_name = "";
        if (person.getMeta() != null && person.getMeta().containsKey("company_name"))
            company_name = person.getMeta().get("company_name");
        String headline = "";
        if (person.getMeta() != null && person.getMeta().containsKey("headline"))
            headline = person.getMeta().get("headline");
        // Only this one meta key is copied to the meta table. When the key is absent, no meta row
        // is written or removed.
        if (person.getMeta() != null && person.getMeta().containsKey("participant_matchmaking_enable")) {
            sqLiteMetaStatement.clearBindings();
            sqLiteMetaStatement.bindString(1, mEventSlug);
            sqLiteMetaStatement.bindString(2, "entity_meta");
            sqLiteMetaStatement.bindString(3, "participant_matchmaking_enable");
            sqLiteMetaStatement.bindString(4, person.getMeta().get("participant_matchmaking_enable"));
            sqLiteMetaStatement.bindString(5, "person");
            sqLiteMetaStatement.bindLong(6, person.getId());
            sqLiteMetaStatement.execute();
        }

        sqLiteStatement.clearBindings();
        sqLiteStatement.bindLong(1, person.getId());
        sqLiteStatement.bindString(2, mEventSlug);
        sqLiteStatement.bindString(3, person.getExtId() != null ? person.getExtId() : "");
        sqLiteStatement.bindString(4, person.getName() != null ? person.getName() : "");
        sqLiteStatement.bindString(5, person.getInfo() != null ? person.getInfo() : "");
        sqLiteStatement.bindLong(6, person.getPremium());
        sqLiteStatement.bindString(7, person.getType() != null ? person.getType() : "");
        sqLiteStatement.bindLong(8, person.getCompany());
        sqLiteStatement.bindString(9, person.getEmail() != null ? person.getEmail() : "");
        sqLiteStatement.bindString(10, person.getPhone() != null ? person.getPhone() : "");
        sqLiteStatement.bindString(11, person.getJobTitle() != null ? person.getJobTitle() : "");
        sqLiteStatement.bindLong(12, person.getAttendingStartTime());
        sqLiteStatement.bindLong(13, person.getAttendingEndTime());
        sqLiteStatement.bindLong(14, person.isAvailableForMeeting());
        // The search string and the photo are computed above, not taken from a single getter.
        sqLiteStatement.bindString(15, getSearchString(person));
        sqLiteStatement.bindString(16, photo);
        sqLiteStatement.bindString(17, company_name);
        sqLiteStatement.bindString(18, headline);
        sqLiteStatement.bindLong(19, person.getTeam());
        sqLiteStatement.bindString(20, person.getCredentialId() != null ? person.getCredentialId() : "");
        sqLiteStatement.bindString(21, person.getApid() != null ? person.getApid() : "");
        sqLiteStatement.execute();
    }

    /**
     * Joins the non-empty name, info, job title and meta company_name with spaces, then normalizes
     * the result. For example, name "Li" with job title "Dev" and no info gives "Li Dev".
     */
    private String getSearchString(RawPerson person) {
        String result = "";
        if (!TextUtils.isEmpty(person.getName())) {
            result = person.getName();
        }
        if (!TextUtils.isEmpty(person.getInfo())) {
            result += " " + person.getInfo();
        }
        if (!TextUtils.isEmpty(person.getJobTitle())) {
            result += " " + person.getJobTitle();
        }
        if (person.getMeta() != null && person.getMeta().containsKey("company_name")
                && !TextUtils.isEmpty(person.getMeta().get("company_name"))) {
            result += " " + person.getMeta().get("company_name");
        }
        return StringNormalizer.normalize(result);
    }

    private void insertOrUpdateRelations(RawPerson person) {
        manageCategoryRelations(person);
    }

    @Override
    protected void delete(RawPerson person) {
        // The superclass delete runs first. Afterwards, this person's rel_ongoing_person rows in
        // the current event are also removed.
        super.delete(person);
        AppgradeDatabase.mSqliteDatabase.execSQL("DELETE FROM rel_ongoing_person WHERE person_id = ?"
                + " AND event_slug = ?",
                new Object[]{String.valueOf(person.getId()), mEventSlug});
    }
}
