/*
 * Holds an event attendee and loads it from the local database through static methods that each
 * read a different set of columns from a Cursor. The list loaders retrieveAllData, retrieveByIds
 * and retrieveAllParticipants fill only the fields a list row needs. The detail loaders
 * retrieveData, retrieveSimpleData and retrieveMyData add contact fields and a linked Company.
 * retrieveData and retrieveSimpleData check a hidden-field list from ResourceManager for the
 * person's type, and any field on that list stays null. Single-person loaders that find no row
 * return a blank Person, except retrieveFromParentByApid, which returns null.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.ResourceManager;

/**
 * Entity supplies the shared setters called below (id, ext id, name, photo, type, info, event
 * slug, bookmarks, categories, hyperlinks, attachment); this class adds the person-only fields.
 */
public class Person extends Entity {

    /**
     * Passed to the Entity constructor and used as the entity name when categories, hyperlinks and
     * attachments are loaded for a person.
     */
    public static final String ENTITY = "person";
    /**
     * The loaded type also forms the hidden-field config key: a type of "speaker" reads the list
     * "speaker_hidden_fields".
     */
    public static final String TYPE_PARTICIPANT = "participant";
    public static final String TYPE_SPEAKER = "speaker";
    public static final String TYPE_REGISTERED = "registered";
    public static final int PARTICIPANT_SUBTYPE_LANRANOR_USER = 1024;
    public static final int PARTICIPANT_SUBTYPE_SUPER_USER = 512;

    private String phone;
    private String email;
    private String company_name;
    private String job_title;
    private String headline;
    private String apid;

    private int premium;
    /**
     * Kept as the raw int from the is_available_for_meeting column rather than a boolean, and
     * isAvailableForMeeting returns it unchanged.
     */
    private int is_available_for_meeting;

    private long attending_start_time;
    private long attending_end_time;
    /**
     * Only retrieveMyData(long, String) reads the team column; every other loader leaves this at
     * 0.
     */
    private long team;

    /**
     * Taken from the argument in retrieveByCredentialId and from the credential_id column in
     * retrieveMyData(long, String).
     */
    private String credential_id;
    /**
     * Created with the object, so getMeta is non-null on a new Person until setMeta is given null;
     * no loader here fills its fields.
     */
    private Meta meta = new Meta();


    public Person() {
        super(ENTITY);
    }

    /**
     * Null unless a detail loader finds a non-zero company id with a matching company row;
     * retrieveData and retrieveSimpleData also leave it null when company_name is a hidden field.
     */
    private Company company;

    /**
     * Maps a key string to a list of entities, as built by Entity.getOnGoingHashMap; only
     * retrieveData fills it, so it is null on persons from the other loaders.
     */
    private HashMap<String, List<Entity>> onGoing;

    public long getAttending_start_time() {
        return attending_start_time;
    }

    public void setAttendingStartTime(long attending_start_time) {
        this.attending_start_time = attending_start_time;
    }

    public long getAttendingEndTime() {
        return attending_end_time;
    }

    public void setAttendingEndTime(long attending_end_time) {
        this.attending_end_time = attending_end_time;
    }

    public int isAvailableForMeeting() {
        return is_available_for_meeting;
    }

    public void setIsAvailableForMeeting(int is_available_for_meeting) {
        this.is_available_for_meeting = is_available_for_meeting;
    }

    public String getJobTitle() {
        return job_title;
    }

