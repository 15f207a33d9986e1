package net.lanranor.contentmanager.callback.post.jsonbody;

import java.util.List;

/**
 * Request body for an answer to a meeting request (status 1 accepted, 2 declined).
 */
public class MeetingResponse {
    /**
     * Field names are the JSON keys the server reads, so keep them snake_case.
     */
    public long parent;
    public int status;
    public long from_person;
    public List<Long> person;
}
