/*
 * Provides the shared write steps for entity tables. replace stores the row keyed by _id and
 * event_slug, and the manage methods rebuild each kind of related row (categories, attachments,
 * meta, hyperlinks) that points back by mode, the table name, and link, the row id. Each manage
 * method deletes the existing relations first and then inserts the current ones, so calling it
 * twice with the same item yields the same rows. delete removes the row and the relations of all
 * four kinds. Subclasses must set mTableName and mEventSlug before any of these run, since every
 * statement uses them.
 */
package net.lanranor.database.table;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawEntity;
import net.lanranor.database.model.ralf.RawHyperlink;

/**
 * An UpdateDatabaseManager for entity tables, whose rows carry categories, attachments, meta and
 * hyperlinks related by mode (the table) and link (the row id).
 */
public abstract class EntityUpdater<T extends RawEntity> extends UpdateDatabaseManager<T> {

    @Override
    protected void delete(T item) {
        // Converted once to a string and reused both as the row key and as the link value of every
        // relation table below.
        String id = String.valueOf(item.getId());
        AppgradeDatabase.mSqliteDatabase.execSQL("DELETE FROM " + mTableName + " WHERE _id = ? AND event_slug = ?",
                new Object[]{id, mEventSlug});
        // Clears this row's relations in all four tables by the same mode, link and event_slug
        // triple, so none of its category, attachment, meta or hyperlink rows stay behind.
        for (String table : new String[]{"categoryRelation", "attachment", "meta", "hyperlink"}) {
            AppgradeDatabase.mSqliteDatabase.execSQL("DELETE FROM " + table + " WHERE mode = ? AND link = ? AND event_slug = ?",
                    new Object[]{mTableName, id, mEventSlug});
        }
    }

    protected void manageCategoryRelations(T item) {
        AppgradeDatabase.mSqliteDatabase.execSQL("DELETE FROM categoryRelation WHERE mode = ? AND link = ? AND event_slug = ?",
                new Object[]{mTableName, String.valueOf(item.getId()), mEventSlug});
        if (item.getCategory() == null) return;
        for (Long categoryId : item.getCategory()) {
            // The category id fills both _id and category_id; if a row conflicts, OR REPLACE
            // overwrites it instead of failing the transaction.
            AppgradeDatabase.mSqliteDatabase.execSQL("INSERT OR REPLACE INTO categoryRelation(_id,event_slug,category_id,link,mode) VALUES (?,?,?,?,?)",
                    new Object[]{categoryId, mEventSlug, categoryId, String.valueOf(item.getId()), mTableName});
        }
    }

    protected void manageAttachmentRelations(T item) {
        AppgradeDatabase.mSqliteDatabase.execSQL("DELETE FROM attachment WHERE mode = ? AND link = ? AND event_slug = ?",
                new Object[]{mTableName, item.getId(), mEventSlug});
        if (item.getAttachment() == null) return;
        // Images are written before thumbnails; each list entry becomes one attachment row tagged
        // with its type and with sync set to 1.
        insertAttachments(item, "image", item.getAttachment().getImage());
        insertAttachments(item, "thumbnail", item.getAttachment().getThumbnail());
    }

    private void insertAttachments(T item, String type, List<String> sources) {
        if (sources == null) return;
        for (String source : sources) {
            AppgradeDatabase.mSqliteDatabase.execSQL("INSERT INTO attachment(event_slug,type,source,mode,link,sync) VALUES (?,?,?,?,?,1)",
                    new Object[]{mEventSlug, type, source, mTableName, item.getId()});
        }
    }

    /**
     * Inserts or replaces a row of this table, its key (_id, event_slug) added.
     */
    protected void replace(T item, ContentValues values) {
        // The key columns are put last, so they override any _id or event_slug the caller placed
        // in values; CONFLICT_REPLACE then overwrites a conflicting row instead of failing.
        values.put("_id", item.getId());
        values.put("event_slug", mEventSlug);
        AppgradeDatabase.mSqliteDatabase.insertWithOnConflict(mTableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    protected void manageMetaRelations(T item) {
        AppgradeDatabase.mSqliteDatabase.execSQL("DELETE FROM meta WHERE mode = ? AND link = ? AND event_slug = ?",
                new Object[]{mTableName, String.valueOf(item.getId()), mEventSlug});
        if (item.getMeta() == null) return;
        // Each map entry becomes one meta row of type entity_meta, named by the key, with the
        // value as info.
        for (String name : item.getMeta().keySet()) {
            AppgradeDatabase.mSqliteDatabase.execSQL("INSERT OR REPLACE INTO meta(event_slug,type,name,info,mode,link) VALUES (?,?,?,?,?,?)",
                    new Object[]{mEventSlug, "entity_meta", name, item.getMeta().get(name), mTableName, String.valueOf(item.getId())});
        }
    }

    protected void manageHyperlinkRelations(T item) {
        // Receives the table name, row id and event slug, matching the mode, link and event_slug
        // written below.
        AppgradeDatabase.getInstance().deleteHyperlink(mTableName, item.getId(), mEventSlug);
        if (item.getHyperlink() == null) return;
        for (RawHyperlink hyperlink : item.getHyperlink()) {
            AppgradeDatabase.mSqliteDatabase.execSQL("INSERT OR REPLACE INTO hyperlink(_id,event_slug,name,url,mode,link,icon) VALUES (?,?,?,?,?,?,?)",
                    new Object[]{hyperlink.getId(), mEventSlug, hyperlink.getName(), hyperlink.getUrl(), mTableName,
                            String.valueOf(item.getId()), hyperlink.getIcon()});
        }
    }

    /**
     * The first thumbnail, else the first image, else "".
     */
    protected String firstPhoto(T item) {
        // Thumbnails win only when non-empty: thumbnail [] with image ["a.jpg"] gives "a.jpg", and
        // null for both gives "".
        if (item.getAttachment() == null) return "";
        List<String> photos = item.getAttachment().getThumbnail() != null && !item.getAttachment().getThumbnail().isEmpty()
                ? item.getAttachment().getThumbnail() : item.getAttachment().getImage();
        return photos != null && !photos.isEmpty() ? photos.get(0) : "";
    }

    /**
     * Returns "" rather than null when the meta map or the key is missing, so callers can store
     * the result straight into a column.
     */
    protected String metaValue(T item, String name) {
        return item.getMeta() != null && item.getMeta().containsKey(name) ? item.getMeta().get(name) : "";
    }
}
