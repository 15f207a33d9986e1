package net.lanranor.contentmanager.callback.put.jsonbody;

/**
 * Request body for a moderator's decision on a question (1 declined, 2 approved, 3 answered).
 */
public class UpdateQuestion {
    /**
     * The same id is sent to the server and matched against question._id locally.
     */
    private long id;
    private int status;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
