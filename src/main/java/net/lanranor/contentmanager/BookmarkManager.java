/*
 * Records bookmark actions on entities locally and mirrors them to a remote service through
 * RequestsManager. saveActionAsync creates, updates or deactivates a Bookmark cached on the
 * entity, writes it to AppgradeDatabase and issues the matching request. syncBookmarks runs a
 * chain for one event slug: post unsynced active bookmarks, then delete unsynced inactive ones,
 * then fetch user and team bookmarks. A step with nothing to send moves straight on. After a
 * request, finishPost and finishDelete resume the chain; the request callbacks are handed this
 * instance. Instances come from init, which fixes the slug used by the queries.
 */
package net.lanranor.contentmanager;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.callback.SyncManagerCallback;
import net.lanranor.contentmanager.callback.delete.DeleteBookmarkCallback;
import net.lanranor.contentmanager.callback.get.BookmarkCallback;
import net.lanranor.contentmanager.callback.post.CreateBookmarkCallback;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateBookmark;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.AsyncEntity;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;

public class BookmarkManager implements SyncManagerCallback {
	/**
	 * Set only by init; it filters the unsynced-bookmark query and picks request parameters.
	 */
	private String mEventSlug;


	/**
	 * Reuses the entity's cached bookmark of this type when one exists, so repeated actions of one
	 * type update a single bookmark.
	 */
	public static void saveActionAsync(Entity entity, String bookmark_type, String bookmark_info, long bookmark_value, int bookmark_active){
		Bookmark bookmark = entity.getBookmarks().get(bookmark_type);

		// The entity's slug is overwritten with the current application slug before the bookmark
		// copies it.
		entity.setEventSlug(AppgradeApplication.getCurrentEventSlug());

		if (bookmark == null){
			bookmark = new Bookmark();
			bookmark.setType(bookmark_type);
		}

		bookmark.setEventSlug(entity.getEventSlug());
		bookmark.setInfo(bookmark_info.trim());		
		bookmark.setActive(bookmark_active);
		bookmark.setValue(bookmark_value);
		bookmark.setMode(entity.getEntity());
		// For an AsyncEntity the local id is kept as temp link and the remote ralf id becomes the
		// link. A ralf id of 0 gives link "0", which retrieveBookmarksNotSynced skips.
		if (entity instanceof AsyncEntity){
			bookmark.setTempLink(entity.getId());
			bookmark.setLink(String.valueOf(      ((AsyncEntity) entity).getRalfId() )   );
		}else{
			bookmark.setLink(String.valueOf(entity.getId()));			
		}
		// Timestamps are stored in seconds: 5250 ms divided by 1000 gives 5.
		bookmark.setLastUpdate(Calendar.getInstance(Locale.getDefault()).getTimeInMillis() / 1000);
		bookmark.setPubDate(Calendar.getInstance(Locale.getDefault()).getTimeInMillis() / 1000);
		bookmark.setSynced(false);
		bookmark.setFromPerson(User.getParticipantId(entity.getEventSlug()));

		// An id of 0 means the bookmark is not stored yet. It is inserted, given the returned row
		// id, cached on the entity and posted.
		if(bookmark.getId() == 0){
			bookmark.setId(AppgradeDatabase.getInstance().createBookmark(bookmark, entity.getEventSlug()));

			entity.getBookmarks().put(bookmark_type, bookmark);
			RequestsManager.createBookmark(bookmark);
		} else {
			if (bookmark_active == 1) {
				AppgradeDatabase.getInstance().updateBookmark(bookmark);
				RequestsManager.updateBookmark(bookmark);
			}else {
				entity.getBookmarks().remove(bookmark_type);

				if (bookmark.getRalfId() == 0) {
					AppgradeDatabase.getInstance().deleteBookmark(bookmark);
				} else {
					AppgradeDatabase.getInstance().updateBookmark(bookmark);
					RequestsManager.deleteBookmark(bookmark);
				}
			}
		}
	}


	/**
	 * Uses empty info and passes active as both value and active flag, so active 1 saves value 1.
	 */
	public static void saveActionAsync(Entity entity, String type, int active){
		saveActionAsync(entity, type, "", active, active);
	}

