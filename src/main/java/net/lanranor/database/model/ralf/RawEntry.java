/*
 * A timeline entry row is the RawEntity fields plus what it points at (mode, link), its language,
 * author, premium value and two dates. Unlike RawCompany and RawLead, it has setters for most
 * fields (language has none), so an entry can also be built in code and then passed through
 * createListItem for insertion.
 */
package net.lanranor.database.model.ralf;

/**
 * A timeline entry.
 */
public class RawEntry extends RawEntity {
    private String mode;
    private String link;
    private String language;
    /**
     * Both dates are longs in whatever unit the API sends; an absent key leaves 0.
     */
    private long pub_date;
    private long pin_date;
    private long from_person;
    private int premium;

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

    public String getLanguage() {
        return language;
    }

    public long getPubDate() {
        return pub_date;
    }

    public void setPubDate(long pub_date) {
        this.pub_date = pub_date;
    }

    public long getPinDate() {
        return pin_date;
    }

    public void setPinDate(long pin_date) {
        this.pin_date = pin_date;
    }

    public long getFromPerson() {
        return from_person;
    }

    public void setFromPerson(long from_person) {
        this.from_person = from_person;
    }

    public int getPremium() {
        return premium;
    }

    public void setPremium(int premium) {
        this.premium = premium;
    }
}
