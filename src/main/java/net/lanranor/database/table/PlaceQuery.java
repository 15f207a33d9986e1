/*
 * Writes each active floorplan place into the place table for one event, copying x, y, width,
 * height and floor unchanged. No relation rows are written for places, so only the row itself is
 * replaced; inactive places go through the inherited delete.
 */
package net.lanranor.database.table;

import android.content.ContentValues;

import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.database.model.ralf.RawPlace;

/**
 * Syncs the places of the floorplan: floors, stands, walls and services.
 */
public class PlaceQuery extends EntityUpdater<RawPlace> {

    public PlaceQuery(RequestJson<RawPlace> json, String eventSlug) {
        mTableName = "place";
        mData = json.content;
        mEventSlug = eventSlug;
    }

    @Override
    protected void insert(RawPlace place) {
        ContentValues values = new ContentValues();
        values.put("ext_id", place.getExtId());
        values.put("type", place.getType());
        values.put("name", place.getName());
        values.put("info", place.getInfo());
        values.put("x", place.getX());
        values.put("y", place.getY());
        values.put("width", place.getWidth());
        values.put("height", place.getHeight());
        values.put("floor", place.getFloor());
        replace(place, values);
    }
}
