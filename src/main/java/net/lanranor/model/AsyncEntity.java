package net.lanranor.model;

/**
 * An entity created on the device and synced to the server: its local _id, the server's id
 * (ralf_id, 0 until synced), whether the local copy matches the server, and its active flag.
 */
public abstract class AsyncEntity extends Entity {
    private long ralfId;
    /**
     * Kept as the raw int from the active column; no range is checked here.
     */
    private int active;
    /**
     * Note sets this to true only when the sync column holds 1.
     */
    private boolean synced;

    public AsyncEntity(String entity) {
        super(entity);
    }

    public long getRalfId() {
        return ralfId;
    }

    public void setRalfId(long ralfId) {
        this.ralfId = ralfId;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }
}
