/*
 * Holds one question as parsed from JSON, and its setters let code fill a question field by field.
 * mode and link name what it is attached to, pub_date holds its time, and from_person holds the
 * asker's id; QuestionQuery copies each into the question table. Unlike RawMail, from_person needs
 * no annotation because the field name matches the key.
 */
package net.lanranor.database.model.ralf;

/**
 * A question to the speakers of a session (mode "ongoing", link the session id).
 */
public class RawQuestion extends RawEntity {
    private String mode;
    private String link;
    private long pub_date;
    private int status;
    private int premium;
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

    public long getPubDate() {
        return pub_date;
    }

    public void setPubDate(long pub_date) {
        this.pub_date = pub_date;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPremium() {
        return premium;
    }

    public long getFromPerson() {
        return from_person;
    }

    public void setFromPerson(long from_person) {
        this.from_person = from_person;
    }
}
