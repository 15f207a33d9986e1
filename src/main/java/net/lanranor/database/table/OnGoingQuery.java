/*
 * Writes each active session into the ongoing table for one event and rebuilds its category, meta,
 * hyperlink and person links. Before replacing, insert reads the alarm column of the existing row
 * and writes it back, because CONFLICT_REPLACE overwrites the whole row and would otherwise reset
 * it. Person links in rel_ongoing_person are deleted and reinserted, with the session type copied
 * into each.
 */
package net.lanranor.database.table;

import android.content.ContentValues;
import android.database.Cursor;

import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.database.model.ralf.RawOnGoing;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.StringNormalizer;

/**
 * Syncs sessions with their speakers, categories, meta and hyperlinks; a replaced row keeps its local alarm.
 */
public class OnGoingQuery extends EntityUpdater<RawOnGoing> {

    public OnGoingQuery(RequestJson<RawOnGoing> json, String eventSlug) {
        mTableName = "ongoing";
        mData = json.content;
        mEventSlug = eventSlug;
    }

    @Override
    protected void insert(RawOnGoing onGoing) {
        ContentValues values = new ContentValues();
        values.put("ext_id", onGoing.getExtId());
        values.put("type", onGoing.getType());
        values.put("name", onGoing.getName());
        values.put("info", onGoing.getInfo());
        values.put("startdate", onGoing.getStartTime());
        values.put("enddate", onGoing.getEndTime());
        values.put("search_ascii", StringNormalizer.normalize(onGoing.getName() + " " + (onGoing.getInfo() != null ? onGoing.getInfo() : "")));
        values.put("ongoing_place_name", metaValue(onGoing, "place_name"));
        // The slido field wins; when it is null the slido meta value is used, and "" when that is
        // absent too.
        values.put("slido", onGoing.getSlido() != null ? onGoing.getSlido() : metaValue(onGoing, "slido"));
        values.put("company", onGoing.getCompany());
        values.put("place", onGoing.getPlace());
        Cursor cursor = AppgradeDatabase.mSqliteDatabase.rawQuery("SELECT alarm FROM ongoing WHERE _id = ? AND event_slug = ?",
                new String[]{String.valueOf(onGoing.getId()), mEventSlug});
        // A new session has no row yet, so moveToFirst is false and alarm starts at 0; an existing
        // row with alarm 1 keeps 1.
        values.put("alarm", cursor.moveToFirst() ? cursor.getInt(0) : 0);
        cursor.close();
        replace(onGoing, values);
        manageCategoryRelations(onGoing);
        manageMetaRelations(onGoing);
        manageHyperlinkRelations(onGoing);
        // Clearing the old links first means a person removed from the session on the server loses
        // the link here.
        AppgradeDatabase.mSqliteDatabase.execSQL("DELETE FROM rel_ongoing_person WHERE ongoing_id = ? AND event_slug = ?",
                new Object[]{onGoing.getId(), mEventSlug});
        if (onGoing.getPerson() != null)
            for (Long person : onGoing.getPerson())
                AppgradeDatabase.mSqliteDatabase.execSQL("INSERT OR REPLACE INTO rel_ongoing_person(ongoing_id,person_id,ongoing_type,event_slug) VALUES (?,?,?,?)",
                        new Object[]{onGoing.getId(), person, onGoing.getType(), mEventSlug});
    }
}
