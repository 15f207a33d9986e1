package net.lanranor.database;

/**
 * The columns of an entity table: its key and the event it belongs to.
 */
public interface EntityBaseColumns extends BaseColumns {
    /**
     * Lookups filter on this as well as the id, which keeps each event's rows apart.
     */
    String EVENT_SLUG = "event_slug";
}
