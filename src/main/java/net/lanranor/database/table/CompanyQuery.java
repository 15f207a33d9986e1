/*
 * Turns each exhibitor of a company list into a company row plus its relation rows for one event.
 * insert writes the row first through replace. It then rebuilds the category, attachment and
 * hyperlink relations and the rel_company_place links, each by deleting the old ones and inserting
 * the current set, so a repeated sync leaves no stale links. Called from update, all of these
 * writes share its single transaction.
 */
package net.lanranor.database.table;

import android.content.ContentValues;

import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.database.model.ralf.RawCompany;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.StringNormalizer;

/**
 * Syncs exhibitors with their stands, categories, images and hyperlinks.
 */
public class CompanyQuery extends EntityUpdater<RawCompany> {

    public CompanyQuery(RequestJson<RawCompany> json, String eventSlug) {
        mTableName = "company";
        mData = json.content;
        mEventSlug = eventSlug;
    }

    @Override
    protected void insert(RawCompany company) {
        ContentValues values = new ContentValues();
        values.put("type", company.getType());
        values.put("ext_id", company.getExtId());
        // Falls back to "" so the name column gets no null when the server omits it.
        values.put("name", company.getName() != null ? company.getName() : "");
        values.put("info", company.getInfo());
        values.put("address", company.getAddress());
        values.put("phone", company.getPhone());
        values.put("email", company.getEmail());
        values.put("site", company.getSite());
        values.put("photo", firstPhoto(company));
        // Search text is the name and info joined by a space, with a null info replaced by "",
        // then passed through StringNormalizer.
        values.put("search_ascii", StringNormalizer.normalize(company.getName() + " " + (company.getInfo() != null ? company.getInfo() : "")));
        // Stores only the number of product ids, 0 when the list is absent.
        values.put("product_count", company.getProduct() != null ? company.getProduct().size() : 0);
        values.put("company_place_name", metaValue(company, "place_name"));
        values.put("premium", company.getPremium());
        replace(company, values);
        manageCategoryRelations(company);
        manageAttachmentRelations(company);
        manageHyperlinkRelations(company);
        // Clearing the company's place links first makes the loop below write the full current
        // set, so a place dropped on the server disappears here too.
        AppgradeDatabase.mSqliteDatabase.execSQL("DELETE FROM rel_company_place WHERE company_id = ? AND event_slug = ?",
                new Object[]{company.getId(), mEventSlug});
        if (company.getPlace() != null)
            for (Long place : company.getPlace())
                AppgradeDatabase.mSqliteDatabase.execSQL("INSERT OR REPLACE INTO rel_company_place(company_id,place_id,event_slug) VALUES (?,?,?)",
                        new Object[]{company.getId(), place, mEventSlug});
    }
}
