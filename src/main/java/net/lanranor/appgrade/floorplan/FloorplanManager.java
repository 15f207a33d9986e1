package net.lanranor.appgrade.floorplan;

import android.database.Cursor;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

import net.lanranor.appgrade.ZoomImageViewFragment;
import net.lanranor.appgrade.floorplan.interactive.FloorplanFragment;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Floorplan;
import net.lanranor.model.Place;

/**
 * Opens the event's floorplan as its menu row says: the interactive one (drawn from the places,
 * with the given places searched), or the floorplan's image.
 */
public class FloorplanManager {
    /**
     * Any other floorplan type, or none, opens the image instead.
     */
    public static final String TYPE_INTERACTIVE = "interactive";

    /**
     * The places are used only by the interactive floorplan; the image view ignores them.
     */
    public static Fragment showFloorplan(ArrayList<Place> places) {
        if (!TYPE_INTERACTIVE.equals(Floorplan.retrieveFloorplanType())) {
            String imageUrl = "";
            Cursor cursor = AppgradeDatabase.getInstance().retrieveFloorplanImageUrl();
            // With no row the image URL stays empty.
            if (cursor.moveToFirst()) imageUrl = cursor.getString(0);
            cursor.close();
            return ZoomImageViewFragment.newInstance(imageUrl);
        }
        return FloorplanFragment.newInstance(places);
    }
}
