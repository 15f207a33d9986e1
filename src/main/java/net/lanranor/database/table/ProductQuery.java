/*
 * Writes product records from a request payload into the product table for one event. insert first
 * handles the category and attachment relations and then writes the product row. The row reads the
 * place name from meta and stores a normalized search string built from the name and info.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawProduct;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.util.StringNormalizer;

public class ProductQuery extends EntityUpdater<RawProduct> {

    /**
     * Sixteen parameters in column order, compiled once and rebound for each product. A row that
     * clashes on a unique key is replaced.
     */
    private SQLiteStatement sqLiteStatement = AppgradeDatabase.mSqliteDatabase.compileStatement(
            "INSERT OR REPLACE INTO product(_id,event_slug,ext_id,type,name,info,cod,brand," +
                    "sort,premium,ongoing,place,company,person,search_ascii," +
                    "product_place_name) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

    public ProductQuery(RequestJson<RawProduct> rawProductRequestJson, String eventSlug) {
        mTableName = "product";
        mData = rawProductRequestJson.content;
        mEventSlug = eventSlug;
    }

    @Override
    public void insert(RawProduct product) {
        // The relations are handled before the product row is written.
        insertOrUpdateRelations(product);
        insertOrUpdateProduct(product);
    }

    private void insertOrUpdateProduct(RawProduct product) {
        String placeName = "";

        // The place name falls back to an empty string when meta is null or lacks place_name.
        if (product.getMeta() != null && product.getMeta().containsKey("place_name"))
            placeName = product.getMeta().get("place_name");

        sqLiteStatement.clearBindings();
        sqLiteStatement.bindLong(1, product.getId());
        sqLiteStatement.bindString(2, mEventSlug);
        sqLiteStatement.bindString(3, product.getExtId() != null ? product.getExtId() : "");
        sqLiteStatement.bindString(4, product.getType() != null ? product.getType() : "");
        sqLiteStatement.bindString(5, product.getName() != null ? product.getName() : "");
        sqLiteStatement.bindString(6, product.getInfo() != null ? product.getInfo() : "");
        sqLiteStatement.bindString(7, product.getCod() != null ? product.getCod() : "");
        sqLiteStatement.bindString(8, product.getBrand() != null ? product.getBrand() : "");
        sqLiteStatement.bindLong(9, product.getSort());
        sqLiteStatement.bindLong(10, product.getPremium());
        sqLiteStatement.bindLong(11, product.getOngoing());
        sqLiteStatement.bindLong(12, product.getPlace());
        sqLiteStatement.bindLong(13, product.getCompany());
        sqLiteStatement.bindLong(14, product.getPerson());
        sqLiteStatement.bindString(15, getSearchString(product));
        sqLiteStatement.bindString(16, placeName);
        sqLiteStatement.execute();
    }

    /**
     * Joins the non-empty name and info with a space, then normalizes the result. For example,
     * "Lamp" and "LED" give "Lamp LED" before normalizing, and an empty name with info "LED" gives
     * " LED".
     */
    private String getSearchString(RawProduct product) {
        String result = "";
        if (!TextUtils.isEmpty(product.getName()))
            result = product.getName();

        if (!TextUtils.isEmpty(product.getInfo()))
            result += " " + product.getInfo();

        return StringNormalizer.normalize(result);
    }


    /**
     * Category relations are handled before attachment relations.
     */
    private void insertOrUpdateRelations(RawProduct product) {
        manageCategoryRelations(product);
        manageAttachmentRelations(product);
    }
}
