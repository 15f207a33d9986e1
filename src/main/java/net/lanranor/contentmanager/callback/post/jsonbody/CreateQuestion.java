package net.lanranor.contentmanager.callback.post.jsonbody;

/**
 * Request body for a question to the speakers of a session (mode "ongoing", link its id).
 */
public class CreateQuestion {
    public String info;
    public String mode;
    /**
     * With mode "ongoing", link carries the session id as text.
     */
    public String link;
    public long pub_date;
    public long from_person;
    public int status;
}