	/**
	 * Builds a new active bookmark and hands it to createBookmarkSync without storing it locally.
	 * Unlike the async path, it always links by entity.getId() and leaves the entity's slug
	 * unchanged.
	 */
	public static void saveActionSync(Entity entity, String type, String name, String info){
		Bookmark bookmark = new Bookmark();
		bookmark.setType(type);
		bookmark.setName(name);
		bookmark.setInfo(info);
		bookmark.setMode(entity.getEntity());
		bookmark.setLink(String.valueOf(entity.getId()));
		bookmark.setLastUpdate(Calendar.getInstance(Locale.getDefault()).getTimeInMillis() / 1000);
		bookmark.setPubDate(Calendar.getInstance(Locale.getDefault()).getTimeInMillis() / 1000);
		bookmark.setSynced(false);
		bookmark.setActive(1);
		bookmark.setFromPerson(User.getParticipantId(entity.getEventSlug()));
		bookmark.setEventSlug(entity.getEventSlug());
		RequestsManager.createBookmarkSync(bookmark);
	}


	public static void deleteSync(Bookmark bookmark){
		RequestsManager.deleteBookmarkSync(bookmark);
	}

	public synchronized void syncBookmarks() {
		stepPost();
	}
	/**
	 * Step one takes active bookmarks (active = 1) that are not yet synced. With none pending it
	 * moves directly to step two.
	 */
	private synchronized void stepPost(){
		List<Bookmark> bookmarks = retrieveBookmarksNotSynced(1);
		if (bookmarks.size() > 0){
			createBookmarks(bookmarks);
		}else{
			stepDelete();
		}
	}

	@Override
	public void finishPost() {
		stepDelete();
	}

	/**
	 * Step two takes deactivated bookmarks that are not yet synced. With none pending it moves
	 * directly to the fetch.
	 */
	private synchronized void stepDelete(){
		List<Bookmark> bookmarksDeletedNotSynced = retrieveBookmarksNotSynced(0);
		if(bookmarksDeletedNotSynced.size() > 0){
			deleteBookmarks(bookmarksDeletedNotSynced);
		}
		else{
			stepGet();
		}
	}

	@Override
	public void finishDelete() {
		stepGet();
	}

	private synchronized void stepGet(){
		getBookmarks();
	}


	/**
	 * The only shown way to set mEventSlug; a BookmarkManager built any other way queries with a
	 * null slug.
	 */
	public static BookmarkManager init(String eventSlug) {
		BookmarkManager bookmarkManager = new BookmarkManager();
		bookmarkManager.mEventSlug = eventSlug;
		return bookmarkManager;
	}

	/**
	 * When unified login is on, bookmarks of type "read" are removed from the list before the
	 * general post, so they are never sent twice, and go out under the app event slug instead.
	 */
	private void createBookmarks(List<Bookmark> bookmarks) {
		List<Bookmark> readBookmarks = new ArrayList<Bookmark>();
		// The loop walks a copy, so removing read bookmarks from the original list during
		// iteration cannot disturb it.
		List<Bookmark> threadSafeBookmarks = new CopyOnWriteArrayList<Bookmark>(bookmarks);

		// The flag is looked up with the application slug, not mEventSlug.
		boolean unifiedLogin = ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug());
		synchronized (this){
			for (Bookmark bookmark: threadSafeBookmarks) {
				if (unifiedLogin && bookmark.getType().equals("read")) {
					readBookmarks.add(bookmark);
					bookmarks.remove(bookmark);
				}
			}
		}
		if (unifiedLogin && readBookmarks.size() > 0){
			createBookmarkReadWithUnifiedLogin(readBookmarks, AppgradeApplication.getAppEventSlug());
		}

