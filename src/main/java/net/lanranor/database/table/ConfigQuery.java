package net.lanranor.database.table;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawConfig;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Syncs the event's configuration: each value is a meta row of mode "app" and link "0", which
 * ResourceManager reads for flags, colours, texts and lists.
 */
public class ConfigQuery extends UpdateDatabaseManager<RawConfig> {

    public ConfigQuery(RequestJson<RawConfig> json, String eventSlug) {
        mTableName = "meta";
        mData = json.content;
        mEventSlug = eventSlug;
    }

    @Override
    protected void insert(RawConfig config) {
        // A null info is stored as "". mode and link are fixed, so every config row shares the
        // same owner.
        AppgradeDatabase.mSqliteDatabase.execSQL("INSERT OR REPLACE INTO meta(event_slug,type,name,info,sort,mode,link) VALUES (?,?,?,?,?,'app','0')",
                new Object[]{mEventSlug, "config", config.getName(), config.getInfo() != null ? config.getInfo() : "", config.getSort()});
    }

    @Override
    protected void delete(RawConfig config) {
        // Rows are matched by name, not id, since config rows carry no _id.
        AppgradeDatabase.mSqliteDatabase.execSQL("DELETE FROM meta WHERE mode = 'app' AND link = '0' AND name = ? AND event_slug = ?",
                new Object[]{config.getName(), mEventSlug});
    }
}
