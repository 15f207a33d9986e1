/*
 * Turns the database's stand rows into Stand objects in map units for the floorplan. A call to
 * parse first derives a scale factor from the map size, then reads every stand row. For each row
 * it chooses a display name and a colour, and computes the four corners of a rectangle. Every
 * result goes into the public list and id map, and rows whose type is not "stand" also go into the
 * service list.
 */
package net.lanranor.appgrade.floorplan.interactive;

import android.database.Cursor;
import android.graphics.Point;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Place;
import net.lanranor.util.ResourceManager;

/**
 * Class responsible for parsing the database info to be used by the floorplan creator
 */
public class ParserFloorplan {
    /**
     * The default is overwritten by mapScale at the start of parse.
     */
    private float mDrawingRatio = 12;

    /**
     * Per-floor colours keyed by floor number; a floor without an entry falls back to the
     * type-based colours.
     */
    private SparseArray<Integer> mFloorsColor = Place.getFloorsColor();

    /**
     * The public collections are filled by parse and read directly by callers; the map is keyed by
     * the stand's "_id".
     */
    public HashMap<Long, Stand> mStandHashMap = new HashMap<Long, Stand>();
    public ArrayList<Stand> mStandList = new ArrayList<Stand>();
    public ArrayList<Stand> mServiceList = new ArrayList<Stand>();

    private AppgradeDatabase mDatabase;

    private final static int STAND_COLOR = 0x828282FF;
    private final static int STAND_EMPTY_COLOR = 0x999999FF;

    public ParserFloorplan() {
        mDatabase = AppgradeDatabase.getInstance();
    }

    //Retrieve the data to be used by the Floorplan
    public void parse() {
        // Must run before any createStand, because getCoordinate multiplies by the ratio computed
        // here.
        mapScale();

        Cursor cursor = mDatabase.retrieveAllStands();

        // moveToNext from the initial position visits every row; an empty cursor adds nothing. The
        // lists are only appended to, so each call to parse adds every row again.
        while (cursor.moveToNext()) {
            createStand(cursor);
        }
        cursor.close();
    }

    // create stand
    private void createStand(Cursor cursor) {
        long idStand = cursor.getLong(cursor.getColumnIndex("_id"));
        String type = cursor.getString(cursor.getColumnIndex("type"));
        String info = cursor.getString(cursor.getColumnIndex("info"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        int floor = cursor.getInt(cursor.getColumnIndex("floor"));
        float x = cursor.getFloat(cursor.getColumnIndex("x"));
        float y = cursor.getFloat(cursor.getColumnIndex("y"));
        int width = cursor.getInt(cursor.getColumnIndex("width"));
        int height = cursor.getInt(cursor.getColumnIndex("height"));
        long exhibitorId = cursor.getLong(cursor.getColumnIndex("company__id"));
        String exhibitorName;
        
        // The flag chooses the preferred label: the "name" column when set, the "info" column
        // otherwise; either way an empty value falls back to "company_name".
        if(ResourceManager.getFlag("floorplan_title_code_enable")){
            exhibitorName = getStandName(cursor, name);
	    } else {
	    	exhibitorName = getStandName(cursor, info);
	    }
            
        Integer color = getStandColor(floor, type, exhibitorName);

        Stand stand = new Stand(getCoordinate(x,y,width,height), idStand, exhibitorId, exhibitorName, type, floor, color);

        mStandList.add(stand);
        // A repeated id replaces the earlier map entry, while the list keeps both.
        mStandHashMap.put(idStand, stand);

        // Every type other than "stand", hidden walls included, is listed as a service as well.
        if (!type.equals("stand"))
            mServiceList.add(stand);
    }

    private Integer getStandColor(int floor, String type, String exhibitorName) {
        // SparseArray.get returns null for a missing floor, and a zero colour is treated the same
        // way.
        Integer color = mFloorsColor.get(floor);
        
        if (color == null || color == 0x00000000) {
            if (type.equals("hidden_wall"))
                color = FloorplanCreator.STREET_COLOR;
            else if (type.equals("stand"))
                color = TextUtils.isEmpty(exhibitorName) ? STAND_EMPTY_COLOR : STAND_COLOR;
            else
            	color = 0x626262FF;
        }

        return color;
    }

    private String getStandName(Cursor cursor, String info) {
        // Returns the preferred value if non-empty, otherwise the company name, and "" when both
        // are empty.
        String exhibitorName = "";
        if (!TextUtils.isEmpty(info)) {
        	exhibitorName = info;
        } else {
            String expoNameBd = cursor.getString(cursor.getColumnIndex("company_name"));
            if (!TextUtils.isEmpty(expoNameBd)) {
            	exhibitorName = expoNameBd;
            }
        }
        
        return exhibitorName;
    }

    /*
     * Return a list of coordinated for a rectangle
     *
     * @param x          x coordinated without scale
     * @param y          y coordinated without scale
     * @param width      width without scale
     * @param height     height without scale
     *
     * @return           quadrilateral coordinated where:
     *                   [0] top left
     *                   [1] top right
     *                   [2] bottom left
     *                   [3] bottom right
     */
    private ArrayList<PointF> getCoordinate(float x, float y, float width, float height) {
        // Example with ratio 2, x=10, y=5, width=4, height=3: the corners are (20,10), (28,10),
        // (20,16) and (28,16).
        ArrayList<PointF> coordinate = new ArrayList<PointF>();

        coordinate.add(new PointF(x * mDrawingRatio, y * mDrawingRatio));
        coordinate.add(new PointF((x+width) * mDrawingRatio, y * mDrawingRatio));
        coordinate.add(new PointF(x * mDrawingRatio, (y+height) * mDrawingRatio));
        coordinate.add(new PointF((x+width) * mDrawingRatio, (y+height) * mDrawingRatio));

        return coordinate;
    }

    //Scale the drawing so that the larger side of the map fits in 2048 units
    private void mapScale() {
        Point mapSize = Place.getMapSize();

        float maxMapSize = 2048f;

        float mapWidth = mapSize.x;
        float mapHeight = mapSize.y;

        // Example: a 1024 by 512 map gives 2048/1024 = 2, so a raw x of 10 lands at 20.
        mDrawingRatio = maxMapSize/(mapHeight > mapWidth ? mapHeight : mapWidth);
    }
}
