/*
 * Writes each active subevent into the subevent table for one event, then rebuilds its category,
 * attachment and hyperlink relations in that order, each clearing the previous set first. Unlike
 * companies and sessions, its search text joins the name with the address, not the info.
 */
package net.lanranor.database.table;

import android.content.ContentValues;

import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.database.model.ralf.RawSubevent;
import net.lanranor.util.StringNormalizer;

/**
 * Syncs subevents with their categories, images and hyperlinks.
 */
public class SubeventQuery extends EntityUpdater<RawSubevent> {

    public SubeventQuery(RequestJson<RawSubevent> json, String eventSlug) {
        mTableName = "subevent";
        mData = json.content;
        mEventSlug = eventSlug;
    }

    @Override
    protected void insert(RawSubevent subevent) {
        ContentValues values = new ContentValues();
        values.put("ext_id", subevent.getExtId());
        values.put("type", subevent.getType());
        values.put("name", subevent.getName());
        values.put("info", subevent.getInfo());
        values.put("slug", subevent.getSlug());
        values.put("timezone", subevent.getTimezone());
        values.put("start_time", subevent.getStartTime());
        values.put("end_time", subevent.getEndTime());
        values.put("pub_time", subevent.getPubTime());
        values.put("address", subevent.getAddress());
        // A null address is replaced by "", so a subevent named Expo without an address gives
        // "Expo " before StringNormalizer processes it.
        values.put("search_ascii", StringNormalizer.normalize(subevent.getName() + " " + (subevent.getAddress() != null ? subevent.getAddress() : "")));
        values.put("user_level", subevent.getUserLevel());
        values.put("restricted", subevent.getRestricted());
        values.put("register_enable", subevent.getRegisterEnable());
        replace(subevent, values);
        // Runs after replace, so the relations are rebuilt on every sync even when the row itself
        // is unchanged.
        manageCategoryRelations(subevent);
        manageAttachmentRelations(subevent);
        manageHyperlinkRelations(subevent);
    }
}
