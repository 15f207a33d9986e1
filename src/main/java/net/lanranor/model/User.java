/*
 * Keeps per-event login state in SharedPreferences files named by event slug: a logged-in flag,
 * username, authorization, user id, session and person id. Logout clears per-event database data,
 * resets last-update markers to 0, unsubscribes notifications and blanks those preferences. With
 * unified login it does this for the app event and every subevent slug. Most getters default to
 * the current event slug, and other helpers combine these values with Person data for premium
 * checks or start syncs when the user is logged in.
 */
package net.lanranor.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.Calendar;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.contentmanager.LeadManager;
import net.lanranor.contentmanager.NoteManager;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.notification.NotificationManager;
import net.lanranor.util.ResourceManager;

/*
 * 
 * Util class to handle all the user/participant information
 * 
 */
public class User {

	public static final String USER_LAST_USERNAME = "userLastUsername";
	public static final String USER_USERNAME = "userUsername";
	public static final String USER_LOGGED_IN = "userLoggedIn";
	public static final String USER_ID = "userId";
	public static final String USER_AUTHORIZATION = "userAuthorization";
	public static final String USER_SESSION = "userApiKey";
	public static final String USER_PERSON_ID = "userParticipantId";

	private String id;
	private String name;
	private String password;
	private PersonBody person;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public PersonBody getPerson() {
		return person;
	}

	public void setPerson(PersonBody person) {
		this.person = person;
	}

