/*
 * Builds Question objects from database cursors, either a single question by id or a list for an
 * ongoing id and status. Both readers fill the inherited interaction fields, attach a Person, and
 * add a "like" Bookmark under the key "like" only when the row has a non-zero bookmark id. Each
 * reader closes its cursor before returning. Status is set only by the list reader, so a question
 * loaded by id keeps the default 0, which equals STATUS_PENDING.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.ArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.AppgradeDatabase;

public class Question extends Interaction {
	public static final String ENTITY = "question";
	public static final String ONGOING = "question:ongoing";
	
	/**
	 * Holds one of the STATUS_* values below; it stays 0 (STATUS_PENDING) unless setStatus is
	 * called.
	 */
	private int status;
	public static final int STATUS_PENDING = 0;
	public static final int STATUS_DECLINED = 1;
	public static final int STATUS_APPROVED = 2;
	public static final int STATUS_ANSWERED = 3;
	
	public Question() {
		super(ENTITY);
	}
	
	public void setStatus(int newStatus) {
		status = newStatus;
	}
	
	public int getStatus() {
		return status;
	}
	
	
	public static Question retrieveQuestionById(long id) {
		
		AppgradeDatabase dbHelper = AppgradeDatabase.getInstance();
		// An unknown id yields null; the cursor is closed before returning.
		Cursor cr = dbHelper.retrieveInteractionEntityById(ENTITY, id, "");
		if (!cr.moveToFirst()) {
			cr.close();
			return null;
		}
		
		Question question = new Question();
		
		question.setId(cr.getLong(cr.getColumnIndex("_id")));
		question.setInfo(cr.getString(cr.getColumnIndex("info")));
		question.setPubDate(cr.getLong(cr.getColumnIndex("pub_date")));
		question.setType(cr.getString(cr.getColumnIndex("type")));
		question.setLikes(cr.getInt(cr.getColumnIndex("like_count")));
		question.setComments(cr.getInt(cr.getColumnIndex("comment_count")));
		question.setEventSlug(cr.getString(cr.getColumnIndex("event_slug")));

		// A from_person of 0 means the row has no author, so neither fromPerson nor person is set.
		// Otherwise the Person is loaded by a second query using the current event slug, not this
		// row's event_slug.
		long fromPersonId = cr.getLong(cr.getColumnIndex("from_person"));
		if (fromPersonId != 0) {
			question.setFromPerson(fromPersonId);
			
			Person participant = Person.retrieveData(fromPersonId, AppgradeApplication.getCurrentEventSlug());
			question.setPerson(participant);
		}
		
		// The Bookmark is attached only when bookmark_like_id is non-zero; otherwise it is dropped
		// and the bookmark map gets no "like" entry. Its link is the question id as text, so id 42
		// gives "42".
		Bookmark bookmark = new Bookmark();
		long bookmarkId = cr.getLong(cr.getColumnIndex("bookmark_like_id"));
		if (bookmarkId != 0) {
			bookmark.setId(bookmarkId);
			bookmark.setRalfId(cr.getLong(cr.getColumnIndex("bookmark_like_ralf_id")));
			bookmark.setActive(cr.getInt(cr.getColumnIndex("bookmark_like_active")));
			bookmark.setMode("question");
			bookmark.setLink(String.valueOf(question.getId()));
			bookmark.setType("like");
			
			question.getBookmarks().put("like", bookmark);
		}
		cr.close();
		
		return question;
	}
	
	
	
	/**
	 * Returns an empty list, never null, when the cursor has no rows. The column names differ from
	 * the single lookup ("like" and "comment" rather than like_count and comment_count), and the
	 * Person is built from this row's name column instead of a separate query.
	 */
	public static ArrayList<Question> retrieveQuestionsByOnGoing(long onGoingId, int status) {
		
		AppgradeDatabase dbHelper = AppgradeDatabase.getInstance();
		Cursor cr = dbHelper.retrieveQuestionsByOnGoingId(onGoingId, status);
		
		ArrayList<Question> questions = new ArrayList<Question>();
		
		while(cr.moveToNext()) {
			Question question = new Question();
			question.setId(cr.getLong(cr.getColumnIndex("_id")));
			question.setInfo(cr.getString(cr.getColumnIndex("info")));
			question.setFromPerson(cr.getLong(cr.getColumnIndex("from_person")));
			question.setLikes(cr.getInt(cr.getColumnIndex("like")));
			question.setComments(cr.getInt(cr.getColumnIndex("comment")));
			question.setStatus(cr.getInt(cr.getColumnIndex("status")));
			question.setEventSlug(cr.getString(cr.getColumnIndex("event_slug")));
			
			Person participant = new Person();
			participant.setId(cr.getLong(cr.getColumnIndex("from_person")));
			participant.setName(cr.getString(cr.getColumnIndex("name")));
			// The person and the bookmark take the question's own event slug here, unlike in
			// retrieveQuestionById.
			participant.setEventSlug(question.getEventSlug());
			question.setPerson(participant);
			
			Bookmark bookmark = new Bookmark();
			// These columns are read for every row but are used only when bookmarkId is non-zero.
			int bookmarkSaved = cr.getInt(cr.getColumnIndex("bookmark_like_active"));

			long bookmarkId = cr.getLong(cr.getColumnIndex("bookmark_like_id"));
			long ralfId = cr.getLong(cr.getColumnIndex("bookmark_like_ralf_id"));
			if (bookmarkId != 0) {
				bookmark.setId(bookmarkId);
				bookmark.setRalfId(ralfId);
				bookmark.setActive(bookmarkSaved);
				bookmark.setMode("question");
				bookmark.setLink(String.valueOf(question.getId()));
				bookmark.setType("like");
				bookmark.setEventSlug(question.getEventSlug());
				
				question.getBookmarks().put("like", bookmark);
			}

			questions.add(question);
		}
		cr.close();
		
		return questions;
	}
	
}
