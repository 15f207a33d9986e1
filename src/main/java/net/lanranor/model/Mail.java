/*
 * Loads mail items (messages, meetings, meeting responses and similar types) from the local
 * database into Mail objects. A mail can be loaded by id, as the meeting response for a person and
 * meeting, or as every item of a thread by parent id; two helpers list the person ids or names in
 * a thread. Start, end, created and updated times are stored in seconds and multiplied by 1000 to
 * get milliseconds. The sender flag compares from_person with the current user's participant id
 * for an event slug, except in meeting responses, where it is always set.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.AppgradeDatabase;

/**
 * Adds mail-specific state to ScheduleEntity, which supplies the name, type, alarm, start/end
 * dates and bookmarks used by the loaders.
 */
public class Mail extends ScheduleEntity {

	public static final String ENTITY = "mail";
	
	/**
	 * Int codes held in the status column and field; only these four values are defined here.
	 */
	public static final int STATUS_PENDING = 0;
	public static final int STATUS_CONFIRMED = 1;
	public static final int STATUS_DECLINED = 2;
	public static final int STATUS_CANCELLED = 3;

	/**
	 * String values for the type field read from the "type" column.
	 */
	public static final String TYPE_MESSAGE = "message", TYPE_EMPTY = "empty",
			TYPE_APPOINTMENT = "appointment", TYPE_MEETING = "meeting",
			TYPE_MEETING_RESPONSE = "meeting_response",
			TYPE_MATCH = "match";
	
	private String local;
	private int status;
	private int mandatory;
	/**
	 * Holds milliseconds once loaded, because the loaders multiply the stored seconds by 1000.
	 */
	private long updated_time;
	private long created_date;
	private long from;
	private long parent;
	private boolean is_sender;
	/**
	 * Persons linked to the mail, grouped by getPersonHashMap from the rows of a person query.
	 */
	private HashMap<String, List<Person>> persons;
	/**
	 * Only retrieveThread fills this, with a light Person built from joined columns.
	 */
	private Person fromPerson;

	public Mail() {
		super(ENTITY);
	}
	
	public String getLocal() {
		return local;
	}