	/**
	 * With unified login, logs out of the app event first and then each slug returned by
	 * retrieveAllSubevents; otherwise logs out of a single event.
	 */
	public static void logout(){

		if(ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug())){

			logoutFromEvent(AppgradeApplication.getAppEventSlug());
			
			AppgradeDatabase db = AppgradeDatabase.getInstance();
			Cursor c = db.retrieveAllSubevents();

			while(c.moveToNext()){
				String slug = c.getString(c.getColumnIndex("slug"));
				logoutFromEvent(slug);
			}

		}
		else{
			// An empty setting counts as 0, and a non-numeric value makes parseInt throw. Any
			// positive value, for example "30", switches logout from the current event to the app
			// event.
			String lp = ResourceManager.getString("logout_periodic_time", AppgradeApplication.getAppEventSlug());
			int logoutPeriodicTime = TextUtils.isEmpty(lp) ? 0 : Integer.parseInt(lp);
			String slug = AppgradeApplication.getCurrentEventSlug();
			
			if(logoutPeriodicTime > 0){
				slug = AppgradeApplication.getAppEventSlug();
			}
			
			logoutFromEvent(slug);
		}

	}

	/**
	 * Database rows are removed first and the last-update values for the five tables are set to 0.
	 * The preferences are cleared last, so isLoggedIn stays true for this slug until the very end.
	 */
	private static void logoutFromEvent(String eventSlug){

		AppgradeDatabase dbHelper = AppgradeDatabase.getInstance();
		dbHelper.deleteAllMails(eventSlug);

		dbHelper.removeUserIdFromBookmarks(eventSlug);
		dbHelper.removeUserRecommendations(eventSlug);
		dbHelper.removeUserPollAnswers(eventSlug);
		dbHelper.removeUserRatings(eventSlug);
		
		AppgradeDatabase.updateLastUpdateForTable("bookmark", 0, eventSlug);
		AppgradeDatabase.updateLastUpdateForTable("mail", 0, eventSlug);
		AppgradeDatabase.updateLastUpdateForTable("lead", 0, eventSlug);
		AppgradeDatabase.updateLastUpdateForTable("userbookmark", 0, eventSlug);
		AppgradeDatabase.updateLastUpdateForTable("teambookmark", 0, eventSlug);
		
		NotificationManager.unsubscribe(eventSlug);
		
		clearSharedPreferences(eventSlug);
	}

	/**
	 * Overwrites the keys with false, empty or 0 values instead of removing them, so the getters
	 * return the same results they return for a fresh install. commit writes synchronously.
	 */
	private static void clearSharedPreferences(String eventSlug){

		SharedPreferences preference = AppgradeApplication.getContext().getSharedPreferences(eventSlug, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		
		editor.putBoolean(USER_LOGGED_IN, false);
		editor.putString(USER_AUTHORIZATION, "");
		editor.putString(USER_USERNAME, "");
		editor.putString(USER_ID, "");
		editor.putString(USER_SESSION, "");
		editor.putLong(USER_PERSON_ID, 0);
		editor.putBoolean("feedback_saved", false);
		editor.putString("feedback_user_name", "");
		editor.putString("feedback_user_mail", "");
		editor.putString("feedback_name", "");
		editor.putString("feedback_info", "");
		
		editor.commit();
	}

	/**
	 * Returns true only when a Person record exists (id not 0), the user is logged in and premium
	 * is exactly 512 or 1024. A combined value such as 1536 returns false.
	 */
	public static boolean hasSuperUserAccess(){
		
		Person p = Person.retrieveMyData();
		boolean b = false;
		
		if(p.getId() != 0){
			long premium = p.getPremium();
			
			if(	isLoggedIn() &&	( premium == 512 || premium == 1024) ){
				b = true;
			}
			
		}
		
		return b;
	}
	
	
	/**
	 * Returns 0 without touching the database when the user is not logged in.
	 */
	public static long getPremium(){

		long id = 0;

		if(!isLoggedIn()){
			id = 0;
		}
		else{
			Person p = Person.retrieveMyData();
			id = p.getPremium();
		}

		return id;
	}


	
	/**
	 * Mode 0 is Context.MODE_PRIVATE. Returns true only when the user is logged in and the stored
	 * person id equals participantId, so with no login even an id of 0 returns false.
	 */
	public static boolean isUserOwner(long participantId) {
		
		SharedPreferences settings = AppgradeApplication.getContext().getSharedPreferences(AppgradeApplication.getCurrentEventSlug(), 0);
		
		boolean loggedin = settings.getBoolean(USER_LOGGED_IN, false);
		long myParticipantId = settings.getLong(USER_PERSON_ID, 0);
		
		if (loggedin && myParticipantId == participantId) return true;
		
		return false;
	}

	public static boolean isLoggedIn() {
		return isLoggedIn(AppgradeApplication.getCurrentEventSlug());
	}
	
	public static boolean isLoggedIn(String slug) {

		SharedPreferences settings = AppgradeApplication.getContext().getSharedPreferences(slug, Context.MODE_PRIVATE);

		return settings.getBoolean(USER_LOGGED_IN, false);
	}
	
	public static long getParticipantId() {
		return getParticipantId(AppgradeApplication.getCurrentEventSlug());
	}
	
	public static long getParticipantId(String slug) {

		SharedPreferences settings = AppgradeApplication.getContext().getSharedPreferences(slug, Context.MODE_PRIVATE);

		return settings.getLong(USER_PERSON_ID, 0);
	}


	/**
	 * Reads from the app event's preferences, not the current event's. It returns "" when the key
	 * was never written.
	 */
	public static String getLastUsername() {
		
		SharedPreferences settings = AppgradeApplication.getContext().getSharedPreferences(AppgradeApplication.getAppEventSlug(), 0);
		
		return settings.getString(USER_LAST_USERNAME, "");
	}
	
	/**
	 * Stores the current epoch time in milliseconds under "userLastSync" for the current event.
	 * getLastSyncDate returns 0 until this has run.
	 */
	public static void saveSyncDate() {
		
		SharedPreferences settings = AppgradeApplication.getContext().getSharedPreferences(AppgradeApplication.getCurrentEventSlug(), 0);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putLong("userLastSync", Calendar.getInstance().getTimeInMillis());
		
		editor.commit();
		
	}
	
	public static long getLastSyncDate() {

		SharedPreferences settings = AppgradeApplication.getContext().getSharedPreferences(AppgradeApplication.getCurrentEventSlug(), 0);

		return settings.getLong("userLastSync", 0);
	}
	
	/**
	 * Does nothing when the user is not logged in. Otherwise it syncs bookmarks, notes and leads
	 * for the current event, then fetches mails.
	 */
	public static void syncData() {
		if (isLoggedIn()) {
			
			BookmarkManager.init(AppgradeApplication.getCurrentEventSlug()).syncBookmarks();
			NoteManager.init(AppgradeApplication.getCurrentEventSlug()).syncNotes();
			LeadManager.init(AppgradeApplication.getCurrentEventSlug()).syncLeads();

			RequestsManager.getMails();
		}
	}
	

	public static String getUserId() {
		return getUserId(AppgradeApplication.getCurrentEventSlug());
	}
	
	public static String getUserId(String eventSlug) {

		SharedPreferences settings = AppgradeApplication.getContext().getSharedPreferences(eventSlug, Context.MODE_PRIVATE);

		String id = "";
		// getLong throws when the stored value is a String, and the catch then reads the String.
		// On the first call a stored long 1234 is rewritten as "1234", and a stored 0 is rewritten
		// as "".
		try {
			// Older versions stored the id as a long; convert it to a string
			long val = settings.getLong(USER_ID, 0);
			id = (val == 0) ? "" : String.valueOf(val);
			SharedPreferences.Editor editor = settings.edit();

			editor.putString(USER_ID, id);
			editor.commit();
		} catch (Exception e) {
			id = settings.getString(USER_ID, "");
		}

		// Also maps a stored string "0" to "", so callers get "" for any missing id.
		if (id.equals("0"))
			id = "";
		return id;
	}
	
	
	public static String getLogin() {
		return getLogin(AppgradeApplication.getCurrentEventSlug());
	}
	
	public static String getLogin(String slug) {

		SharedPreferences settings = AppgradeApplication.getContext().getSharedPreferences(slug, Context.MODE_PRIVATE);

		return settings.getString(USER_USERNAME, "");
	}
	
	public static String getPassHash() {
		return getPassHash(AppgradeApplication.getCurrentEventSlug());
	}
	
	public static String getPassHash(String slug) {

		SharedPreferences settings = AppgradeApplication.getContext().getSharedPreferences(slug, Context.MODE_PRIVATE);

		return settings.getString(USER_AUTHORIZATION, "");
	}
	
	
	/**
	 * The team id comes from the database for the current event, not from the preferences.
	 */
	public static long getTeamId() {
		AppgradeDatabase dbHelper = AppgradeDatabase.getInstance();
		return dbHelper.getUserTeam(AppgradeApplication.getCurrentEventSlug());
	}
	
	public static long getTeamId(String slug) {
		AppgradeDatabase dbHelper = AppgradeDatabase.getInstance();
		return dbHelper.getUserTeam(slug);
	}
	

}
