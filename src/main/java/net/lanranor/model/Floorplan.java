package net.lanranor.model;

import android.database.Cursor;

import net.lanranor.database.AppgradeDatabase;

/**
 * What the menu and the places say of the current event's floorplan.
 */
public class Floorplan {

    /**
     * The link of the floorplan menu row: its type, "" when the event has no floorplan.
     */
    public static String retrieveFloorplanType() {
        String type = "";
        Cursor cursor = AppgradeDatabase.getInstance().retrieveFloorplanType();
        // Only the first column of the first row counts; with no row the type stays empty.
        if (cursor.moveToFirst()) type = cursor.getString(0);
        // Closed on both paths, whether or not a row was found.
        cursor.close();
        return type;
    }

    public static boolean hasStands() {
        return AppgradeDatabase.getInstance().hasExhibitorsWithStands();
    }
}
