package net.lanranor.contentmanager.callback;

/**
 * Told when a sync step of a manager has sent its new rows and its deletions.
 */
public interface SyncManagerCallback {
    /**
     * Called once the step's new rows have been sent.
     */
    void finishPost();

    /**
     * Called after the rows the server deleted are removed locally.
     */
    void finishDelete();
}