    public void setJobTitle(String job_title) {
        this.job_title = job_title;
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Backed by the email field, which the loaders fill from the "mail" column.
     */
    public String getMail() {
        return email;
    }

    public void setMail(String mail) {
        this.email = mail;
    }

    public int getPremium() {
        return premium;
    }

    public void setPremium(int premium) {
        this.premium = premium;
    }

    /**
     * Replaces any existing Meta, so a headline or company name stored in it earlier is dropped.
     */
    public void createMeta() {
        setMeta(new Meta());
    }

    public String getCompanyName() {
        return company_name;
    }

    public void setCompanyName(String company_name) {
        this.company_name = company_name;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public HashMap<String, List<Entity>> getOnGoings() {
        return onGoing;
    }

    public void setOnGoingDetail(HashMap<String, List<Entity>> onGoing) {
        this.onGoing = onGoing;
    }

    public long getTeam() {
        return team;
    }

    public void setTeam(long team) {
        this.team = team;
    }

    public String getCredentialId() {
        return credential_id;
    }

    public void setCredentialId(String credential_id) {
        this.credential_id = credential_id;
    }

    public String getApid() {
        return apid;
    }

    public void setApid(String apid) {
        this.apid = apid;
    }

    /**
     * Looks up the row id for the apid, then loads the full record through retrieveData; returns
     * null, not a blank Person, when the apid has no row.
     */
    public static Person retrieveFromParentByApid(String apid) {

        AppgradeDatabase db = AppgradeDatabase.getInstance();
        Cursor cursor = db.retrieveIdFromParentByApid(apid);

        if (cursor.moveToFirst()) {
            // The event slug comes from the application, not from the caller, so the lookup runs
            // against the app's event.
            return Person.retrieveData(cursor.getLong(cursor.getColumnIndex("_id")), AppgradeApplication.getAppEventSlug());
        }

        return null;
    }

    /**
     * Builds list rows only: id, photo, name, company name, bookmark flags and categories, with no
     * contact fields.
     */
    public static ArrayList<Person> retrieveAllData(long page, boolean normal, String listType, String eventSlug, String queryComplement, boolean isFavorite, boolean isRecommendation, String categoryIds, Interaction interaction, String search) {

        ArrayList<Person> dataList = new ArrayList<Person>();
        Cursor cursor;

        // With normal false, the query is called with an empty query complement, categories and
        // search, the favorite filter off and true for isRecommendation; page, list type, event
        // slug and interaction pass through in both cases.
        if(normal)
            cursor = AppgradeDatabase.getInstance().retrieveAllPersonsByType(page, false, listType, eventSlug, queryComplement, isFavorite, isRecommendation, categoryIds, interaction, search, false);
        else
            cursor = AppgradeDatabase.getInstance().retrieveAllPersonsByType(page, false, listType, eventSlug, "", false, true, "", interaction, "", false);

        while(cursor.moveToNext()){

            Person person = new Person();
            person.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            person.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
            person.setName(cursor.getString(cursor.getColumnIndex("name")));
            person.setCompanyName(cursor.getString(cursor.getColumnIndex("company_name")));
            // Empty collections are set first so the flag checks and the category loop below can
            // add to them directly.
            person.setCategory(new ArrayList<Category>());
            person.setBookmarks(new HashMap<String, Bookmark>());

            // Bookmarks are built from the row's flag columns instead of a bookmark lookup;
            // favorite and recommendation count only when exactly 1.
            if(cursor.getLong(cursor.getColumnIndex("favorite")) == 1){
                Bookmark bookmark = new Bookmark();
                bookmark.setActive(1);
                person.getBookmarks().put("favorite", bookmark);
            }

            if(cursor.getLong(cursor.getColumnIndex("recommendation")) == 1){
                Bookmark bookmark = new Bookmark();
                bookmark.setActive(1);
                person.getBookmarks().put("recommendation", bookmark);
            }

            // match counts when greater than 0, so a value of 3 adds one "match" bookmark, the
            // same as 1.
            if(cursor.getLong(cursor.getColumnIndex("match")) > 0){
                Bookmark bookmark = new Bookmark();
                bookmark.setActive(1);
                person.getBookmarks().put("match", bookmark);
            }

            // Runs one category query per person row, so a page of 20 persons costs 21 queries;
            // each category cursor is closed before the next row.
            Cursor cursorCategory = AppgradeDatabase.getInstance().retrievePersonCategories(person.getId());

            while(cursorCategory.moveToNext()){
                Category category = new Category();
                category.setName(cursorCategory.getString(cursorCategory.getColumnIndex("name")));
                category.setColor(cursorCategory.getString(cursorCategory.getColumnIndex("color")));
                person.getCategory().add(category);
            }

            cursorCategory.close();

            dataList.add(person);
        }

        cursor.close();

        return dataList;
    }

    /**
     * Returns an empty Person when the id has no row for this event.
     */
    public static Person retrieveData(long id, String eventSlug) {

        // retrievePersonById is called with the event slug, so a person who exists only under
        // another event is returned blank.
        AppgradeDatabase db = AppgradeDatabase.getInstance();
        Cursor cursor = db.retrievePersonById(id, eventSlug);
        Person person = new Person();
        // The cursor is closed before the early return.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return person;
        }

        person.setId(id);
        person.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        person.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
        person.setName(cursor.getString(cursor.getColumnIndex("name")));
        person.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
        person.setType(cursor.getString(cursor.getColumnIndex("type")));
        person.setPremium(cursor.getInt(cursor.getColumnIndex("premium")));
        person.setAttendingEndTime(cursor.getLong(cursor.getColumnIndex("attending_end_time")));
        person.setAttendingStartTime(cursor.getLong(cursor.getColumnIndex("attending_start_time")));
        person.setIsAvailableForMeeting(cursor.getInt(cursor.getColumnIndex("is_available_for_meeting")));
        person.setApid(cursor.getString(cursor.getColumnIndex("apid")));

        // Read once per call; each guarded field below stays null when its key is on this list.
        List<String> hiddenFields = ResourceManager.getConfigList(person.getType() + "_hidden_fields");

        if(!hiddenFields.contains("info"))
            person.setInfo(cursor.getString(cursor.getColumnIndex("info")));

        if(!hiddenFields.contains("phone"))
            person.setPhone(cursor.getString(cursor.getColumnIndex("phone")));

        // The config key is "email" while the column read is "mail".
        if(!hiddenFields.contains("email"))
            person.setMail(cursor.getString(cursor.getColumnIndex("mail")));

        if(!hiddenFields.contains("job_title"))
            person.setJobTitle(cursor.getString(cursor.getColumnIndex("job_title")));

        // Company name and the linked Company are hidden or shown together under the one
        // "company_name" key.
        if(!hiddenFields.contains("company_name")){
            person.setCompanyName(cursor.getString(cursor.getColumnIndex("company_name")));
            person.setCompany(retrieveCompany(db, cursor.getLong(cursor.getColumnIndex("company"))));
        }

        // The related data is loaded after the row fields because the bookmark lookup takes the
        // Person itself, and the other loaders use its id.
        person.setBookmarks(Bookmark.retrieveSingleBookmarksByEntityId(person));
        person.setCategory(retrieveAllCategoriesByEntity(Person.ENTITY, person.getId(), eventSlug));
        person.setOnGoingDetail(retrieveAllOnGoings(person.getId(), eventSlug));
        person.setHyperlinks(retrieveHyperlinksByEntityId(Person.ENTITY, person.getId(), eventSlug));
        person.setAttachment(Attachment.retrieveAttachmentByEntityId(Person.ENTITY, id, eventSlug));

        // Closed only after retrieveCompany and the other lookups, which use separate cursors,
        // have finished.
        cursor.close();

        return person;
    }

    /**
     * Returns one light Person per row found, in cursor order; ids with no row are left out, and
     * categories and bookmarks are not set.
     */
    public static List<Person> retrieveByIds(long[] ids) {

        AppgradeDatabase db = AppgradeDatabase.getInstance();
        Cursor cursor = db.retrieveAllPersonsById(ids);
        List<Person> list = new ArrayList<>();

        while(cursor.moveToNext()) {

            Person person = new Person();

            person.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            person.setType(cursor.getString(cursor.getColumnIndex("type")));
            person.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
            person.setName(cursor.getString(cursor.getColumnIndex("name")));
            person.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
            person.setCompanyName(cursor.getString(cursor.getColumnIndex("company_name")));

            list.add(person);
        }

        cursor.close();

        return list;
    }

    /**
     * Light participant rows for a search; the category list is set to an empty list, while
     * bookmarks are not set.
     */
    public static List<Person> retrieveAllParticipants(String search) {

        Cursor cursor;

        // The unified-login flag for the app's event picks the query: participants looked up by
        // apid when it is on, plain participants when it is off.
        if(ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug())) {
            cursor = AppgradeDatabase.getInstance().retrieveAllParticipantsByApid(search);
        }
        else{
            cursor = AppgradeDatabase.getInstance().retrieveAllParticipants(search);
        }

        List<Person> list = new ArrayList<>();

        while(cursor.moveToNext()) {

            Person data = new Person();
            data.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            data.setType(cursor.getString(cursor.getColumnIndex("type")));
            data.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
            data.setName(cursor.getString(cursor.getColumnIndex("name")));
            data.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
            data.setCompanyName(cursor.getString(cursor.getColumnIndex("company_name")));

            List<Category> category = new ArrayList<>();
            data.setCategory(category);

            list.add(data);
        }

        cursor.close();

        return list;
    }

