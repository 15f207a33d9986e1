/*
 * Models a feed item and loads it from AppgradeDatabase in two ways. retrieveAllData reads one
 * page of items for a set of types and takes author and like data from columns joined into the
 * same rows, while retrieveData reads a single item and fetches its author and hyperlinks with
 * separate queries. Like and poll-answer state is attached as Bookmark objects in the bookmark map
 * inherited from Entity, under the keys "like" and "poll_answer". Poll choices are loaded on their
 * own with retrievePollOptionsByEntryId.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.database.AppgradeDatabase;

public class Entry extends Interaction {
    /**
     * Kind name passed up to Entity; also used for the hyperlink lookup and as the tag on poll
     * options.
     */
    public static final String ENTITY = "entry";

    /**
     * Of these, only TYPE_PERSON_POST is compared against the type column within this class, in
     * retrieveAllData.
     */
    public static final String TYPE_FEATURED = "featured";
    public static final String TYPE_PUSH = "push";
    public static final String TYPE_RSS = "rss";
    public static final String TYPE_TWITTER = "twitter";
    public static final String TYPE_FACEBOOK = "facebook";
    public static final String TYPE_INSTAGRAM = "instagram";
    public static final String TYPE_NEWS = "news";
    public static final String TYPE_SHORT_POST = "short_post";
    public static final String TYPE_PERSON_POST = "person_post";
    public static final String TYPE_POLL = "poll";
    private String mode;
    private String link;
    private int premium;
    private String slug;
    private String image;
    private long pin_date;

    public Entry() {
        super(ENTITY);
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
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

    public int getPremium() {
        return premium;
    }

    public void setPremium(int premium) {
        this.premium = premium;
    }

    /**
     * types and page go straight to the database query, which decides how they filter and
     * paginate. Each row yields one Entry, and an empty page gives an empty list.
     */
    public static ArrayList<Entry> retrieveAllData(String types, long page) {
        Cursor cursor = AppgradeDatabase.getInstance().retrieveEntries(types, page);

        ArrayList<Entry> entries = new ArrayList<>();

        while (cursor.moveToNext()) {

            Entry entry = new Entry();
            entry.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            entry.setImage(cursor.getString(cursor.getColumnIndex("image")));
            entry.setPubDate(cursor.getLong(cursor.getColumnIndex("pub_date")));
            entry.setPinDate(cursor.getLong(cursor.getColumnIndex("pin_date")));
            entry.setName(cursor.getString(cursor.getColumnIndex("name")));
            entry.setInfo(cursor.getString(cursor.getColumnIndex("info")));
            entry.setMode(cursor.getString(cursor.getColumnIndex("mode")));
            entry.setLink(cursor.getString(cursor.getColumnIndex("link")));
            entry.setType(cursor.getString(cursor.getColumnIndex("type")));
            entry.setPremium(cursor.getInt(cursor.getColumnIndex("premium")));
            entry.setFromPerson(cursor.getLong(cursor.getColumnIndex("from_person")));
            entry.setLikes(cursor.getInt(cursor.getColumnIndex("like_count")));
            entry.setComments(cursor.getInt(cursor.getColumnIndex("comment_count")));
            entry.setEventSlug(cursor.getString(cursor.getColumnIndex("event_slug")));

            // info was already set above and is replaced here by a cleaned copy. The alternation
            // tries \r\n first, so a Windows line break becomes one space: "a\r\nb" turns into "a
            // b", not "a  b".
            String info = cursor.getString(cursor.getColumnIndex("info"));
            if (info != null) {
                info = info.replaceAll("\\r\\n|\\r|\\n", " ");
            }
            entry.setInfo(info);

            // A zero id means the row has no like bookmark, so none is stored; otherwise the
            // bookmark points back to this entry through its id as text.
            long id = cursor.getLong(cursor.getColumnIndex("bookmark_like_id"));
            if (id != 0) {
                Bookmark bookmark = new Bookmark();
                bookmark.setId(id);
                bookmark.setRalfId(cursor.getLong(cursor.getColumnIndex("bookmark_like_ralf_id")));
                bookmark.setActive(cursor.getInt(cursor.getColumnIndex("bookmark_like_active")));
                bookmark.setMode("entry");
                bookmark.setLink(String.valueOf(entry.getId()));
                bookmark.setType("like");
                entry.getBookmarks().put("like", bookmark);
            }

            // Only person posts with a non-zero from_person get an author, built from the joined
            // person_* columns instead of a separate lookup.
            if (entry.getType().equals(TYPE_PERSON_POST)) {
                if (entry.getFromPerson() != 0) {
                    Person person = new Person();
                    person.setId(cursor.getLong(cursor.getColumnIndex("person_id")));
                    person.setName(cursor.getString(cursor.getColumnIndex("person_name")));
                    person.setPhoto(cursor.getString(cursor.getColumnIndex("person_photo")));
                    entry.setPerson(person);
                }
            }

            entries.add(entry);
        }

        cursor.close();

        return entries;
    }

    /**
     * Each option is a Meta tagged with the entry kind and holding only name and info, kept in
     * cursor order.
     */
    public static List<Meta> retrievePollOptionsByEntryId(long entryId) {
        Cursor cursor = AppgradeDatabase.getInstance().retrievePollOptionsByEntryId(entryId);

        ArrayList<Meta> optionsList = new ArrayList<>();
        while (cursor.moveToNext()) {
            Meta option = new Meta(ENTITY);
            option.setName(cursor.getString(cursor.getColumnIndex("name")));
            option.setInfo(cursor.getString(cursor.getColumnIndex("info")));

            optionsList.add(option);
        }

        cursor.close();

        return optionsList;
    }

    /**
     * Loads one entry by id within the given event, reading only the first row of the result.
     */
    public static Entry retrieveData(long entryId, String eventSlug) {
        Cursor cursor = AppgradeDatabase.getInstance().retrieveInteractionEntityById(ENTITY, entryId, eventSlug);

        cursor.moveToFirst();
        Entry entry = new Entry();
        entry.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        entry.setEventSlug(cursor.getString(cursor.getColumnIndex("event_slug")));
        entry.setImage(cursor.getString(cursor.getColumnIndex("image")));
        entry.setPubDate(cursor.getLong(cursor.getColumnIndex("pub_date")));
        entry.setName(cursor.getString(cursor.getColumnIndex("name")));
        entry.setInfo(cursor.getString(cursor.getColumnIndex("info")));
        entry.setMode(cursor.getString(cursor.getColumnIndex("mode")));
        entry.setLink(cursor.getString(cursor.getColumnIndex("link")));
        entry.setType(cursor.getString(cursor.getColumnIndex("type")));
        entry.setPremium(cursor.getInt(cursor.getColumnIndex("premium")));
        entry.setLikes(cursor.getInt(cursor.getColumnIndex("like_count")));
        entry.setComments(cursor.getInt(cursor.getColumnIndex("comment_count")));
        // The author is attached only for a non-zero from_person and is loaded by
        // Person.retrieveData with its own query; otherwise fromPerson stays 0.
        long personId = cursor.getLong(cursor.getColumnIndex("from_person"));
        if (personId != 0) {
            entry.setFromPerson(personId);
            Person person = Person.retrieveData(personId, entry.getEventSlug());
            entry.setPerson(person);
        }

        long id = cursor.getLong(cursor.getColumnIndex("bookmark_like_id"));
        if (id != 0) {
            Bookmark bookmarklike = new Bookmark();
            bookmarklike.setId(id);
            bookmarklike.setRalfId(cursor.getLong(cursor.getColumnIndex("bookmark_like_ralf_id")));
            bookmarklike.setActive(cursor.getInt(cursor.getColumnIndex("bookmark_like_active")));
            bookmarklike.setMode("entry");
            bookmarklike.setLink(String.valueOf(entry.getId()));
            bookmarklike.setType("like");
            entry.getBookmarks().put("like", bookmarklike);
        }

        // A poll-answer bookmark also carries the chosen value and info. As with the like
        // bookmark, a zero id means none is stored.
        long bookmarPollId = cursor.getLong(cursor.getColumnIndex("bookmark_poll_id"));
        if (bookmarPollId != 0) {
            Bookmark bookmarkPoll = new Bookmark();
            bookmarkPoll.setId(bookmarPollId);
            bookmarkPoll.setValue(cursor.getLong(cursor.getColumnIndex("bookmark_poll_value")));
            bookmarkPoll.setInfo(cursor.getString(cursor.getColumnIndex("bookmark_poll_info")));
            bookmarkPoll.setRalfId(cursor.getLong(cursor.getColumnIndex("bookmark_poll_ralf_id")));
            bookmarkPoll.setActive(cursor.getInt(cursor.getColumnIndex("bookmark_poll_active")));
            bookmarkPoll.setMode("entry");
            bookmarkPoll.setLink(String.valueOf(entryId));
            bookmarkPoll.setType("poll_answer");
            entry.getBookmarks().put("poll_answer", bookmarkPoll);
        }
        // This query runs while the entry cursor is still open; that cursor is closed right after.
        entry.setHyperlinks(retrieveHyperlinksByEntityId(Entry.ENTITY, entry.getId()));

        cursor.close();

        return entry;
    }

    public long getPinDate() {
        return pin_date;
    }

    public void setPinDate(long pin_date) {
        this.pin_date = pin_date;
    }
}