	public void setLocal(String local) {
		this.local = local;
	}

	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}
	
	public long getFrom() {
		return from;
	}

	public void setFrom(long from) {
		this.from = from;
	}

	public long getParent() {
		return parent;
	}

	public void setParent(long parent) {
		this.parent = parent;
	}

	public int getMandatory() {
		return mandatory;
	}

	public void setMandatory(int mandatory) {
		this.mandatory = mandatory;
	}

	public long getUpdatedTime() {
		return updated_time;
	}

	public void setUpdatedTime(long updated_time) {
		this.updated_time = updated_time;
	}

	/**
	 * Retrieving a mail by its ID.
	 * @param mailId The mail ID.
	 * @return The mail with all required properties
	 */
	public static Mail retrieveData(long mailId) {
		// Returns null when no row exists for mailId.
		AppgradeDatabase mDatabase = AppgradeDatabase.getInstance();
		Cursor cursor = mDatabase.retrieveMailById(mailId);
		// The cursor is closed before the early return so an unknown id doesn't leak it.
		if (!cursor.moveToFirst()) {
			cursor.close();
			return null;
		}

		Mail mail = new Mail();
		mail.setId(cursor.getLong(cursor
				.getColumnIndex("_id")));
		mail.setExtId(cursor.getString(cursor
				.getColumnIndex("ext_id")));
		mail.setName(cursor.getString(cursor
				.getColumnIndex("name")));
		mail.setInfo(cursor.getString(cursor
				.getColumnIndex("info")));
		mail.setType(cursor.getString(cursor
				.getColumnIndex("type")));
		mail.setAlarm(cursor.getInt(cursor
				.getColumnIndex("alarm")) == 1 ? true
				: false);
		mail.setLocal(cursor.getString(cursor
				.getColumnIndex("local")));
		mail.setStartDate(cursor.getLong(cursor
				.getColumnIndex("startdate")) * 1000L);	//seconds to milliseconds
		mail.setEndDate(cursor.getLong(cursor
				.getColumnIndex("enddate")) * 1000L);	//seconds to milliseconds
		mail.setStatus(cursor.getInt(cursor
				.getColumnIndex("status")));
		mail.setFrom(cursor.getLong(cursor
				.getColumnIndex("from_person")));
		// Same seconds-to-milliseconds step as the dates above; a stored 60 becomes 60000.
		mail.setCreatedDate(cursor.getLong(cursor.getColumnIndex("createddate"))*1000L);
		mail.setMandatory(cursor.getInt(cursor.getColumnIndex("mandatory")));
		mail.setUpdatedTime(cursor.getLong(cursor.getColumnIndex("updated_time"))*1000L);
		// Compares against the participant id for the unified-login event slug, so the flag is
		// true only when the current user sent the mail.
		mail.setSender( mail.getFrom() == User.getParticipantId(AppgradeApplication.getEventSlugWithUnifiedLogin())? true : false);
		
		// Queries linked persons by this mail's own id; retrieveThread instead uses the parent id.
		mail.setPersons(retrieveAllPersons(mailId));
		mail.setEventSlug(AppgradeApplication.getEventSlugWithUnifiedLogin());

		// Must come after the id and other fields are set, since the populated mail is passed in.
		HashMap<String, Bookmark> bookmarks = Bookmark.retrieveSingleBookmarksByEntityId(mail);
		mail.setBookmarks(bookmarks);

		// The main cursor stays open while the person and bookmark queries run and is closed only
		// at the end.
		cursor.close();
		
		return mail;
	}
	
	/**
	 * Never returns null: with no matching row it returns a new Mail with nothing set. Linked
	 * persons, bookmarks and event slug are not loaded here.
	 */
	public static Mail retrieveMeetingResponse(long personId, long meetingId) {
		AppgradeDatabase mDatabase = AppgradeDatabase.getInstance();
		Cursor cursor = mDatabase.retrieveMeetingResponseByMeetingId(personId, meetingId);
		
		Mail mail = new Mail();
		// Checks the row count first; moveToFirst then always succeeds inside the branch.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			mail.setId(cursor.getLong(cursor
					.getColumnIndex("_id")));
			mail.setExtId(cursor.getString(cursor
					.getColumnIndex("ext_id")));
			mail.setName(cursor.getString(cursor
					.getColumnIndex("name")));
			mail.setInfo(cursor.getString(cursor
					.getColumnIndex("info")));
			mail.setType(cursor.getString(cursor
					.getColumnIndex("type")));
			mail.setAlarm(cursor.getInt(cursor
					.getColumnIndex("alarm")) == 1 ? true
					: false);
			mail.setLocal(cursor.getString(cursor
					.getColumnIndex("local")));
			mail.setStartDate(cursor.getLong(cursor
					.getColumnIndex("startdate")) * 1000L);	//seconds to milliseconds
			mail.setEndDate(cursor.getLong(cursor
					.getColumnIndex("enddate")) * 1000L);	//seconds to milliseconds
			mail.setStatus(cursor.getInt(cursor
					.getColumnIndex("status")));
			mail.setFrom(cursor.getLong(cursor
					.getColumnIndex("from_person")));
			mail.setCreatedDate(cursor.getLong(cursor.getColumnIndex("createddate"))*1000L);
			mail.setMandatory(cursor.getInt(cursor.getColumnIndex("mandatory")));
			mail.setUpdatedTime(cursor.getLong(cursor.getColumnIndex("updated_time"))*1000L);
			// Marked as sent by the current user without any id comparison.
			mail.setSender(true);
		}
		cursor.close();
		return mail;
		
	}
	
	/**
	 * The eventSlug argument drives both the query and the sender comparison. The slug stored on
	 * each mail comes from getEventSlugWithUnifiedLogin.
	 */
	public static List<Mail> retrieveThread(long parentId, String eventSlug) {
		AppgradeDatabase mDatabase = AppgradeDatabase.getInstance();
		Cursor cursor = mDatabase.retrieveMailsByParentId(parentId,eventSlug); 
		
		List<Mail> mails = new ArrayList<Mail>();
		while (cursor.moveToNext()) {
			Mail mail = new Mail();
			mail.setId(cursor.getLong(cursor
					.getColumnIndex("_id")));
			mail.setExtId(cursor.getString(cursor
					.getColumnIndex("ext_id")));
			mail.setName(cursor.getString(cursor
					.getColumnIndex("name")));
			mail.setInfo(cursor.getString(cursor
					.getColumnIndex("info")));
			mail.setType(cursor.getString(cursor
					.getColumnIndex("type")));
			mail.setAlarm(cursor.getInt(cursor
					.getColumnIndex("alarm")) == 1 ? true
					: false);
			mail.setLocal(cursor.getString(cursor
					.getColumnIndex("local")));
			mail.setStartDate(cursor.getLong(cursor
					.getColumnIndex("startdate")) * 1000L);	//seconds to milliseconds
			mail.setEndDate(cursor.getLong(cursor
					.getColumnIndex("enddate")) * 1000L);	//seconds to milliseconds
			mail.setStatus(cursor.getInt(cursor
					.getColumnIndex("status")));
			mail.setFrom(cursor.getLong(cursor
					.getColumnIndex("from_person")));
			mail.setCreatedDate(cursor.getLong(cursor.getColumnIndex("createddate"))*1000L);
			mail.setMandatory(cursor.getInt(cursor.getColumnIndex("mandatory")));
			mail.setUpdatedTime(cursor.getLong(cursor.getColumnIndex("updated_time"))*1000L);
			mail.setSender( mail.getFrom() == User.getParticipantId(eventSlug)? true : false );
			
			// Runs one person query per row, always for parentId, so every mail in the thread gets
			// the same person map.
			mail.setPersons(retrieveAllPersons(parentId));
			mail.setEventSlug(AppgradeApplication.getEventSlugWithUnifiedLogin());

			// Builds the sender from columns joined onto the mail row (person_name, person_type,
			// person_photo), not from a separate lookup; its id is the mail's from_person.
			Person person = new Person();
			person.setId(mail.getFrom());
			person.setName(cursor.getString(cursor
					.getColumnIndex("person_name")));
			person.setType(cursor.getString(cursor
					.getColumnIndex("person_type")));
			person.setPhoto(cursor.getString(cursor
					.getColumnIndex("person_photo")));
			mail.setFromPerson(person);
			
			mails.add(mail);
		}
		
		cursor.close();
		
		return mails;
	}
	
	public static long[] retrievePersonsIdInThread(long parentId, String eventSlug) {
		AppgradeDatabase mDatabase = AppgradeDatabase.getInstance();
		Cursor cursor = mDatabase.retrievePersonIdByThreadId(parentId,eventSlug); 
		
		// The array is sized from the row count, so the loop below fills it exactly; no rows gives
		// an empty array.
		long[] personsId = new long[cursor.getCount()];
		
		int i = 0;
		while (cursor.moveToNext()) {
			personsId[i++] = cursor.getLong(cursor.getColumnIndex("person_id"));
		}
		cursor.close();
		
		return personsId;
	}
	
	public static List<String> retrievePersonsNameInThread(long parentId, String eventSlug) {
		AppgradeDatabase mDatabase = AppgradeDatabase.getInstance();
		Cursor cursor = mDatabase.retrievePersonByThreadId(parentId,eventSlug); 
		
		List<String> persons = new ArrayList<String>();
		
		while (cursor.moveToNext()) {
			// Names are added in cursor order, with any duplicates the query returns.
			persons.add(cursor.getString(cursor.getColumnIndex("name")));
		}
		cursor.close();
		
		return persons;
	}
	
	private static HashMap<String, List<Person>> retrieveAllPersons(long mailId) {
		AppgradeDatabase mDatabase = AppgradeDatabase.getInstance();
		Cursor cursor = mDatabase.retrievePersonByMailId(mailId);
		// The mail id selects the rows; grouping them into the map is left to getPersonHashMap.
		return getPersonHashMap(cursor);
	}
	
	public long getCreatedDate() {
		return created_date;
	}

	public void setCreatedDate(long created_date) {
		this.created_date = created_date;
	}

	public void setSender(boolean is_sender) {
		this.is_sender = is_sender;
	}
	
	public boolean isSender() {
		return this.is_sender;
	}

	public HashMap<String, List<Person>> getPersons() {
		return persons;
	}

	public void setPersons(HashMap<String, List<Person>> persons) {
		this.persons = persons;
	}

	public Person getFromPerson() {
		return fromPerson;
	}

	public void setFromPerson(Person fromPerson) {
		this.fromPerson = fromPerson;
	}

}
