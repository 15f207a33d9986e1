/*
 * Holds the fields shared by the app's database-backed models and turns query cursors from
 * AppgradeDatabase into them. The instance part is plain state with getters and setters. The
 * static helpers either run a query themselves or take a cursor the caller opened; they step
 * through every row, build one object per row and close the cursor before returning, so a cursor
 * passed in cannot be read again afterwards. The map builders group rows by their type column and
 * keep cursor order inside each group. Entry reuses the hyperlink lookup and the bookmark map
 * defined here.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.ResourceManager;

public class Entity {
    public static final String META_TYPE_CONFIG = "config";
    public static final String META_TYPE_ENTITY_META = "entity_meta";

    public static final String MODE_URL = "url";
    public static final String MODE_APP = "app";

    private long id;
    private String ext_id;
    private String event_slug;
    private String name;
    private String info;
    private String type;
    /**
     * Kind name given to the constructor, such as "ongoing" or "product" in the map builders
     * below, or the table name in getDataByEntityNameAndEntityId.
     */
    private String entity;
    private String photo;
    private String categorySession;
    private List<Category> category;
    private Attachment attachment;
    private List<Hyperlink> hyperlinks;
    /**
     * Keyed by bookmark type; Entry stores its "like" and "poll_answer" bookmarks here. The
     * constructor creates it, so it is non-null until setBookmarks replaces it.
     */
    private HashMap<String, Bookmark> bookmarks;

    /**
     * Only the kind and an empty bookmark map are set; every other field keeps its default (0 or
     * null) until a setter runs.
     */
    public Entity(String entity) {
        this.entity = entity;
        bookmarks = new HashMap<>();
    }

    /*
    Getters and Setters
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getExtId() {
        return ext_id;
    }

    public void setExtId(String ext_id) {
        this.ext_id = ext_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Category> getCategory() {
        return category;
    }

    public void setCategory(List<Category> category) {
        this.category = category;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public List<Hyperlink> getHyperlinks() {
        return hyperlinks;
    }

    public void setHyperlinks(List<Hyperlink> hyperlinks) {
        this.hyperlinks = hyperlinks;
    }

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public HashMap<String, Bookmark> getBookmarks() {
        return bookmarks;
    }

    public void setBookmarks(HashMap<String, Bookmark> bookmarks) {
        this.bookmarks = bookmarks;
    }

    public String getEventSlug() {
        return event_slug;
    }

    public void setEventSlug(String event_slug) {
        this.event_slug = event_slug;
    }

    /**
     * When an attachment with at least one thumbnail is present, the first thumbnail overwrites
     * the stored photo, so it wins over setPhoto; otherwise the value from setPhoto is returned. A
     * product built by getProductsHashMap, for example, returns its attachment_source here.
     */
    public String getPhoto() {
        if (getAttachment() != null) {
            if (getAttachment().getThumbnail().size() > 0) {
                photo = getAttachment().getThumbnail().get(0);
            }
        }
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setCategorySession(String categorySession) {
        this.categorySession = categorySession;
    }

    public String getCategorySession() {
        return categorySession;
    }


    /**
     * Uses the current event's slug from AppgradeApplication and delegates to the three-argument
     * form.
     */
    public static ArrayList<Category> retrieveAllCategoriesByEntity(String entityType, long entityId) {
        return retrieveAllCategoriesByEntity(entityType, entityId, AppgradeApplication.getCurrentEventSlug());
    }

    /**
     * Only the name column is copied into each Category; an empty result gives an empty list,
     * never null.
     */
    public static ArrayList<Category> retrieveAllCategoriesByEntity(String entityType, long entityId, String eventSlug) {
        ArrayList<Category> categoryList = new ArrayList<>();

        Cursor cursor = AppgradeDatabase.getInstance().retrieveCategoryByEntityId(entityType, entityId, eventSlug);
        while (cursor.moveToNext()) {
            Category category = new Category();
            category.setName(cursor.getString(cursor.getColumnIndex("name")));

            categoryList.add(category);
        }

        cursor.close();

        return categoryList;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * Looks up one row of the given table by id. When no row matches, the returned Entity has only
     * its kind set: id stays 0 and name and type stay null.
     */
    public static Entity getDataByEntityNameAndEntityId(String entityName, long entityId) {
        Cursor cursor = AppgradeDatabase.getInstance().retrieveByTableAndId(entityName, entityId);
        Entity entity = new Entity(entityName);

        if (cursor.moveToFirst()) {
            entity.setId(entityId);
            entity.setName(cursor.getString(cursor.getColumnIndex("name")));
            entity.setType(cursor.getString(cursor.getColumnIndex("type")));
        }
        cursor.close();

        return entity;
    }

    /**
     * Builds time-range items grouped by type. The row's name goes into info, while name receives
     * a range made from the date, the start time, the attraction_hour text and the end time, with
     * both formats and the text taken from app resources.
     */
    protected static HashMap<String, List<Entity>> getOnGoingHashMap(Cursor cursor) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(ResourceManager.getString(R.string.date_format), Locale.getDefault());
        SimpleDateFormat timeFormat = new SimpleDateFormat(ResourceManager.getString(R.string.time_format), Locale.getDefault());
        String hour_as_hour = ResourceManager.getString(R.string.attraction_hour);
        HashMap<String, List<Entity>> hashMap = new HashMap<>();
        while (cursor.moveToNext()) {
            Entity entity = new Entity("ongoing");
            entity.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            entity.setInfo(cursor.getString(cursor.getColumnIndex("name")));
            entity.setType(cursor.getString(cursor.getColumnIndex("type")));
            // The columns hold seconds and SimpleDateFormat.format takes milliseconds, so a start
            // of 1,700,000,000 becomes 1,700,000,000,000.
            long startDate = cursor.getLong(cursor.getColumnIndex("startdate"))*1000;
            long endDate = cursor.getLong(cursor.getColumnIndex("enddate"))*1000;
            entity.setName((dateFormat.format(startDate) + " - " + timeFormat.format(startDate) + " " + hour_as_hour + " " + timeFormat.format(endDate)));

            // The first row of a type creates its list and later rows of that type append to it,
            // so each list keeps cursor order; a null type becomes a null key. The other builders
            // group the same way.
            List<Entity> entityList = hashMap.get(entity.getType());

            if (entityList == null) {
                entityList = new ArrayList<>();
                hashMap.put(entity.getType(), entityList);
            }

            entityList.add(entity);
        }

        cursor.close();
        return hashMap;
    }

    /**
     * Each product gets an Attachment whose thumbnail list holds exactly the attachment_source
     * value, even when that value is null, so getPhoto returns it.
     */
    protected static HashMap<String, List<Entity>> getProductsHashMap(Cursor cursor) {
        HashMap<String, List<Entity>> hashMap = new HashMap<>();

        while (cursor.moveToNext()) {
            Entity entity = new Entity("product");
            entity.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            entity.setName(cursor.getString(cursor.getColumnIndex("name")));
            entity.setType(cursor.getString(cursor.getColumnIndex("type")));

            String source = cursor.getString(cursor.getColumnIndex("attachment_source"));
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add(source);

            Attachment attachment = new Attachment();
            attachment.setThumbnail(arrayList);

            entity.setAttachment(attachment);

            List<Entity> entityList = hashMap.get(entity.getType());

            if (entityList == null) {
                entityList = new ArrayList<>();
                hashMap.put(entity.getType(), entityList);
            }

            entityList.add(entity);

        }

        cursor.close();
        return hashMap;
    }

    /**
     * Same grouping as the other builders, but yields Person objects and also reads company_name,
     * photo and event_slug.
     */
    public static HashMap<String, List<Person>> getPersonHashMap(Cursor cursor) {
        HashMap<String, List<Person>> hashMap = new HashMap<>();
        while (cursor.moveToNext()) {
            Person person = new Person();
            person.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            person.setName(cursor.getString(cursor.getColumnIndex("name")));
            person.setCompanyName(cursor.getString(cursor.getColumnIndex("company_name")));
            person.setType(cursor.getString(cursor.getColumnIndex("type")));
            person.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
            person.setEventSlug(cursor.getString(cursor.getColumnIndex("event_slug")));

            List<Person> entityList = hashMap.get(person.getType());
            if (entityList == null) {
                entityList = new ArrayList<>();
                hashMap.put(person.getType(), entityList);
            }

            entityList.add(person);

        }

        cursor.close();
        return hashMap;
    }

    /**
     * General builder for any entity name, where additional_info and photo are optional columns.
     */
    public static HashMap<String, List<Entity>> getEntityHashMap(String entityName, Cursor cursor) {
        HashMap<String, List<Entity>> hashMap = new HashMap<>();
        while (cursor.moveToNext()) {
            Entity entity = new Entity(entityName);
            entity.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            entity.setName(cursor.getString(cursor.getColumnIndex("name")));
            entity.setType(cursor.getString(cursor.getColumnIndex("type")));
            // getColumnIndex returns -1 when the cursor lacks a column; the value is read only for
            // an index above zero, so cursors without these columns still map.
            int additionalInfoColumn = cursor.getColumnIndex("additional_info");
            if (additionalInfoColumn > 0) {
                entity.setInfo(cursor.getString(additionalInfoColumn));
            }
            int photoColumn = cursor.getColumnIndex("photo");
            if (photoColumn > 0) {
                entity.setPhoto(cursor.getString(photoColumn));
            }

            List<Entity> entityList = hashMap.get(entity.getType());
            if (entityList == null) {
                entityList = new ArrayList<>();
                hashMap.put(entity.getType(), entityList);
            }
            entityList.add(entity);
        }
        cursor.close();
        return hashMap;
    }

    /**
     * Fills in the current event's slug and delegates.
     */
    protected static ArrayList<Hyperlink> retrieveHyperlinksByEntityId(String entityName, long entityId) {
        return retrieveHyperlinksByEntityId(entityName, entityId, AppgradeApplication.getCurrentEventSlug());
    }

    /**
     * Each row becomes one Hyperlink with id, icon, name and url, in cursor order; an entity
     * without links yields an empty list.
     */
    protected static ArrayList<Hyperlink> retrieveHyperlinksByEntityId(String entityName, long entityId, String eventSlug) {
        Cursor cursorHyperlinks = AppgradeDatabase.getInstance().retrieveHyperlinksByEntityId(entityName, entityId);
        ArrayList<Hyperlink> hyperlinks = new ArrayList<>();
        while (cursorHyperlinks.moveToNext()) {
            Hyperlink hyperlink = new Hyperlink();
            hyperlink.setId(cursorHyperlinks.getLong(cursorHyperlinks.getColumnIndex("_id")));
            hyperlink.setIcon(cursorHyperlinks.getString(cursorHyperlinks.getColumnIndex("icon")));
            hyperlink.setName(cursorHyperlinks.getString(cursorHyperlinks.getColumnIndex("name")));
            hyperlink.setUrl(cursorHyperlinks.getString(cursorHyperlinks.getColumnIndex("url")));

            hyperlinks.add(hyperlink);
        }
        cursorHyperlinks.close();
        return hyperlinks;
    }

}
