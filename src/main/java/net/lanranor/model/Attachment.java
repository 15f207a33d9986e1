/*
 * Groups the media sources attached to one stored entity into image and thumbnail lists by
 * scanning that entity's attachment rows in the app database. The two-argument lookup supplies the
 * application's current event slug and delegates to the three-argument one, which does the
 * reading.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.AppgradeDatabase;

public class Attachment {

    public static final String TYPE_THUMBNAIL = "thumbnail";
    public static final String TYPE_IMAGE = "image";

    private List<String> image = new ArrayList();
    private List<String> thumbnail = new ArrayList();
		private List<String> small_image = new ArrayList();
		private int sync = 0;

		public List<String> getThumbnail() {
			return thumbnail;
		}

		public void setThumbnail(List<String> thumbnail) {
			this.thumbnail = thumbnail;
		}

		public List<String> getImage() {
			return image;
		}

		public void setImage(List<String> image) {
			this.image = image;
		}

		public List<String> getSmallImage() {
			return small_image;
		}
	
		public void setSmallImage(List<String> small_image) {
			this.small_image = small_image;
		}
	
		public int getSync() {
			return sync;
		}
	
		public void setSync(int sync) {
			this.sync = sync;
		}
	
	public static Attachment retrieveAttachmentByEntityId(String mode, long id) {
		return retrieveAttachmentByEntityId(mode, id, AppgradeApplication.getCurrentEventSlug());
	}
	
	public static Attachment retrieveAttachmentByEntityId(String mode, long id, String eventSlug) {
		Cursor cr = AppgradeDatabase.getInstance().retrieveAttachmentsByEntityId(mode, id, eventSlug);

		// A fresh attachment starts with empty lists, so an entity with no rows yields empty lists
		// rather than null.
		Attachment attachment = new Attachment();
		while (cr.moveToNext()) {				
			String type = cr.getString(cr.getColumnIndex("type"));
			String source = cr.getString(cr.getColumnIndex("source"));

			// Rows of any other type are ignored, and a null type makes the string switch throw a
			// NullPointerException; small_image and sync are never filled here.
			switch (type) {
				case Attachment.TYPE_IMAGE:
						attachment.getImage().add(source);
					break;
				case Attachment.TYPE_THUMBNAIL:
						attachment.getThumbnail().add(source);
					break;
			}
		}
		cr.close();

		return attachment;
	}

}
