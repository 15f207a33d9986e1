package net.lanranor.database.model.ralf;

/**
 * A bookmark of the user or the team on an entity (favourite, like, rating, comment, ...).
 */
public class RawBookmark extends RawEntity {
    /**
     * Getters only: these rows are filled from JSON, not by app code.
     */
    private String mode;
    private String link;
    private long value;
    /**
     * The snake_case field names are the JSON keys, and the getters give the camelCase names.
     */
    private long last_update;
    private long pub_date;
    private long from_person;

    public String getMode() {
        return mode;
    }

    public String getLink() {
        return link;
    }

    public long getValue() {
        return value;
    }

    public long getLastUpdate() {
        return last_update;
    }

    public long getPubDate() {
        return pub_date;
    }

    public long getFromPerson() {
        return from_person;
    }
}