    /**
     * Reads contact fields without the hidden-field check and also sets the event slug from the
     * row; with no match it returns a blank Person whose credential id is not set.
     */
    public static Person retrieveByCredentialId(String credentialId) {

        AppgradeDatabase db = AppgradeDatabase.getInstance();
        Cursor cursor = db.retrievePersonByCredentialId(credentialId);
        Person person = new Person();

        if(cursor.moveToFirst()) {

            person.setCredentialId(credentialId);
            person.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            person.setType(cursor.getString(cursor.getColumnIndex("type")));
            person.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
            person.setName(cursor.getString(cursor.getColumnIndex("name")));
            person.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));

            person.setPremium(cursor.getInt(cursor.getColumnIndex("premium")));
            person.setAttendingEndTime(cursor.getLong(cursor.getColumnIndex("attending_end_time")));
            person.setAttendingStartTime(cursor.getLong(cursor.getColumnIndex("attending_start_time")));
            person.setIsAvailableForMeeting(cursor.getInt(cursor.getColumnIndex("is_available_for_meeting")));
            person.setInfo(cursor.getString(cursor.getColumnIndex("info")));
            person.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
            person.setMail(cursor.getString(cursor.getColumnIndex("mail")));
            person.setJobTitle(cursor.getString(cursor.getColumnIndex("job_title")));

