/*
 * Writes each active banner of an advertisement list into the advertisement table for one event
 * through the inherited replace; inactive rows go through the inherited delete.
 */
package net.lanranor.database.table;

import android.content.ContentValues;

import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.database.model.ralf.RawAdvertisement;

/**
 * Syncs banners: what each opens and its image.
 */
public class AdvertisementQuery extends EntityUpdater<RawAdvertisement> {

    public AdvertisementQuery(RequestJson<RawAdvertisement> json, String eventSlug) {
        mTableName = "advertisement";
        mData = json.content;
        mEventSlug = eventSlug;
    }

    @Override
    protected void insert(RawAdvertisement advertisement) {
        ContentValues values = new ContentValues();
        values.put("mode", advertisement.getMode());
        values.put("link", advertisement.getLink());
        // An explicit photo wins; otherwise the first thumbnail, else the first image, is used,
        // and "" when there are none.
        values.put("photo", advertisement.getPhoto() != null ? advertisement.getPhoto() : firstPhoto(advertisement));
        values.put("type", advertisement.getType());
        replace(advertisement, values);
    }
}
