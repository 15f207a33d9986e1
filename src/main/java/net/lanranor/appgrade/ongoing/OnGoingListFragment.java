/*
 * Shows a paged list of ongoing items for one type and one option (upcoming, past or favorite),
 * loaded off the main thread by OnGoingTask. onCreate reads the arguments and any saved filters,
 * then starts the first load; loadItems restarts from page zero, and the scroll listener calls
 * loadMoreItems when the end of the list is reached. Each task builds a condition string from the
 * option, search and date, fetches one page and, on an empty first page, falls back to other
 * queries. updateOnGoingList then appends the page, decides whether more pages remain, and picks
 * the empty view.
 */
package net.lanranor.appgrade.ongoing;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.Calendar;

import net.lanranor.framework.app.StickyListFragment;
import net.lanranor.model.OnGoing;
import net.lanranor.views.LoadingView;

public class OnGoingListFragment extends StickyListFragment {

    /**
     * Option values arrive through the "option_filter" argument; configureQuery turns upcoming and
     * past into end-date conditions and favorite into the favorite flag.
     */
    public final static int OPT_FAVORITE = 1;
    public final static int OPT_PAST = 2;
    public final static int OPT_UPCOMING = 3;
    private final static String OPT_FILTER = "option_filter";
    /**
     * These two flags gate the scroll listener: a new page is requested only while the last page
     * was full and no task is running.
     */
    protected boolean mHasMoreItems;
    protected boolean mIsLoading;
    private long mCurrentPage;
    private String mCategoryIds;
    private long mDate = 0;
    private View mView;
    /**
     * Set when the first page came from the last fallback query; it stays set for later pages of
     * the same list and changes both the query's second argument and the empty view.
     */
    private boolean mRecommendationList;
    private ArrayList<OnGoing> mOnGoings;
    private OnGoingTask mOnGoingTask;
    private OnGoingAdapter mListAdapter;
    private LoadingView mLoadingView;
    private int mOpt;

    public OnGoingListFragment() {
        mOnGoingTask = new OnGoingTask();
        mOnGoings = new ArrayList<>();
    }

    public static OnGoingListFragment newInstance(String type, int opt) {
        OnGoingListFragment listFragment = new OnGoingListFragment();

        Bundle arguments = new Bundle();
        arguments.putString("list_type", type);
        arguments.putInt(OPT_FILTER, opt);
        listFragment.setArguments(arguments);

        return listFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoadingView = new LoadingView(getContext());

        mListEntity = "ongoing";
        mListType = getArguments().getString("list_type");
        mOpt = getArguments().getInt(OPT_FILTER);
        if (savedInstanceState != null) {
            // The stored values are restored before the first load so it runs with them.
            mCategoryIds = savedInstanceState.getString("mCategoryIds", mCategoryIds);
            mDate = savedInstanceState.getLong("mDate", mDate);
            mIsFavorite = savedInstanceState.getBoolean("mIsFavorite", mIsFavorite);
            mIsRecommendation = savedInstanceState.getBoolean("mIsRecommendation", mIsRecommendation);
        }

        // The adapter must exist before loadItems, because loadItems clears the list and hands it
        // to the adapter.
        mListAdapter = new OnGoingAdapter(getActivity(), mOnGoings);
        loadItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = super.onCreateView(inflater, container, savedInstanceState);
        configureList();
        hideEmptyView();
        return mView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mCategoryIds", mCategoryIds);
        outState.putBoolean("mIsFavorite", mIsFavorite);
        outState.putBoolean("mIsRecommendation", mIsRecommendation);
        outState.putLong("mDate", mDate);
    }

