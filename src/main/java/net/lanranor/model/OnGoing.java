/*
 * Builds ongoing schedule items from rows of the app's local database and holds their extra
 * details: company, places, persons, question counts and a question-enable flag. The static
 * loaders each get a cursor from the AppgradeDatabase singleton: retrieveAllData and
 * retrieveSessions turn every row into a light item for lists, while retrieveData reads one row by
 * id and then fills in company, persons, places, categories, hyperlinks and meta. In retrieveData
 * the company must be set before getPlace runs, because getPlace looks places up by the company
 * id. Start and end dates are stored in seconds and scaled to milliseconds on load.
 */
package net.lanranor.model;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lanranor.database.AppgradeDatabase;

public class OnGoing extends ScheduleEntity {
    /**
     * Passed to the superclass and used as the entity key for the category, hyperlink and meta
     * lookups in retrieveData.
     */
    public static final String ENTITY = "ongoing";

    public static final String TYPE_ATTRACTION = "attraction";
    public static final String TYPE_CONFERENCE = "conference";
    public static final String TYPE_SHOW = "show";

    private Company company;
    private ArrayList<Place> place;
    private String slido;
    private String placeName;
    private int questionCount;
    /**
     * Filled only by retrieveData through retrieveAllPersons, so items from the list loaders leave
     * it null.
     */
    private HashMap<String, List<Entity>> persons;
    /**
     * Set only in retrieveData, from the "question_enable" meta value.
     */
    private boolean questionEnable;
    /**
     * Set only by retrieveSessions, from the question_count_pending column.
     */
    private int questionPendingCount;

