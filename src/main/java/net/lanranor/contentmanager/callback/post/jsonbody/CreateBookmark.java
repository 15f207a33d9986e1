package net.lanranor.contentmanager.callback.post.jsonbody;

/**
 * Request body for a new bookmark (favourite, like, rating, comment, ...) on an entity.
 */
public class CreateBookmark {
    /**
     * Field names are the JSON keys, so they stay snake_case. mode and link name the target
     * entity.
     */
    public String name;
    public String info;
    public String type;
    public String mode;
    public String link;
    public long value;
    public long from_person;
    public long pub_date;
}
