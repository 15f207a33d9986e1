/*
 * Loads one sub-event row by id, by id through the parent-slug query, or by slug, and passes all
 * three through one private cursor mapper. When the cursor has no row, the mapper returns an empty
 * Subevent with id 0 instead of null, and it closes the cursor in both cases. For a found row it
 * also loads bookmarks, categories, hyperlinks and the attachment, keyed by ENTITY and the row id.
 * retrieveParentSlug depends on the id-0 result to return "" for an unknown slug. retrieveAccessed
 * lists event_slug values from a separate query.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.ArrayList;

import net.lanranor.database.AppgradeDatabase;

public class Subevent extends Entity{
	public static final String ENTITY = "subevent";
	private String slug;
	private String timezone;
	private long start_time;
	private long end_time;
	private long pub_time;
	private String address;
	private int user_level;
	private int restricted;
	private int register_enable;

	public Subevent() {
		super(ENTITY);
	}

	public String getSlug() {
		return slug;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public long getStartTime() {
		return start_time;
	}

	public void setStartTime(long start_time) {
		this.start_time = start_time;
	}

	public long getEndTime() {
		return end_time;
	}

	public void setEndTime(long end_time) {
		this.end_time = end_time;
	}
	
	public long getPubTime() {
		return pub_time;
	}

	public void setPubTime(long pub_time) {
		this.pub_time = pub_time;
	}

	public String getAddress() {
		return address;
	}
	
	public void setAddress(String address) {
		this.address = address;
	}
	
	public int getUserLevel() {
		return user_level;
	}
	
	public void setUserLevel(int user_level) {
		this.user_level = user_level;
	}
	
	public int getRestricted() {
		return restricted;
	}
	
	public void setRestricted(int restricted) {
		this.restricted = restricted;
	}

	public int getRegisterEnable() {
		return register_enable;
	}
	
	public void setRegisterEnable(int register_enable) {
		this.register_enable = register_enable;
	}
	
	/**
	 * Never returns null; an unknown id gives a Subevent whose id is 0.
	 */
	public static Subevent retrieveData(long id) {
	
		AppgradeDatabase dbHelper = AppgradeDatabase.getInstance();
		Cursor cr = dbHelper.retrieveSubeventById(id);
		
		return retrieveData(cr);
	}
	
	public static Subevent retrieveDataByIdUsingParentSlug(long id) {
	
		AppgradeDatabase dbHelper = AppgradeDatabase.getInstance();
		Cursor cr = dbHelper.retrieveSubeventByIdUsingParentSlug(id);
		
		return retrieveData(cr);
	}
	
	public static Subevent retrieveData(String slug) {
	
		AppgradeDatabase dbHelper = AppgradeDatabase.getInstance();
		Cursor cr = dbHelper.retrieveSubeventBySlug(slug);
		
		return retrieveData(cr);
	}
	
	/**
	 * Returns the found row's event_slug column. For an unknown slug the mapper returns id 0, so
	 * the result is "", never null.
	 */
	public static String retrieveParentSlug(String slug) {
		
		Subevent subevent = Subevent.retrieveData(slug);
			
		if (subevent.getId() != 0) {
			return subevent.getEventSlug();
		}
		return "";
	}
	
	/**
	 * Reads only the first row, so any further rows are ignored. The cursor is closed even when it
	 * is empty, so callers must not use it afterwards.
	 */
	private static Subevent retrieveData(Cursor cr) {
		Subevent data = new Subevent();
		
		if(cr.moveToFirst()) {
			data.setId(cr.getLong(cr.getColumnIndex("_id")));
			data.setEventSlug(cr.getString(cr.getColumnIndex("event_slug")));
			data.setExtId(cr.getString(cr.getColumnIndex("ext_id")));
			data.setName(cr.getString(cr.getColumnIndex("name")));
			data.setInfo(cr.getString(cr.getColumnIndex("info")));
			data.setType(cr.getString(cr.getColumnIndex("type")));
			data.setExtId(cr.getString(cr.getColumnIndex("ext_id")));
			data.setAddress(cr.getString(cr.getColumnIndex("address")));
			data.setTimezone(cr.getString(cr.getColumnIndex("timezone")));
			data.setEndTime(cr.getLong(cr.getColumnIndex("end_time")));
			data.setStartTime(cr.getLong(cr.getColumnIndex("start_time")));
			data.setPubTime(cr.getLong(cr.getColumnIndex("pub_time")));
			data.setSlug(cr.getString(cr.getColumnIndex("slug")));
			data.setRegisterEnable(cr.getInt(cr.getColumnIndex("register_enable")));
			data.setRestricted(cr.getInt(cr.getColumnIndex("restricted")));
			data.setUserLevel(cr.getInt(cr.getColumnIndex("user_level")));
			
			// These lookups run after the columns are copied because they depend on data.getId();
			// with no row they are skipped and the lists stay unset.
			data.setBookmarks(Bookmark.retrieveSingleBookmarksByEntityId(data));
			
			data.setCategory(retrieveAllCategoriesByEntity(ENTITY, data.getId()));
			data.setHyperlinks(retrieveHyperlinksByEntityId(ENTITY, data.getId()));
			data.setAttachment(Attachment.retrieveAttachmentByEntityId(ENTITY, data.getId()));
			
		}
		cr.close();
		return data;
	}

	/**
	 * Collects each row's event_slug in cursor order, keeping duplicates. Returns an empty list
	 * when there are no rows.
	 */
	public static ArrayList<String> retrieveAccessed(){

		AppgradeDatabase dbhelper = AppgradeDatabase.getInstance();
		Cursor cr = dbhelper.retrieveEventsAccessed();
		ArrayList<String> eventrefs = new ArrayList<String>();

		while(cr.moveToNext()) {
			String ref = cr.getString(cr.getColumnIndex("event_slug"));
			eventrefs.add(ref);
		}

		cr.close();
		return eventrefs;

	}
}