    public OnGoing() {
        super(ENTITY);
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public ArrayList<Place> getPlace() {
        return place;
    }

    public void setPlace(ArrayList<Place> place) {
        this.place = place;
    }

    public String getSlido() {
        return slido;
    }

    public void setSlido(String slido) {
        this.slido = slido;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    public int getQuestionPendingCount() {
        return questionPendingCount;
    }

    public void setQuestionPendingCount(int questionPendingCount) {
        this.questionPendingCount = questionPendingCount;
    }

    /**
     * Makes one item per cursor row with id, name, dates, alarm, bookmark flags and at most one
     * category. The filter arguments are used only when isSearch is true.
     */
    public static ArrayList<OnGoing> retrieveAllData(long week, boolean isSearch, String type, String query, boolean isFavorite, boolean isRecommended, String selectedCategories, String searchString) {
        ArrayList<OnGoing> allOnGoingsByWeek = new ArrayList<>();
        Cursor cursor;

        if (isSearch)
            cursor = AppgradeDatabase.getInstance().retrieveAllOnGoingsByType(week, false, type, query, isFavorite, isRecommended, selectedCategories, searchString);
        else {
            // Outside search, the caller's filters are ignored and fixed values go in their place:
            // empty query, favorite false, recommended true, and empty categories and search
            // string.
            cursor = AppgradeDatabase.getInstance().retrieveAllOnGoingsByType(week, false, type, "", false, true, "", "");
        }

        while (cursor.moveToNext()) {
            OnGoing onGoing = new OnGoing();
            onGoing.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            onGoing.setName(cursor.getString(cursor.getColumnIndex("name")));
            // The column holds seconds, so for example 3600 becomes 3600000 ms.
            onGoing.setStartDate(cursor.getLong(cursor.getColumnIndex("startdate")) * 1000);
            onGoing.setEndDate(cursor.getLong(cursor.getColumnIndex("enddate")) * 1000);
            onGoing.setAlarm(cursor.getInt(cursor.getColumnIndex("alarm")) == 1);
            // Starts an empty list so the category read below can be appended.
            onGoing.setCategory(new ArrayList<Category>());

            // An entry is added only when its column equals 1, so a row with both flags at 0 gets
            // an empty map rather than null.
            HashMap<String, Bookmark> bookmarks = new HashMap<>();

            if (cursor.getLong(cursor.getColumnIndex("favorite")) == 1) {
                Bookmark favorite = new Bookmark();
                favorite.setActive(1);
                bookmarks.put("favorite", favorite);
            }

            if (cursor.getLong(cursor.getColumnIndex("recommendation")) == 1) {
                Bookmark recommendation = new Bookmark();
                recommendation.setActive(1);
                bookmarks.put("recommendation", recommendation);
            }

            onGoing.setBookmarks(bookmarks);

            String category_name = cursor.getString(cursor.getColumnIndex("category_name"));

            // A null or empty category name leaves the category list empty.
            if (!TextUtils.isEmpty(category_name)) {
                Category category = new Category();
                category.setName(category_name);
                category.setColor(cursor.getString(cursor.getColumnIndex("category_color")));
                onGoing.getCategory().add(category);
            }
            allOnGoingsByWeek.add(onGoing);

        }

        return allOnGoingsByWeek;
    }

    /**
     * Reads the row for the id, then runs further lookups for bookmarks, persons, places,
     * categories, hyperlinks and the question-enable meta. The steps below depend on this order.
     */
    public static OnGoing retrieveData(long id) {
        AppgradeDatabase db = AppgradeDatabase.getInstance();
        Cursor cursor = db.retrieveOnGoingById(id);

        cursor.moveToFirst();

        OnGoing onGoing = new OnGoing();
        onGoing.setId(id);
        onGoing.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
        onGoing.setName(cursor.getString(cursor.getColumnIndex("name")));
        onGoing.setType(cursor.getString(cursor.getColumnIndex("type")));
        onGoing.setInfo(cursor.getString(cursor.getColumnIndex("info")));
        onGoing.setAlarm(cursor.getInt(cursor.getColumnIndex("alarm")) == 1);
        onGoing.setSlido(cursor.getString(cursor.getColumnIndex("slido")));
        onGoing.setQuestionCount(cursor.getInt(cursor.getColumnIndex("question_count")));
        onGoing.setEventSlug(cursor.getString(cursor.getColumnIndex("event_slug")));
        onGoing.setStartDate(cursor.getLong(cursor.getColumnIndex("startdate")) * 1000);
        onGoing.setEndDate(cursor.getLong(cursor.getColumnIndex("enddate")) * 1000);

        HashMap<String, Bookmark> bookmarks = Bookmark.retrieveSingleBookmarksByEntityId(onGoing);

        onGoing.setBookmarks(bookmarks);

        Company company = new Company();
        company.setId(cursor.getLong(cursor.getColumnIndex("company")));
        company.setName(cursor.getString(cursor.getColumnIndex("company_name")));
        company.setPhoto(cursor.getString(cursor.getColumnIndex("company_photo")));
        onGoing.setCompany(company);

        onGoing.setPersons(retrieveAllPersons(id));

        // Must run after setCompany above, because getPlace reads getCompany().getId() for both of
        // its lookups.
        onGoing = getPlace(cursor, onGoing);

        onGoing.setCategory(retrieveAllCategoriesByEntity(ENTITY, onGoing.getId()));


        onGoing.setHyperlinks(retrieveHyperlinksByEntityId(ENTITY, onGoing.getId()));

        // The flag is true only when the stored meta string is exactly "1".
        onGoing.setQuestionEnable(db.retrieveMeta(ENTITY, id, "question_enable").equals("1"));

        return onGoing;
    }

    /**
     * Builds list items for sessions in the given time window, with their category text and both
     * question counts. The cursor is closed once every row has been read.
     */
    public static List<OnGoing> retrieveSessions(long sliderStartStamp, long sliderEndStamp, boolean onlyActive) {
        List<OnGoing> allSessions = new ArrayList<>();
        Cursor cursor = AppgradeDatabase.getInstance().retrieveOnGoingSessionsByTime(sliderStartStamp, sliderEndStamp, onlyActive);

        while (cursor.moveToNext()) {
            OnGoing onGoing = new OnGoing();
            onGoing.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            onGoing.setName(cursor.getString(cursor.getColumnIndex("name")));
            onGoing.setStartDate(cursor.getLong(cursor.getColumnIndex("startdate")) * 1000);
            onGoing.setEndDate(cursor.getLong(cursor.getColumnIndex("enddate")) * 1000);
            onGoing.setCategorySession(cursor.getString(cursor.getColumnIndex("category")));
            onGoing.setQuestionCount(cursor.getInt(cursor.getColumnIndex("question_count")));
            onGoing.setQuestionPendingCount(cursor.getInt(cursor.getColumnIndex("question_count_pending")));
            allSessions.add(onGoing);
        }

        cursor.close();

        return allSessions;

    }

    /**
     * Picks the display place name by fallback: ongoing_place_name first, then place_name, then
     * the company's company_place_name. It also loads the company's place list and returns the
     * same object it was given.
     */
    private static OnGoing getPlace(Cursor cursor, OnGoing onGoing) {
        ArrayList<Place> arrPlace = new ArrayList<>();

        onGoing.setPlaceName(cursor.getString(cursor.getColumnIndex("ongoing_place_name")));

        if (TextUtils.isEmpty(onGoing.getPlaceName())) {
            onGoing.setPlaceName(cursor.getString(cursor.getColumnIndex("place_name")));
        }

        // Reached only when both cursor columns were empty. If no company row exists, the name
        // stays as it was.
        if (TextUtils.isEmpty(onGoing.getPlaceName())) {
            Cursor cursor1 = AppgradeDatabase.getInstance().retrieveCompanyById(onGoing.getCompany().getId());

            if (cursor1.moveToFirst()) {
                onGoing.setPlaceName(cursor1.getString(cursor1.getColumnIndex("company_place_name")));
            }
        }

        // The place list always comes from the company id, whichever source supplied the name. It
        // stays empty when there are no rows.
        Cursor cursor1 = AppgradeDatabase.getInstance().retrievePlaceByCompanyId(onGoing.getCompany().getId());

        // A do-while after moveToFirst keeps the first row from being skipped.
        if (cursor1.moveToFirst()) {
            do {
                Place place = new Place();
                place.setId(cursor1.getLong(cursor1.getColumnIndex("_id")));
                place.setName(cursor1.getString(cursor1.getColumnIndex("name")));

                arrPlace.add(place);
            } while (cursor1.moveToNext());
        }

        onGoing.setPlace(arrPlace);

        return onGoing;
    }

    /**
     * Groups the person rows linked to this item into a map through getEntityHashMap, using the
     * "person" key.
     */
    private static HashMap<String, List<Entity>> retrieveAllPersons(long id) {
        Cursor cursor = AppgradeDatabase.getInstance().retrievePersonByOnGoingId(id);
        return getEntityHashMap("person", cursor);
    }

    public HashMap<String, List<Entity>> getPersons() {
        return persons;
    }

    public void setPersons(HashMap<String, List<Entity>> persons) {
        this.persons = persons;
    }

    public boolean isQuestionEnable() {
        return questionEnable;
    }

    public void setQuestionEnable(boolean questionEnable) {
        this.questionEnable = questionEnable;
    }
}
