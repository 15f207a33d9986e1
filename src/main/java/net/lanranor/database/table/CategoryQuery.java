/*
 * Writes category records from a request payload into the category table for one event, and
 * removes them together with their categoryRelation rows. The constructor keeps the payload's
 * content list and the event slug. The insert and delete overrides each handle one record, and
 * every row they write or match is scoped by that slug.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawCategory;
import net.lanranor.database.model.ralf.RequestJson;

public class CategoryQuery extends UpdateDatabaseManager<RawCategory> {

    /**
     * Compiled once per instance and reused for every insert. Any row that conflicts on a unique
     * key is replaced instead of failing the insert.
     */
    private SQLiteStatement sqLiteStatement = AppgradeDatabase.mSqliteDatabase.compileStatement(
            "INSERT OR REPLACE INTO category(_id,event_slug,ext_id,name,parent,info,color,login_option) VALUES (?,?,?,?,?,?,?,?)");

    public CategoryQuery(RequestJson<RawCategory> rawCategoryRequestJson, String eventSlug) {
        mTableName = "category";
        mData = rawCategoryRequestJson.content;
        mEventSlug = eventSlug;
    }

    @Override
    public void insert(RawCategory category) {
        // The statement is shared across records, so bindings from the previous category are
        // cleared before new values are bound.
        sqLiteStatement.clearBindings();
        sqLiteStatement.bindLong(1, category.getId());
        sqLiteStatement.bindString(2, mEventSlug);
        // Null strings are bound as empty strings because SQLiteStatement.bindString rejects null.
        sqLiteStatement.bindString(3, category.getExtId() != null ? category.getExtId() : "");
        sqLiteStatement.bindString(4, category.getName() != null ? category.getName() : "");
        sqLiteStatement.bindLong(5, category.getParent());
        sqLiteStatement.bindString(6, category.getInfo() != null ? category.getInfo() : "");
        sqLiteStatement.bindString(7, category.getColor() != null ? category.getColor() : "");
        sqLiteStatement.bindLong(8, category.getLoginOption());
        sqLiteStatement.execute();
    }

    @Override
    public void delete(RawCategory category) {
        // The relation rows are removed before the category row. Both deletes match the id, passed
        // as its string form, within the current event only.
        AppgradeDatabase.mSqliteDatabase.execSQL(
                "DELETE FROM categoryRelation WHERE category_id = ? AND " +
                        "event_slug = ?",
                new Object[]{String.valueOf(category.getId()), mEventSlug});
        AppgradeDatabase.mSqliteDatabase.execSQL(
                "DELETE FROM category WHERE _id = ? AND event_slug = ?",
                new Object[]{String.valueOf(category.getId()), mEventSlug});
    }
}
