/*
 * Extends the shared entity with a link and a mode for advertisement records, and reads the ids of
 * stored advertisements of one type from the app database.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.ArrayList;

import net.lanranor.database.AppgradeDatabase;

public class Advertisement extends Entity {
	
	public static final String ENTITY = "advertisement";
	
	public static final String ADVERTISEMENT_TYPE_BANNER = "banner";

	public static final String TYPE_BANNER_DYNAMIC = "banner_";
	public static final String TYPE_SKIN = "skin";
	
    private String link;
	private String mode;

    public Advertisement() {
        super(ENTITY);
    }

    public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	/**
	 * Collects the _id of each row the database returns for the type, in cursor order; no rows
	 * give an empty list, and the cursor is closed before returning.
	 */
	public static ArrayList<Long> retrieveIds(String advertisementType) {
		Cursor cr = AppgradeDatabase.getInstance().retrieveAdvertisementsByType(advertisementType);
		ArrayList<Long> data = new ArrayList<Long>();
			while(cr.moveToNext()) {				
				data.add(cr.getLong(cr.getColumnIndex("_id")));
			}
		cr.close();
		return data;
	}

}
