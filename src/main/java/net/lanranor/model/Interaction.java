/*
 * Extends Entity with the social data an item carries: its author id and Person, like and comment
 * counts, publish date and a list of comments. retrieveCommentsByEntityId asks AppgradeDatabase
 * for the comments of a given interaction and turns each row into a Bookmark with an attached
 * Person, closing the cursor before it returns.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.ArrayList;

import net.lanranor.database.AppgradeDatabase;

public class Interaction extends Entity {

    /**
     * Person id of the author; Entry treats 0 as having no author.
     */
    private long fromPerson;
    private Person person;
    private int likes;
    private long pub_date;
    private int comments;
    /**
     * Starts empty rather than null, so getCommentList can be iterated before any comments are
     * set.
     */
    private ArrayList<Bookmark> commentList = new ArrayList<>();

    public Interaction(String entity) {
        super(entity);
    }

    public void setFromPerson(long fromPerson) {
        this.fromPerson = fromPerson;
    }

    public long getFromPerson() {
        return fromPerson;
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public long getPubDate() {
        return pub_date;
    }

    public void setPubDate(long pub_date) {
        this.pub_date = pub_date;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public ArrayList<Bookmark> getCommentList() {
        return commentList;
    }

    public void setCommentList(ArrayList<Bookmark> commentList) {
        this.commentList = commentList;
    }

    /**
     * The whole interaction is passed, so the database method chooses which of its fields select
     * the comments. Each comment's Person is built from the joined person_name and person_photo
     * columns, with its id taken from from_person and its event slug from the comment row. The
     * result is returned, not stored in commentList.
     */
    public static ArrayList<Bookmark> retrieveCommentsByEntityId(Interaction interactionEntity) {
        Cursor cursor = AppgradeDatabase.getInstance().retrieveCommentsByEntityId(interactionEntity);

        ArrayList<Bookmark> comments = new ArrayList<>();
        while (cursor.moveToNext()) {
            Bookmark comment = new Bookmark();
            comment.setPubDate(cursor.getLong(cursor.getColumnIndex("pub_date")));
            comment.setFromPerson(cursor.getLong(cursor.getColumnIndex("from_person")));
            comment.setInfo(cursor.getString(cursor.getColumnIndex("info")));
            comment.setName(cursor.getString(cursor.getColumnIndex("name")));
            comment.setType(cursor.getString(cursor.getColumnIndex("type")));
            comment.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            comment.setRalfId(cursor.getLong(cursor.getColumnIndex("ralf_id")));
            comment.setEventSlug(cursor.getString(cursor.getColumnIndex("event_slug")));

            Person person = new Person();
            person.setId(comment.getFromPerson());
            person.setName(cursor.getString(cursor.getColumnIndex("person_name")));
            person.setPhoto(cursor.getString(cursor.getColumnIndex("person_photo")));
            person.setEventSlug(comment.getEventSlug());
            comment.setPerson(person);

            comments.add(comment);
        }

        cursor.close();

        return comments;
    }
}
