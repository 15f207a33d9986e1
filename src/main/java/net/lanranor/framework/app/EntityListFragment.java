/*
 * Base fragment for entity lists that filter by category, favourite, recommendation, start date
 * and search text. onCreate loads the category cursor and the date labels, and it reopens a filter
 * whose stored open flag is set. Menu items open the CategoryList activity or a date dialog. Their
 * results, and each change in the search text, are stored in fields and passed to applyFilter,
 * applyDates and applySearch. These hooks do nothing here; subclasses override them to reload the
 * list.
 */
package net.lanranor.framework.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.lanranor.R;
import net.lanranor.appgrade.category.CategoryList;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.StringNormalizer;

public class EntityListFragment extends TabFragment{

    /**
     * onActivityResult acts only on a result that carries this code, so results from other
     * activities the fragment starts are ignored.
     */
    public static final int FILTER_REQUEST_CODE = 102;

    /**
     * Sent to CategoryList as CATEGORY_IDS and replaced by the value that activity returns; this
     * class never parses it.
     */
    protected String mFilterCategoryIds = "";
    protected Boolean mFilterFavorite = false;
    protected Boolean mFilterRecommendation = false;
    protected Cursor mCursorCategories;
    protected String mSearch = "";
    /**
     * Index 0 holds the "all dates" label, and each later index holds one formatted start date. So
     * the length is always the number of dates plus one.
     */
    private CharSequence[] mDateList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The categories must be loaded before isCategoryFilterOpen, and mDateList before
        // isDateFilterOpen, because each check reads its data and would hit a null otherwise.
        mCursorCategories = getCategoriesFromBD();
        
        if(isCategoryFilterOpen()) {
            showFilterCategories();
        }