    private String configureQuery() {
        // Every clause starts with " AND ", so the result is only a suffix of extra conditions and
        // is empty when nothing applies.
        String query = "";
        switch (mOpt) {
            case OPT_PAST:
                // The current time divided by 1000 gives epoch seconds, so end dates are compared
                // in seconds: past means already ended, upcoming means not yet ended.
                query += " AND ongoing.enddate < " + Calendar.getInstance().getTimeInMillis() / 1000;
                break;
            case OPT_UPCOMING:
                query += " AND ongoing.enddate > " + Calendar.getInstance().getTimeInMillis() / 1000;
                break;
            case OPT_FAVORITE:
                // Favorite adds no clause; it sets mIsFavorite, which is passed to
                // retrieveAllData.
                mIsFavorite = true;
                break;
        }
        if (!TextUtils.isEmpty(mSearch)) {
            // Only a placeholder is added here; the search text itself travels to retrieveAllData
            // separately as mSearch.
            query += " AND ongoing.search_ascii LIKE ? ";
        }

        // A date of 0 means no date filter.
        if (mDate != 0) {
            query += queryFilterDate();
        }
        return query;
    }

    /**
     * Gives the bounds of the local day containing mDate. For a mDate at 14:30 on some day, start
     * becomes 00:00:00 and end becomes 23:59:59 of that day, both divided by 1000 into seconds;
     * the strict comparisons leave out items starting exactly on either bound.
     */
    private String queryFilterDate() {
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(mDate);
        startCalendar.set(Calendar.HOUR_OF_DAY, 0);
        startCalendar.set(Calendar.MINUTE, 0);
        startCalendar.set(Calendar.SECOND, 0);

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(mDate);
        endCalendar.set(Calendar.HOUR_OF_DAY, 23);
        endCalendar.set(Calendar.MINUTE, 59);
        endCalendar.set(Calendar.SECOND, 59);
        return " AND ongoing.startdate > " + startCalendar.getTimeInMillis() / 1000 + " AND ongoing.startdate < " + endCalendar.getTimeInMillis() / 1000;
    }

