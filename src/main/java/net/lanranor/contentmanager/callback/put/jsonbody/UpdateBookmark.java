package net.lanranor.contentmanager.callback.put.jsonbody;

/**
 * Request body for a change to a bookmark the server has (id is the server's id).
 */
public class UpdateBookmark {
    /**
     * Unlike CreateBookmark, this body has no from_person field.
     */
    public long id;
    public String name;
    public String info;
    public String type;
    public String mode;
    public String link;
    public long value;
    public long pub_date;
}
