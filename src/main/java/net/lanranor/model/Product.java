/*
 * Holds a listed product and loads it from the local database through static methods.
 * retrieveAllData builds light list rows with bookmark flags and at most one category taken from
 * joined columns. retrieveData loads one product with its company, bookmarks, categories and
 * hyperlinks, then passes the still-open cursor to retrievePlaceData to resolve a place name and
 * the company's places. retrieveProductImages hands its cursor to the caller, who must close it.
 */
package net.lanranor.model;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import net.lanranor.database.AppgradeDatabase;

public class Product extends Entity {

    public static final String ENTITY = "product";
    public static final String TYPE_SHOWCASE = "showcase";

    private String brand;
    private String cod;
    private int sort;
    /**
     * A boolean here, set true only when the premium column equals 1.
     */
    private boolean premium;
    /**
     * Set by retrievePlaceData from the first non-empty of three sources.
     */
    private String placeName;
    private Company company;
    /**
     * Filled from the places linked to the product's company, not to the product itself.
     */
    private ArrayList<Place> place;

    public Product() {
        super(ENTITY);
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public String getCod() {
        return cod;
    }

    public void setCod(String cod) {
        this.cod = cod;
    }

    public ArrayList<Place> getPlace() {
        return place;
    }

    public void setPlace(ArrayList<Place> place) {
        this.place = place;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public static ArrayList<Product> retrieveAllData(long page, boolean normal, String listType, String queryComplement, boolean isFavorite, boolean isRecommendation, String categoryIds, String search) {

        ArrayList<Product> dataList = new ArrayList<Product>();
        Cursor cursor;

        // With normal false, the query runs with an empty query complement, categories and search,
        // the favorite filter off and true for isRecommendation.
        if(normal)
            cursor = AppgradeDatabase.getInstance().retrieveAllProducts(page, listType, queryComplement, isFavorite, isRecommendation, categoryIds, search);
        else
            cursor = AppgradeDatabase.getInstance().retrieveAllProducts(page, listType, "", false, true, "", "");

        while(cursor.moveToNext()){

            Product product = new Product();
            product.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            // The photo comes from the joined attachment.source column rather than a photo column.
            product.setPhoto(cursor.getString(cursor.getColumnIndex("attachment.source")));
            product.setName(cursor.getString(cursor.getColumnIndex("name")));
            // A column value of 2 gives false; only exactly 1 marks the product premium.
            product.setPremium(cursor.getInt(cursor.getColumnIndex("premium")) == 1);
            product.setCategory(new ArrayList<Category>());
            product.setBookmarks(new HashMap<String, Bookmark>());

            if(cursor.getLong(cursor.getColumnIndex("favorite")) == 1){
                Bookmark bookmark = new Bookmark();
                bookmark.setActive(1);
                product.getBookmarks().put("favorite", bookmark);
            }

            if(cursor.getLong(cursor.getColumnIndex("recommendation")) == 1){
                Bookmark bookmark = new Bookmark();
                bookmark.setActive(1);
                product.getBookmarks().put("recommendation", bookmark);
            }

            // Each row carries at most one category in its joined columns; a null or empty color
            // adds no category even when a category name is present.
            String categoryTagColor = cursor.getString(cursor.getColumnIndex("category_color"));
            if(!TextUtils.isEmpty(categoryTagColor)) {
                Category category = new Category();
                category.setName(cursor.getString(cursor.getColumnIndex("category_name")));
                category.setColor(categoryTagColor);
                product.getCategory().add(category);
            }

            dataList.add(product);
        }

        cursor.close();

        return dataList;
    }

    public static Product retrieveData(long id) {

        Cursor cursor = AppgradeDatabase.getInstance().retrieveProductById(id);
        cursor.moveToFirst();

        Product product = new Product();

        product.setId(id);
        product.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
        product.setType(cursor.getString(cursor.getColumnIndex("type")));
        product.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
        product.setName(cursor.getString(cursor.getColumnIndex("name")));
        product.setInfo(cursor.getString(cursor.getColumnIndex("info")));
        product.setEventSlug(cursor.getString(cursor.getColumnIndex("event_slug")));
        product.setCod(cursor.getString(cursor.getColumnIndex("cod")));
        product.setBrand(cursor.getString(cursor.getColumnIndex("brand")));

        HashMap<String, Bookmark> bookmarks = Bookmark.retrieveSingleBookmarksByEntityId(product);
        product.setBookmarks(bookmarks);

        // The Company is built from joined columns on the product row, so it is non-null even when
        // those columns are empty.
        Company company = new Company();
        company.setId(cursor.getLong(cursor.getColumnIndex("company__id")));
        company.setName(cursor.getString(cursor.getColumnIndex("company_name")));
        company.setPhoto(cursor.getString(cursor.getColumnIndex("company_photo")));

        product.setCompany(company);

        // Categories and hyperlinks use the overloads without an event slug.
        product.setCategory(retrieveAllCategoriesByEntity(Product.ENTITY, product.getId()));

        product.setHyperlinks(retrieveHyperlinksByEntityId(Product.ENTITY, product.getId()));

        // Must run before the cursor is closed, because it reads place-name columns from the same
        // row.
        product = retrievePlaceData(cursor, product);

        cursor.close();

        return product;
    }

    /**
     * Returns only attachments of kind "image"; the caller owns the cursor and must close it.
     */
    public static Cursor retrieveProductImages(long productId) {
        Cursor mCursor = AppgradeDatabase.getInstance().retrieveAttachmentsByProductId(productId, "image");
        return mCursor;
    }

    /**
     * Picks the place name in order: product_place_name, then place_name from the product row,
     * then company_place_name from the company's row; TextUtils.isEmpty treats null and "" alike,
     * so either one moves to the next source. The product's company must already be set.
     */
    private static Product retrievePlaceData(Cursor productCursor, Product product) {

        AppgradeDatabase db = AppgradeDatabase.getInstance();
        ArrayList<Place> places = new ArrayList<>();

        product.setPlaceName(productCursor.getString(productCursor.getColumnIndex("product_place_name")));
        if(TextUtils.isEmpty(product.getPlaceName()))
            product.setPlaceName(productCursor.getString(productCursor.getColumnIndex("place_name")));

        if(TextUtils.isEmpty(product.getPlaceName())) {
            Cursor companyCursor = db.retrieveCompanyById(product.getCompany().getId());
            if (companyCursor.moveToFirst()) {
                product.setPlaceName(companyCursor.getString(companyCursor.getColumnIndex("company_place_name")));
            }
        }

        // The do-while runs only after moveToFirst succeeds and visits every row; a company with
        // no places gives an empty list, not null.
        Cursor placeCursor = db.retrievePlaceByCompanyId(product.getCompany().getId());
        if(placeCursor.moveToFirst()) {
            do {
                Place place = new Place();
                place.setId(placeCursor.getLong(placeCursor.getColumnIndex("_id")));
                place.setName(placeCursor.getString(placeCursor.getColumnIndex("name")));
                places.add(place);
            } while (placeCursor.moveToNext());
        }
        placeCursor.close();

        product.setPlace(places);

        return product;
    }
}