        mDateList = getDatesFromBD();
        if(isDateFilterOpen()) {
            showFilterDates();
        }
    }

    protected boolean isCategoryFilterOpen() {
        // The flag key is built from the entity type; for example, type "talk" gives
        // "talk_category_filter_open".
        boolean isFilterOpen = ResourceManager.getFlag(mEntityType + "_category_filter_open");
        // The filter reopens only when more than one category exists, even if the flag is set.
        return isFilterOpen && (mCursorCategories.getCount() > 1);
    }
    
    private boolean isDateFilterOpen() {
        boolean isFilterOpen = ResourceManager.getFlag(mEntityType + "_date_filter_open");
        // Length above 1 means at least one real date besides the "all" entry.
        return isFilterOpen && (mDateList.length > 1);
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // When a search is active, the query is written back without submitting it and the field
        // is expanded. This keeps the text visible when the menu is rebuilt.
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        if (!TextUtils.isEmpty(mSearch)) {
            searchView.setQuery(mSearch, false);
            searchView.setIconified(false);
            // clear focus from SearchView
            searchView.clearFocus();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_menu_entity, menu);
        // If onCreate has not filled the cursor or the date list yet, they are loaded here.
        if (mCursorCategories == null) {
            mCursorCategories = getCategoriesFromBD();
        }
        if (mCursorCategories.getCount() == 0) {
            // The filter item is removed only when there are no categories. With exactly one
            // category the item stays, though onCreate will not reopen the filter by itself.
            menu.removeItem(R.id.menu_filter);
        }
        if(mDateList == null) {
            mDateList = getDatesFromBD();
        }
        // A length below 2 means only the "all" label exists, so the calendar item is removed.
        if(mDateList.length < 2) {
            menu.removeItem(R.id.menu_calendar);
        }

        configureSearch(menu);
    }
    
    @Override 
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.menu_filter) {
            showFilterCategories();
        } else if(itemId ==R.id.menu_calendar) {
            showFilterDates();
        }
        // Returns true for every item, including ids this class does not handle.
        return true;
    }
    
    private void showFilterDates() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(mDateList, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                long date = 0;
                // Choosing index 0, the "all" entry, passes 0. For any other index the label is
                // parsed back with the same pattern that formatted it, so any part of the time
                // that the pattern drops is lost. A parse failure also leaves 0, the same as
                // "all".
                if(which!=0) {
                    try {
                        SimpleDateFormat formatter = new SimpleDateFormat(ResourceManager.getString(R.string.date_format_year), Locale.getDefault());
                        Date dateParse = formatter.parse(mDateList[which].toString());
                        date = dateParse.getTime();
                    } catch (ParseException e) {}
                }
                applyDates(date);
            }
        });
        builder.setTitle(ResourceManager.getString(R.string.menu_dates));
        builder.show();
    }

    private CharSequence[] getDatesFromBD() {
        // Only the "ongoing" entity name has dates; for any other name the empty array removes the
        // calendar item and keeps the date filter closed.
        if(!mEntityName.equals("ongoing")) {
            return new CharSequence[0];
        }
        Cursor c = AppgradeDatabase.getInstance().retrieveOnGoingsDatesByType(mEntityType, "", 0L);
        // Also writes mDateList directly. For example, a cursor with 3 rows gives an array of 4,
        // with index 0 for "all" and indexes 1 to 3 for the dates.
        mDateList = new CharSequence[c.getCount() + 1];

        SimpleDateFormat formatter = null;
        formatter = new SimpleDateFormat(ResourceManager.getString(R.string.date_format_year), Locale.getDefault());
        int index = 1;
        mDateList[0] = ResourceManager.getString(R.string.filter_date_all);
        while (c.moveToNext()) {
            // startdate is stored in seconds and multiplied to milliseconds for the formatter; for
            // example, 1,700,000,000 becomes 1,700,000,000,000.
            mDateList[index++] = formatter.format(c.getLong(c
                    .getColumnIndex("startdate")) * 1000L);
        }
        c.close();
        return mDateList;
    }

    protected Cursor getCategoriesFromBD() {
        return AppgradeDatabase.getInstance().retrieveCategoryByEntity(mEntityName, mEntityType);
    }

    protected void configureSearch(Menu menu) {
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu
                .findItem(R.id.menu_search));
        searchView.setQueryHint(ResourceManager.getString(R.string.menu_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returns false so SearchView still carries out its default submit handling after
                // the keyboard is hidden.
                KeyboardResources.hideKeyboard(getActivity());
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // mSearch holds the normalized text, so the raw new text is compared against that
                // normalized value. applySearch runs only when the text has changed.
                if(!mSearch.equals(newText)) {
                    mSearch = StringNormalizer.normalize(newText);
                    applySearch();
                }
                return false;
            }
        });
    }

    private void showFilterCategories() {
        Intent i = new Intent(getActivity(), CategoryList.class);
        // Hands the entity name, entity type and current filter state to CategoryList, so it opens
        // with the current selection.
        i.putExtra("MODE", mEntityName);
        i.putExtra("LINK", mEntityType);
        i.putExtra("CATEGORY_IDS", mFilterCategoryIds);
        i.putExtra("FAVORITE_SELECTED", mFilterFavorite);
        i.putExtra("RECOMMENDATION_SELECTED", mFilterRecommendation);
        this.startActivityForResult(i, FILTER_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == FILTER_REQUEST_CODE) {
            // Only CATEGORY_IDS and FAVORITE_SELECTED are checked. If RECOMMENDATION_SELECTED is
            // missing, Bundle.getBoolean returns false.
            if (data.hasExtra("CATEGORY_IDS") && data.hasExtra("FAVORITE_SELECTED")) {
                mFilterCategoryIds = data.getExtras().getString("CATEGORY_IDS");
                mFilterFavorite = data.getExtras().getBoolean("FAVORITE_SELECTED");
                mFilterRecommendation = data.getExtras().getBoolean("RECOMMENDATION_SELECTED");
                applyFilter();
            }
        }
    }
    
    /**
     * These three hooks are empty here; subclasses override them to apply the stored search,
     * filter or date to their list.
     */
    protected void applySearch() {}
    
    protected void applyFilter() {}
    
    protected void applyDates(long date) {}
}