    private void configureList() {
        mListView.setFastScrollEnabled(true);
        mListView.setAdapter(mListAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Do nothing
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!mIsLoading && mHasMoreItems) {
                    // For example, a first visible item of 12 with 8 items visible gives 20, which
                    // equals a total of 20 and loads the next page.
                    int lastInScreen = firstVisibleItem + visibleItemCount;
                    if (lastInScreen == totalItemCount) {
                        loadMoreItems();
                    }
                }
            }
        });
        // An empty adapter gets the loading footer, and a filled one has it removed.
        if (mListAdapter.getCount() == 0) {
            mListView.addFooterView(mLoadingView);
        } else {
            mListView.removeFooterView(mLoadingView);
        }
    }

    @Override
    public void update() {
        // Removing before adding keeps exactly one footer, since adding the same view again would
        // show it twice.
        mListView.removeFooterView(mLoadingView);
        mListView.addFooterView(mLoadingView);
        loadItems();
    }

    public void setRecommendation(boolean isRecommendation) {
        mIsRecommendation = isRecommendation;
    }

    /**
     * A date clears the category ids and setCategoryIds clears the date, so each of the two
     * filters replaces the other.
     */
    public void setOptions(long date) {
        mCategoryIds = "";
        mDate = date;
    }

    public void setCategoryIds(String categoryId) {
        mDate = 0;
        mCategoryIds = categoryId;
    }

    private void loadItems() {
        // A running task is cancelled so that its page is not appended to the list that is cleared
        // below for the new load.
        if (mIsLoading) {
            mOnGoingTask.cancel(true);
        }
        mCurrentPage = 0;
        // mOpt is read again from the arguments on each reset because the fallback in
        // doInBackground overwrites it.
        mOpt = getArguments().getInt(OPT_FILTER);
        mOnGoings.clear();
        mListAdapter.updateData(mOnGoings);
        mOnGoingTask = new OnGoingTask();
        mOnGoingTask.execute();
    }

    protected void loadMoreItems() {
        // The next page keeps the current mOpt and mRecommendationList, so it follows whichever
        // query the first page ended on.
        mCurrentPage++;
        mOnGoingTask = new OnGoingTask();
        mOnGoingTask.execute();
    }

    private void updateOnGoingList(ArrayList<OnGoing> onGoings) {
        final int LIMIT = 20;

        mListView.removeFooterView(mLoadingView);

        // Only a page of exactly 20 rows counts as possibly followed by more. For example, 20 rows
        // re-add the footer and keep paging, and 7 rows stop it; a last page of exactly 20 leads
        // to one more request that returns nothing.
        mHasMoreItems = onGoings.size() == LIMIT;
        if (mHasMoreItems) {
            mListView.addFooterView(mLoadingView);
        }

        if (onGoings.size() > 0) {
            mOnGoings.addAll(onGoings);
            mListAdapter.updateData(mOnGoings);
        }

        // When the list holds fallback results, the empty view is shown with its second flag true
        // even though items exist; otherwise it appears only when nothing was loaded. Both
        // branches pass whether a search, category or date filter is active.
        if (mRecommendationList && mOnGoings.size() > 0) {
            boolean hasFilter = !TextUtils.isEmpty(mSearch) || !TextUtils.isEmpty(mCategoryIds) || mDate != 0;
            showEmptyView(hasFilter, true);
        } else if (mOnGoings.size() == 0) {
            boolean isFiltering = !TextUtils.isEmpty(mSearch) || !TextUtils.isEmpty(mCategoryIds) || mDate != 0;
            showEmptyView(isFiltering, false);
        } else {
            hideEmptyView();
        }
    }

    private class OnGoingTask extends AsyncTask<Void, Void, ArrayList<OnGoing>> {

        @Override
        protected void onPreExecute() {
            // Reset on each first-page load so the fallback flag holds for the pages of this list.
            if (mCurrentPage == 0) {
                mRecommendationList = false;
            }
            // This runs on the main thread during execute, so the scroll listener cannot start a
            // second task before the background work begins.
            mIsLoading = true;
        }

        @Override
        protected ArrayList<OnGoing> doInBackground(Void... voids) {
            // The second argument is true for normal pages and false once mRecommendationList is
            // set; configureQuery runs here on the background thread with the current field
            // values.
            ArrayList<OnGoing> onGoings = OnGoing.retrieveAllData(
                    mCurrentPage,
                    !mRecommendationList,
                    mListType,
                    configureQuery(),
                    mIsFavorite,
                    mIsRecommendation,
                    mCategoryIds,
                    mSearch);

            // An empty first page of upcoming recommendations retries as past. mOpt stays OPT_PAST
            // until the next first-page load, so scrolls query past items.
            if (mCurrentPage == 0 && mIsRecommendation && mOpt == OPT_UPCOMING && onGoings.size() == 0) {
                mOpt = OnGoingListFragment.OPT_PAST;
                onGoings = OnGoing.retrieveAllData(
                        mCurrentPage,
                        true,
                        mListType,
                        configureQuery(),
                        mIsFavorite,
                        mIsRecommendation,
                        mCategoryIds,
                        mSearch);
            }

            // The last fallback retries any empty first page with the second argument false, and
            // mRecommendationList marks the list so that later pages and updateOnGoingList follow
            // it.
            if (mCurrentPage == 0 && onGoings.size() == 0) {
                mRecommendationList = true;
                onGoings = OnGoing.retrieveAllData(
                        mCurrentPage,
                        false,
                        mListType,
                        configureQuery(),
                        mIsFavorite,
                        mIsRecommendation,
                        mCategoryIds,
                        mSearch);
            }
            return onGoings;
        }

        @Override
        protected void onPostExecute(ArrayList<OnGoing> onGoings) {
            updateOnGoingList(onGoings);
            // mIsLoading is cleared only after the results are applied, so the scroll listener
            // stays blocked while the footer and list change.
            mIsLoading = false;
        }
    }
}