		// The general post uses an empty type key and the slug from getEventSlugWithUnifiedLogin.
		// Without parameters nothing is sent, and this step starts no callback.
		RequestParams params = RequestsManager.getRequestParamsForUser("", AppgradeApplication.getEventSlugWithUnifiedLogin()  );
		if (this.hasAuthorization(params)) {
			ArrayList<CreateBookmark> createdBookmarks = new ArrayList<CreateBookmark>();
			for (Bookmark bookmark : bookmarks) {
				CreateBookmark createBookmark = new CreateBookmark();
				createBookmark.name = bookmark.getName();
				createBookmark.info = bookmark.getInfo();
				createBookmark.type = bookmark.getType();
				createBookmark.mode = bookmark.getMode();
				createBookmark.link = bookmark.getLink();
				createBookmark.value = bookmark.getValue();
				createBookmark.from_person = bookmark.getFromPerson();
				createBookmark.pub_date = bookmark.getPubDate();
				createdBookmarks.add(createBookmark);
			}

			// The callback gets the same list that was posted, so it works on exactly the
			// bookmarks sent.
			params.request.createBookmark(params.userId, createdBookmarks, params.source,
					new CreateBookmarkCallback(params, bookmarks, this));
		}


	}

	/**
	 * Posts read bookmarks with the "read" type key under the given slug. Its callback also gets
	 * this instance, so both posts report back to the same manager.
	 */
	private void createBookmarkReadWithUnifiedLogin (List<Bookmark> bookmarks, String eventSlug){
		RequestParams params = RequestsManager.getRequestParamsForUser("read", eventSlug);

		if(hasAuthorization(params)){
			ArrayList<CreateBookmark> createdBookmarks = new ArrayList<CreateBookmark>();
			for(Bookmark bookmark : bookmarks){
				CreateBookmark createBookmark = new CreateBookmark();
				createBookmark.name = bookmark.getName();
				createBookmark.info = bookmark.getInfo();
				createBookmark.type = bookmark.getType();
				createBookmark.mode = bookmark.getMode();
				createBookmark.link = bookmark.getLink();
				createBookmark.value = bookmark.getValue();
				createBookmark.from_person = bookmark.getFromPerson();
				createBookmark.pub_date = bookmark.getPubDate();
				createdBookmarks.add(createBookmark);
			}

			params.request.createBookmark(params.userId, createdBookmarks, params.source,
					new CreateBookmarkCallback(params, bookmarks, this));
		}
	}


	/**
	 * Authorization here means only that RequestsManager returned parameters.
	 */
	private boolean hasAuthorization(RequestParams params){
		return params != null;
	}

	//get list of bookmark who is not is sync, bookmark can be active for deleted.
	private List<Bookmark> retrieveBookmarksNotSynced(int active){
		// Selects rows that are unsynced, have the given active flag and a link other than '0',
		// and belong to the current participant and mEventSlug.
		String selectQuery = "SELECT * FROM bookmark WHERE sync = 0 AND active=" + active
				+ " AND link!='0'  AND from_person = " + User.getParticipantId(mEventSlug)
				+ " AND event_slug = '" + mEventSlug + "'";


		Cursor cursor = AppgradeDatabase.mSqliteDatabase.rawQuery(selectQuery, null);
		// Returned as a CopyOnWriteArrayList, which createBookmarks edits while looping over its
		// copy.
		List<Bookmark> bookmarks = new CopyOnWriteArrayList<Bookmark>();
		while (cursor.moveToNext()){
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
			bookmark.setLastUpdate(cursor.getLong(cursor.getColumnIndex("last_update")));
			bookmark.setPubDate(cursor.getLong(cursor.getColumnIndex("pub_date")));
			bookmark.setFromPerson(cursor.getLong(cursor.getColumnIndex("from_person")));
			bookmarks.add(bookmark);
		}
		cursor.close();
		return bookmarks;
	}

	/**
	 * Only bookmarks with a ralf id are sent: ralf ids [12, 0, 7] give [12, 7]. If none has one,
	 * no request is made.
	 */
	private void deleteBookmarks(List<Bookmark> bookmarks){
		RequestParams params = RequestsManager.getRequestParamsForUser("", mEventSlug);

		if(hasAuthorization(params)){
			List<Long> bookmarkRalfIds = new ArrayList<Long>();

			for(int i = 0 ; i < bookmarks.size() ; i++){
				if(bookmarks.get(i).getRalfId() != 0){
					bookmarkRalfIds.add(bookmarks.get(i).getRalfId());
				}
			}

			if(bookmarkRalfIds.size() > 0){
				params.request.deleteAllBookmark(params.userId, bookmarkRalfIds, params.source,
						new DeleteBookmarkCallback(params, this));
			}
		}
	}

	/**
	 * Two independent fetches, one per user and one per team, each excluding comments and sent
	 * only when its own parameters exist.
	 */
	private void getBookmarks(){
		RequestParams params = RequestsManager.getRequestParamsForUser("userbookmark", mEventSlug);
		if (hasAuthorization(params)){
			params.request.responseUserBookmark(params.userId, "type!='comment'", params.lastUpdate, params.source,
					new BookmarkCallback(params));
		}

		params = RequestsManager.getRequestParamsForTeam("teambookmark", mEventSlug);
		if (hasAuthorization(params)){
			params.request.responseTeamBookmark(params.userId, "type!='comment'", params.lastUpdate, params.source,
					new BookmarkCallback(params));
		}
	}
}
