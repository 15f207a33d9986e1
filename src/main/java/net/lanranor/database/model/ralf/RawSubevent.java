/*
 * Holds one subevent as parsed from JSON and is read-only afterwards; SubeventQuery copies every
 * field into the subevent table and builds its search text from name and address. The slug is a
 * string key of its own, separate from the numeric id, and user_level, restricted and
 * register_enable are plain ints.
 */
package net.lanranor.database.model.ralf;

/**
 * A subevent: an event inside the app event, with its own slug.
 */
public class RawSubevent extends RawEntity {
    private String slug;
    private String timezone;
    private long start_time;
    private long end_time;
    private long pub_time;
    private String address;
    private int user_level;
    private int restricted;
    private int register_enable;

    public String getSlug() {
        return slug;
    }

    public String getTimezone() {
        return timezone;
    }

    public long getStartTime() {
        return start_time;
    }

    public long getEndTime() {
        return end_time;
    }

    public long getPubTime() {
        return pub_time;
    }

    public String getAddress() {
        return address;
    }

    public int getUserLevel() {
        return user_level;
    }

    public int getRestricted() {
        return restricted;
    }

    public int getRegisterEnable() {
        return register_enable;
    }
}