            person.setCompanyName(cursor.getString(cursor.getColumnIndex("company_name")));

            person.setEventSlug(cursor.getString(cursor.getColumnIndex("event_slug")));
        }

        cursor.close();

        return person;
    }

    /**
     * Gets the cursor for the person and event and leaves building the map to
     * Entity.getOnGoingHashMap.
     */
    private static HashMap<String, List<Entity>> retrieveAllOnGoings(long participantId, String eventSlug) {

        AppgradeDatabase db = AppgradeDatabase.getInstance();
        Cursor cursor = db.retrieveOnGoingsByPersonId(participantId, eventSlug);

        return Entity.getOnGoingHashMap(cursor);
    }

    /**
     * Returns a Company holding only id and name; a foreign id of 0 means no company, returns null
     * and runs no query.
     */
    private static Company retrieveCompany(AppgradeDatabase db, long foreign_id) {

        Company company = null;

        if(foreign_id != 0){
            Cursor cursor = db.retrieveCompanyById(foreign_id);
            if (cursor.moveToFirst()) {
                company = new Company();
                company.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                company.setName(cursor.getString(cursor.getColumnIndex("name")));
                cursor.close();
            }
        }

        return company;
    }

    /**
     * Loads the same fields as retrieveData, hidden-field check included, but without an event
     * slug and without apid, bookmarks, categories, on-going entries, hyperlinks or attachments.
     */
    public static Person retrieveSimpleData(long id) {

        AppgradeDatabase db = AppgradeDatabase.getInstance();
        Cursor cursor = db.retrievePersonById(id);
        Person person;

        // An empty cursor gives a blank Person; otherwise moveToFirst is called before any column
        // read.
        if(cursor.getCount() == 0){
            person = new Person();
        }
        else {

            cursor.moveToFirst();
            person = new Person();

            person.setId(id);
            person.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            person.setType(cursor.getString(cursor.getColumnIndex("type")));
            person.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
            person.setName(cursor.getString(cursor.getColumnIndex("name")));
            person.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));

            person.setPremium(cursor.getInt(cursor.getColumnIndex("premium")));
            person.setAttendingEndTime(cursor.getLong(cursor.getColumnIndex("attending_end_time")));
            person.setAttendingStartTime(cursor.getLong(cursor.getColumnIndex("attending_start_time")));
            person.setIsAvailableForMeeting(cursor.getInt(cursor.getColumnIndex("is_available_for_meeting")));

            // Same per-type hidden-field rule as retrieveData, e.g. the
            // "participant_hidden_fields" list for a participant.
            List<String> hiddenFields = ResourceManager.getConfigList(person.getType() + "_hidden_fields");

            if(!hiddenFields.contains("info"))
                person.setInfo(cursor.getString(cursor.getColumnIndex("info")));

            if(!hiddenFields.contains("phone"))
                person.setPhone(cursor.getString(cursor.getColumnIndex("phone")));

            if(!hiddenFields.contains("email"))
                person.setMail(cursor.getString(cursor.getColumnIndex("mail")));

            if(!hiddenFields.contains("job_title"))
                person.setJobTitle(cursor.getString(cursor.getColumnIndex("job_title")));

            if(!hiddenFields.contains("company_name")){
                person.setCompanyName(cursor.getString(cursor.getColumnIndex("company_name")));
                person.setCompany(retrieveCompany(db, cursor.getLong(cursor.getColumnIndex("company"))));
            }

            cursor.close();
        }

        return person;
    }

    /**
     * Uses the current event slug from the application, which is a separate getter from the app
     * event slug used by retrieveFromParentByApid.
     */
    public static Person retrieveMyData() {
        return retrieveMyData(AppgradeApplication.getCurrentEventSlug());
    }

    /**
     * Resolves the participant id stored for the event through User.getParticipantId, then loads
     * that person with retrieveMyData(long, String).
     */
    public static Person retrieveMyData(String event_slug) {

        long id = User.getParticipantId(event_slug);
        Person person;

        if (id == 0) {
            person = new Person();
        }

        person = Person.retrieveMyData(id, event_slug);

        return person;
    }

    /**
     * Loads the caller's own record: every contact column without the hidden-field check, plus
     * apid, team, credential id and the linked Company.
     */
    public static Person retrieveMyData(long id, String eventSlug) {

        AppgradeDatabase db = AppgradeDatabase.getInstance();
        Cursor cursor = db.retrievePersonById(id, eventSlug);
        Person person;

        if(cursor.getCount() == 0){
            person = new Person();
        }
        else {

            cursor.moveToFirst();
            person = new Person();

            person.setId(id);
            person.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            person.setApid(cursor.getString(cursor.getColumnIndex("apid")));
            person.setType(cursor.getString(cursor.getColumnIndex("type")));
            person.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
            person.setName(cursor.getString(cursor.getColumnIndex("name")));
            person.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));

            person.setPremium(cursor.getInt(cursor.getColumnIndex("premium")));
            person.setAttendingEndTime(cursor.getLong(cursor.getColumnIndex("attending_end_time")));
            person.setAttendingStartTime(cursor.getLong(cursor.getColumnIndex("attending_start_time")));
            person.setIsAvailableForMeeting(cursor.getInt(cursor.getColumnIndex("is_available_for_meeting")));
            person.setInfo(cursor.getString(cursor.getColumnIndex("info")));
            person.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
            person.setMail(cursor.getString(cursor.getColumnIndex("mail")));
            person.setTeam(cursor.getLong(cursor.getColumnIndex("team")));
            person.setCredentialId(cursor.getString(cursor.getColumnIndex("credential_id")));
            person.setJobTitle(cursor.getString(cursor.getColumnIndex("job_title")));

            person.setCompanyName(cursor.getString(cursor.getColumnIndex("company_name")));
            person.setCompany(retrieveCompany(db, cursor.getLong(cursor.getColumnIndex("company"))));

            // Hyperlinks are loaded through the overload without an event slug, unlike
            // retrieveData.
            person.setHyperlinks(retrieveHyperlinksByEntityId(Person.ENTITY, person.getId()));

            cursor.close();
        }

        return person;
    }

    /**
     * An inner, non-static class, so each Meta belongs to a Person instance; its headline and
     * company name are separate from the outer fields of the same names.
     */
    public class Meta {

        private String headline;
        private String company_name;

        public String getHeadline() {
            return headline;
        }

        public void setHeadline(String headline) {
            this.headline = headline;
        }

        public String getCompanyName() {
            return company_name;
        }

        public void setCompanyName(String company_name) {
            this.company_name = company_name;
        }
    }
}
