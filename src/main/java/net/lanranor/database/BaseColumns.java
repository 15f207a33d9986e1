package net.lanranor.database;

/**
 * The key column every table shares.
 */
public interface BaseColumns {
    /**
     * _id is the key name Android's CursorAdapter requires.
     */
    String _ID = "_id";
}
