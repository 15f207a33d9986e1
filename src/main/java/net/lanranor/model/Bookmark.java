/*
 * Represents one typed mark on a stored entity, such as a favorite, rating, comment or like, and
 * reads such marks back from the app database into maps keyed by type. Static tables map rating
 * values 1 to 5 to preloaded colors and to localized labels. A recommendation reader turns each
 * stored recommendation into an OnGoing, a Person or a plain Entity, placed in a map under evenly
 * spaced keys. Every read goes through the AppgradeDatabase singleton and closes each cursor it
 * opens.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.HashMap;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.ResourceManager;

public class Bookmark extends AsyncEntity {

	public static final String ENTITY = "bookmark";

    public static final String TYPE_FAVORITE = "favorite";
    public static final String TYPE_RECOMMENDATION = "recommendation";
		public static final String TYPE_POLL_ANSWER = "poll_answer";
    public static final String TYPE_VISITED = "visited";
		public static final String TYPE_CONFIRMATION = "confirmation";
		public static final String TYPE_RATING = "rating";
		public static final String TYPE_COMMENT = "comment";
		public static final String TYPE_LIKE = "like";
		public static final String TYPE_READ = "read";

    public static final String OWNER_USER = "userbookmark";
    public static final String OWNER_TEAM = "teambookmark";
	
	/**
	 * Resolved once when the class is first loaded, so resources must be reachable before any
	 * Bookmark code runs.
	 */
	public static final int ratingColor1 = ResourceManager.getColor(R.color.rating1);
	public static final int ratingColor2 = ResourceManager.getColor(R.color.rating2);
	public static final int ratingColor3 = ResourceManager.getColor(R.color.rating3);
	public static final int ratingColor4 = ResourceManager.getColor(R.color.rating4);
	public static final int ratingColor5 = ResourceManager.getColor(R.color.rating5);
    	
    /**
     * Only the async read fills from_person; the entity read leaves it at 0.
     */
    private long from_person;
    private long temp_link;
    private long lastUpdate;
    private String link;   
    private String mode;
    private long value;
    private long pub_date;
    private Person person;

    public Bookmark() {
        super(ENTITY);
    }

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public long getValue() {
		return value;
	}

	public void setValue(long value) {
		this.value = value;
	}

	public long getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public long getFromPerson() {
		return from_person;
	}

	public void setFromPerson(long from_person) {
		this.from_person = from_person;
	}

	public Person getPerson() {
		return person;
	}

	public void setPerson(Person person) {
		this.person = person;
	}

	public long getPubDate() {
		return pub_date;
	}

	public void setPubDate(long pub_date) {
		this.pub_date = pub_date;
	}

	public long getTempLink() {
		return temp_link;
	}

	public void setTempLink(long temp_link) {
		this.temp_link = temp_link;
	}

	//retrieve the entity's bookmarks, keyed by type
    public static HashMap<String, Bookmark> retrieveSingleBookmarksByEntityId(Entity entity) {
        return retrieveSingleBookmarksByEntityId(entity, AppgradeApplication.getCurrentEventSlug());
    }

    /**
     * Builds one bookmark per row for the entity within the given event slug and stores it under
     * its type. When two rows share a type the later one in cursor order replaces the earlier, so
     * each type holds a single bookmark; no rows give an empty map.
     */
    public static HashMap<String, Bookmark> retrieveSingleBookmarksByEntityId(Entity entity, String Event_slug) {

        Cursor cursor = AppgradeDatabase.getInstance().retrieveBookmarkByEntityId(entity, Event_slug);
        HashMap<String, Bookmark> data = new HashMap<String, Bookmark>();

        while(cursor.moveToNext()) {

            Bookmark bookmark = new Bookmark();

            bookmark.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            bookmark.setRalfId(cursor.getLong(cursor.getColumnIndex("ralf_id")));
            bookmark.setActive(cursor.getInt(cursor.getColumnIndex("active")));
            bookmark.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
            bookmark.setName(cursor.getString(cursor.getColumnIndex("name")));
            bookmark.setInfo(cursor.getString(cursor.getColumnIndex("info")));

            bookmark.setMode(cursor.getString(cursor.getColumnIndex("mode")));
            bookmark.setLink(cursor.getString(cursor.getColumnIndex("link")));
            bookmark.setTempLink(cursor.getLong(cursor.getColumnIndex("temp_link")));
            bookmark.setValue(cursor.getInt(cursor.getColumnIndex("value")));
            // The type must be set before the put below, because it becomes the map key; a null
            // type is stored under the null key.
            bookmark.setType(cursor.getString(cursor.getColumnIndex("type")));
            bookmark.setPubDate(cursor.getLong(cursor.getColumnIndex("pub_date")));
            bookmark.setLastUpdate(cursor.getLong(cursor.getColumnIndex("last_update")));

            data.put(bookmark.getType(), bookmark);

        }
        cursor.close();

        return data;

    }
	
	//retrieve the async entity's bookmarks, keyed by type
	public static HashMap<String, Bookmark> retrieveRatingByAsyncEntityId(AsyncEntity entity) {

		// Maps the same columns as the entity read plus from_person and sync, where only a stored
		// 1 counts as synced; the query takes no event slug, and duplicate types again keep the
		// last row.
		Cursor cursor = AppgradeDatabase.getInstance().retrieveBookmarkByAsyncEntityId(entity);
		HashMap<String, Bookmark> data = new HashMap<String, Bookmark>();

		while(cursor.moveToNext()) {

			Bookmark bookmark = new Bookmark();

			bookmark.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			bookmark.setRalfId(cursor.getLong(cursor.getColumnIndex("ralf_id")));
			bookmark.setActive(cursor.getInt(cursor.getColumnIndex("active")));
			bookmark.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
			bookmark.setName(cursor.getString(cursor.getColumnIndex("name")));
			bookmark.setInfo(cursor.getString(cursor.getColumnIndex("info")));

			bookmark.setMode(cursor.getString(cursor.getColumnIndex("mode")));
			bookmark.setLink(cursor.getString(cursor.getColumnIndex("link")));
			bookmark.setTempLink(cursor.getLong(cursor.getColumnIndex("temp_link")));
			bookmark.setValue(cursor.getInt(cursor.getColumnIndex("value")));
			bookmark.setType(cursor.getString(cursor.getColumnIndex("type")));
			bookmark.setPubDate(cursor.getLong(cursor.getColumnIndex("pub_date")));
			bookmark.setFromPerson(cursor.getLong(cursor.getColumnIndex("from_person")));
			bookmark.setLastUpdate(cursor.getLong(cursor.getColumnIndex("last_update")));
			bookmark.setSynced(cursor.getInt(cursor.getColumnIndex("sync")) == 1);

			data.put(bookmark.getType(), bookmark);
		}
		cursor.close();

		return data;

	}
	
	/**
	 * Builds a new map per call from rating value 1 to 5 to its preloaded color, so callers may
	 * modify the result without touching the shared constants.
	 */
	public static HashMap<Integer, Integer> hashRatingColors() {
		
		HashMap<Integer, Integer> mHashColors = new HashMap<Integer, Integer>();
		mHashColors.put(1, ratingColor1);
		mHashColors.put(2, ratingColor2);
		mHashColors.put(3, ratingColor3);
		mHashColors.put(4, ratingColor4);
		mHashColors.put(5, ratingColor5);
		
		return mHashColors;

	}
	
	/**
	 * Labels for lead ratings 1 to 5, read from string resources on each call; the raw HashMap
	 * return type hands callers Object values to cast.
	 */
	public static HashMap hashRatingQualification() {
		
		HashMap<Integer, String> mHashRating = new HashMap<Integer, String>();
		mHashRating.put(1, ResourceManager.getString(R.string.lead_rating_1));
		mHashRating.put(2, ResourceManager.getString(R.string.lead_rating_2));
		mHashRating.put(3, ResourceManager.getString(R.string.lead_rating_3));
		mHashRating.put(4, ResourceManager.getString(R.string.lead_rating_4));
		mHashRating.put(5, ResourceManager.getString(R.string.lead_rating_5));
		
		return mHashRating;

	}
	
	/**
	 * Same keys 1 to 5 mapped to the review labels, from very bad at 1 up to excellent at 5.
	 */
	public static HashMap hashRatingReview() {
		
		HashMap<Integer, String> mHashRating = new HashMap<Integer, String>();
		mHashRating.put(1, ResourceManager.getString(R.string.rating_very_bad));
		mHashRating.put(2, ResourceManager.getString(R.string.rating_bad));
		mHashRating.put(3, ResourceManager.getString(R.string.rating_average));
		mHashRating.put(4, ResourceManager.getString(R.string.rating_good));
		mHashRating.put(5, ResourceManager.getString(R.string.rating_excellent));
		
		return mHashRating;

	}
	
	public static int getRecommendationCount() {
		return AppgradeDatabase.getInstance().getRecommendationCount();
	}
	
	/**
	 * For each recommendation row, looks up the target entity by its mode and by link parsed as a
	 * long, so link must hold a decimal number or Long.valueOf throws. Each found target gets a
	 * key interval higher than the last, starting at interval: with interval 3 and three found
	 * targets the keys are 3, 6 and 9. Targets that are not found are skipped without using a key,
	 * and an interval of 0 puts every entry on key 0 so only the last survives.
	 */
	public static HashMap<Integer, Entity> retrieveRandomRecommendations(int interval) {
		Cursor cr = AppgradeDatabase.getInstance().retrieveRandomRecommendations();
        HashMap<Integer, Entity> data = new HashMap<Integer, Entity>();
        int index = 0;

            while(cr.moveToNext()) {
            	String mode = cr.getString(cr.getColumnIndex("mode"));
            	String link = cr.getString(cr.getColumnIndex("link"));
            	Cursor cr_rc = AppgradeDatabase.getInstance().retrieveEntityById(mode, Long.valueOf(link));
            	
	            if(cr_rc.moveToFirst()) {
	            	long id = cr_rc.getLong(cr_rc.getColumnIndex("_id"));
	            	String type = cr_rc.getString(cr_rc.getColumnIndex("type"));
	            	String name = cr_rc.getString(cr_rc.getColumnIndex("name"));
	            	String photo = "";
				    // Companies and persons read their own photo column; every other mode takes
				    // the attachment_source column of the entity row.
				    if (mode.equals(Company.ENTITY) || mode.equals("person")) {
					    photo = cr_rc.getString(cr_rc.getColumnIndex("photo"));
				    } else {
						photo = cr_rc.getString(cr_rc.getColumnIndex("attachment_source"));
				    }

            	    long start_date = 0;
            	    long end_date = 0;
            	    String company_name = "";
        		    // Ongoing dates are multiplied by 1000, turning stored seconds into
        		    // milliseconds, so 60 becomes 60000; other modes keep 0.
        		    if (mode.equals("ongoing")) {
        		    	start_date = cr_rc.getLong(cr_rc.getColumnIndex("startdate")) * 1000;
        		    	end_date = cr_rc.getLong(cr_rc.getColumnIndex("enddate")) * 1000;
        		    } else if (mode.equals("person")) {
        		    	company_name = cr_rc.getString(cr_rc.getColumnIndex("company_name"));
        		    }
        		    
					// Advanced before the put, so the first entry lands at interval rather than 0.
					index = index + interval;
        		    // The stored mode picks the built class; any mode other than ongoing and
        		    // person becomes a plain Entity carrying that mode.
        		    if (mode.equals("ongoing")) {
						OnGoing entity_bookmark = new OnGoing();
						entity_bookmark.setName(name);
						entity_bookmark.setId(id);
						entity_bookmark.setType(type);
						entity_bookmark.setPhoto(photo);
						entity_bookmark.setStartDate(start_date);
						entity_bookmark.setEndDate(end_date);
						data.put(index, entity_bookmark);
        		    } else if (mode.equals("person")) {
						Person entity_bookmark = new Person();
						entity_bookmark.setName(name);
						entity_bookmark.setId(id);
						entity_bookmark.setType(type);
						entity_bookmark.setPhoto(photo);
						entity_bookmark.setCompanyName(company_name);
						data.put(index, entity_bookmark);
        		    } else {
						Entity entity_bookmark = new Entity(mode);
						entity_bookmark.setName(name);
						entity_bookmark.setId(id);
						entity_bookmark.setType(type);
						entity_bookmark.setPhoto(photo);
						data.put(index, entity_bookmark);
        		    }

	            } 
	            // Closed whether or not a target was found, since each row opens its own lookup
	            // cursor.
	            cr_rc.close();
            }
        cr.close();

        return data;

	}

}
