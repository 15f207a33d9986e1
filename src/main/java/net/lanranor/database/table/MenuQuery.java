/*
 * Writes each active menu row into the menu table for one event and then rebuilds its meta rows,
 * stored with mode menu and link the row id.
 */
package net.lanranor.database.table;

import android.content.ContentValues;

import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.database.model.ralf.RawMenu;

/**
 * Syncs the drawer and home menu rows and their meta (home_button_subtitle, background_image).
 */
public class MenuQuery extends EntityUpdater<RawMenu> {

    public MenuQuery(RequestJson<RawMenu> json, String eventSlug) {
        mTableName = "menu";
        mData = json.content;
        mEventSlug = eventSlug;
    }

    @Override
    protected void insert(RawMenu menu) {
        ContentValues values = new ContentValues();
        values.put("name", menu.getName());
        values.put("info", menu.getInfo());
        values.put("mode", menu.getMode());
        values.put("link", menu.getLink());
        values.put("type", menu.getType());
        values.put("icon", menu.getIcon());
        values.put("sort", menu.getSort());
        replace(menu, values);
        // Runs after replace, so the meta rows are rewritten on every sync of the item; an item
        // without meta ends up with none.
        manageMetaRelations(menu);
    }
}
