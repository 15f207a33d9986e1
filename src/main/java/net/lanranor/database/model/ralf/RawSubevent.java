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

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public long getStartTime() {
        return start_time;
    }

    public void setStartTime(long start_time) {
        this.start_time = start_time;
    }

    public long getEndTime() {
        return end_time;
    }

    public void setEndTime(long end_time) {
        this.end_time = end_time;
    }

    public long getPubTime() {
        return pub_time;
    }

    public void setPubTime(long pub_time) {
        this.pub_time = pub_time;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getUserLevel() {
        return user_level;
    }

    public void setUserLevel(int user_level) {
        this.user_level = user_level;
    }

    public int getRestricted() {
        return restricted;
    }

    public void setRestricted(int restricted) {
        this.restricted = restricted;
    }

    public int getRegisterEnable() {
        return register_enable;
    }

    public void setRegisterEnable(int register_enable) {
        this.register_enable = register_enable;
    }
}
