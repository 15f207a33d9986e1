package net.lanranor.contentmanager.callback.post.jsonbody;

/**
 * Request body for a lead team member: invited by email, or moved to another team (0 leaves it).
 */
public class NewPerson {
    /**
     * Ids are int here, unlike the long ids of the other bodies.
     */
    public int id;
    public int team;
    public String email;
    public String type;
    public String apid;
}
