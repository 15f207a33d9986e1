package net.lanranor.contentmanager.callback.post.jsonbody;

import java.util.List;

/**
 * Request body for a message, meeting request or appointment (times in seconds).
 */
public class CreateMail {
    public String name;
    public String local;
    public String info;
    public String type;
    /**
     * Seconds, so divide System.currentTimeMillis() by 1000 before setting.
     */
    public long start_time;
    public long end_time;
    public long from_person;
    public List<Long> person;
    public int status;
    public long parent;
}
