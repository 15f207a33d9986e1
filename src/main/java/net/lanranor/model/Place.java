package net.lanranor.model;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.util.SparseArray;

import java.io.Serializable;

import net.lanranor.database.AppgradeDatabase;

/**
 * A place of the floorplan, as the floorplan screens pass it around (a Bundle carries it, so it is
 * Serializable).
 */
public class Place implements Serializable {
    public static final String ENTITY = "place";

    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The colour of each floor, from the places of type "floor" (info holds "#rrggbb"), packed as
     * RGBA with alpha in the low byte.
     */
    public static SparseArray<Integer> getFloorsColor() {
        SparseArray<Integer> colors = new SparseArray<>();
        Cursor cursor = AppgradeDatabase.getInstance().retrievePlaceByType("floor");
        while (cursor.moveToNext()) {
            String info = cursor.getString(cursor.getColumnIndex("info"));
            // A null or malformed info throws here, and that floor is left out of the map.
            try {
                int argb = Color.parseColor(info);
                // For example, "#336699" parses to 0xFF336699 and packs to 0x336699FF. The
                // unsigned >>> matters, because >> would sign-extend the alpha of 0xFF and set
                // every bit.
                colors.put(cursor.getInt(cursor.getColumnIndex("floor")), (argb << 8) | (argb >>> 24));
            } catch (RuntimeException e) {
                // a floor without a colour keeps the colours of its places' types
            }
        }
        cursor.close();
        return colors;
    }

    /**
     * The extent of the map: the largest x plus the largest width, and likewise for y.
     */
    public static Point getMapSize() {
        Point size = new Point();
        Cursor cursor = AppgradeDatabase.getInstance().retrieveMapMaxSize();
        // With no row the size stays 0 by 0.
        if (cursor.moveToFirst()) {
            // For example, MAX_X 900 and MAX_WIDTH 100 give a width of 1000. The two maximums are
            // taken separately and can come from different places.
            size.x = cursor.getInt(cursor.getColumnIndex("MAX_X")) + cursor.getInt(cursor.getColumnIndex("MAX_WIDTH"));
            size.y = cursor.getInt(cursor.getColumnIndex("MAX_Y")) + cursor.getInt(cursor.getColumnIndex("MAX_HEIGHT"));
        }
        cursor.close();
        return size;
    }
}
