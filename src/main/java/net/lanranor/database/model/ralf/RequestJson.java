package net.lanranor.database.model.ralf;

import java.util.List;

/**
 * The envelope of every list the event API sends and the app bundles: the time of the newest
 * change (epoch seconds) and the rows.
 */
public class RequestJson<T> {
    /**
     * content may be null. UpdateDatabaseManager.update then changes nothing.
     */
    public long last_update;
    public List<T> content;
}
