package net.lanranor.contentmanager.callback.post.jsonbody;

import java.util.List;

/**
 * Request body for a note and the exhibitors it is attached to.
 */
public class CreateNote {
    public long id;
    public String name;
    public String info;
    public long pub_date;
    /**
     * Server ids of the exhibitors, not local _id values.
     */
    public List<Long> company;
}
