/*
 * Writes each active hyperlink of a list of its own into the hyperlink table, taking mode and link
 * from the hyperlink itself rather than from an owning entity. Inactive ones go through the
 * inherited delete, keyed by _id and event_slug.
 */
package net.lanranor.database.table;

import android.content.ContentValues;

import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.database.model.ralf.RawHyperlink;

/**
 * Syncs the hyperlinks the event sends as a list of their own.
 */
public class HyperlinkQuery extends EntityUpdater<RawHyperlink> {

    public HyperlinkQuery(RequestJson<RawHyperlink> json, String eventSlug) {
        mTableName = "hyperlink";
        mData = json.content;
        mEventSlug = eventSlug;
    }

    @Override
    protected void insert(RawHyperlink hyperlink) {
        ContentValues values = new ContentValues();
        values.put("name", hyperlink.getName());
        values.put("url", hyperlink.getUrl());
        values.put("mode", hyperlink.getMode());
        values.put("link", hyperlink.getLink());
        values.put("icon", hyperlink.getIcon());
        replace(hyperlink, values);
    }
}
