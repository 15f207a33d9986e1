package net.lanranor.database.model.ralf;

/**
 * A bookmark of the user or the team on an entity (favourite, like, rating, comment, ...).
 */
public class RawBookmark extends RawEntity {
    private String mode;
    private String link;
    private long value;
    private long last_update;
    private long pub_date;
    private long from_person;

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
        return last_update;
    }

    public void setLastUpdate(long last_update) {
        this.last_update = last_update;
    }

    public long getPubDate() {
        return pub_date;
    }

    public void setPubDate(long pub_date) {
        this.pub_date = pub_date;
    }

    public long getFromPerson() {
        return from_person;
    }

    public void setFromPerson(long from_person) {
        this.from_person = from_person;
    }
}
