/*
 * Builds a tabbed screen for one ongoing type and passes the user's search, filter and date
 * choices on to its list tabs. onAttach reads the type from the arguments, asks the database
 * whether upcoming, past and recommended items exist, and adds one tab for each configured name
 * that has data. The three flags and list fragments set up there are shared state for the apply
 * methods. Each apply method logs an analytics event, then pushes the new values only into list
 * fragments that exist and are currently visible.
 */
package net.lanranor.appgrade.ongoing;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.EntityListFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.framework.model.Tab;
import net.lanranor.util.ResourceManager;

public class OnGoingFragment extends EntityListFragment {

    /**
     * Each flag records, at attach time only, whether the database held that kind of item for this
     * type; the apply methods check it before touching the matching list.
     */
    private boolean mHasNextEvents;
    private boolean mHasPastEvents;
    private boolean mHasRecommendation;

    /**
     * Only the upcoming list is always created; the past and recommendation lists stay null unless
     * their tab was added, which is why every apply method also checks for null.
     */
    private OnGoingListFragment mUpcomingOnGoingFragment;
    private OnGoingListFragment mPastOnGoingFragment;
    private OnGoingListFragment mRecommendationListFragment;

    /**
     * The type is stored under "type" and onAttach reads it back through getArguments(), so
     * instances need to be built here rather than with the bare constructor.
     */
    public static OnGoingFragment newInstance(String onGoingType) {
        OnGoingFragment onGoingFragment = new OnGoingFragment();

        Bundle arguments = new Bundle();
        arguments.putString("type", onGoingType);
        onGoingFragment.setArguments(arguments);

        return onGoingFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mEntityName = "ongoing";
        mEntityType = getArguments().getString("type");

        // The config key is built from the type, so a type "music" reads "music_tab_order".
        List<String> mTabOrder = ResourceManager.getConfigList(mEntityType + "_tab_order");
        ArrayList<Tab> tabs = new ArrayList<>();

        // Counts greater than zero become the flags; a count of zero means that tab is not
        // offered.
        mHasNextEvents = AppgradeDatabase.getInstance().retrieveNextOnGoingsByType(mEntityType) > 0;
        mHasPastEvents = AppgradeDatabase.getInstance().retrievePastOnGoingsByType(mEntityType) > 0;
        mHasRecommendation = AppgradeDatabase.getInstance().hasAnyRecommendation("ongoing", mEntityType);

        // Created before the loop, whatever the order, because it is also the fallback tab when no
        // other tab qualifies.
        mUpcomingOnGoingFragment = OnGoingListFragment.newInstance(mEntityType, OnGoingListFragment.OPT_UPCOMING);

        // An empty configured order falls back to the default order with all three tab names.
        if (mTabOrder.size() == 0) {
            mTabOrder = ResourceManager.getConfigTabOrderList("upcoming,past,recommendation");
        }

        // Names matching no case are skipped, so the tabs follow the configured order minus
        // unknown names and kinds without data; for example, the order "past,upcoming" with no
        // past items yields a single Current tab.
        for (int i = 0; i < mTabOrder.size(); i++) {
            switch (mTabOrder.get(i)) {
                case "upcoming":
                    if (mHasNextEvents) {
                        tabs.add(new Tab(ResourceManager.getString(R.string.tab_current_ongoing), mUpcomingOnGoingFragment,
                                "Current " + mScreenName + " List"));
                    }
                    break;
                case "past":
                    if (mHasPastEvents) {
                        mPastOnGoingFragment = OnGoingListFragment.newInstance(mEntityType, OnGoingListFragment.OPT_PAST);
                        tabs.add(new Tab(ResourceManager.getString(R.string.tab_past_ongoing), mPastOnGoingFragment,
                                "Past " + mScreenName + " List"));
                    }
                    break;
                case "recommendation":
                    if (mHasRecommendation) {
                        // The recommendation tab reuses the upcoming option and turns on the
                        // recommendation flag instead of having an option of its own.
                        mRecommendationListFragment = OnGoingListFragment.newInstance(mEntityType, OnGoingListFragment.OPT_UPCOMING);
                        mRecommendationListFragment.setRecommendation(true);
                        tabs.add(new Tab(ResourceManager.getString(R.string.tab_recommendation), mRecommendationListFragment,
                                mScreenName + " List Recommendation"));
                    }
                    break;
            }
        }

        // When no tab qualified, a single Current tab still shows the upcoming list, so setTabs
        // never receives an empty list.
        if (tabs.size() == 0) {
            tabs.add(new Tab(ResourceManager.getString(R.string.tab_current_ongoing), mUpcomingOnGoingFragment,
                    "Tab - OnGoing Empty (no content yet)"));
        }

        setTabs(tabs);
    }

    @Override
    protected void applySearch() {
        // Only visible lists receive the new search text; a list that is not visible keeps
        // whatever search it had.
        Analytics.sendFilterEvent(mScreenName, mScreenName, mSearch);

        if (mHasNextEvents && mUpcomingOnGoingFragment != null && mUpcomingOnGoingFragment.isVisible()) {
            mUpcomingOnGoingFragment.setSearch(mSearch);
        }

        if (mHasPastEvents && mPastOnGoingFragment != null && mPastOnGoingFragment.isVisible()) {
            mPastOnGoingFragment.setSearch(mSearch);
        }

        if (mHasRecommendation && mRecommendationListFragment != null && mRecommendationListFragment.isVisible()) {
            mRecommendationListFragment.setSearch(mSearch);
        }
    }

    @Override
    protected void applyFilter() {
        Analytics.sendFilterEvent(mScreenName, mScreenName, mFilterCategoryIds);
        Analytics.sendFilterEvent(mScreenName, mScreenName, String.valueOf(mFilterFavorite));

        if (mHasNextEvents && mUpcomingOnGoingFragment != null && mUpcomingOnGoingFragment.isVisible()) {
            mUpcomingOnGoingFragment.setFavorite(mFilterFavorite);
            // The upcoming and past lists take the user's recommendation filter as it stands.
            mUpcomingOnGoingFragment.setRecommendation(mFilterRecommendation);
            mUpcomingOnGoingFragment.setCategoryIds(mFilterCategoryIds);
            mUpcomingOnGoingFragment.update();
        }

        if (mHasPastEvents && mPastOnGoingFragment != null && mPastOnGoingFragment.isVisible()) {
            mPastOnGoingFragment.setFavorite(mFilterFavorite);
            mPastOnGoingFragment.setRecommendation(mFilterRecommendation);
            mPastOnGoingFragment.setCategoryIds(mFilterCategoryIds);
            mPastOnGoingFragment.update();
        }

        if (mHasRecommendation && mRecommendationListFragment != null && mRecommendationListFragment.isVisible()) {
            mRecommendationListFragment.setFavorite(mFilterFavorite);
            // The recommendation list keeps its recommendation flag on whatever the user's filter
            // says, so a filter change cannot turn it into a plain list.
            mRecommendationListFragment.setRecommendation(true);
            mRecommendationListFragment.setCategoryIds(mFilterCategoryIds);
            mRecommendationListFragment.update();
        }
    }

    @Override
    protected void applyDates(long date) {
        // setOptions also clears each list's category ids, so choosing a date replaces any
        // category filter.
        Analytics.sendFilterEvent(mScreenName, mScreenName, String.valueOf(date));

        if (mHasNextEvents && mUpcomingOnGoingFragment != null && mUpcomingOnGoingFragment.isVisible()) {
            mUpcomingOnGoingFragment.setOptions(date);
            mUpcomingOnGoingFragment.update();
        }

        if (mHasPastEvents && mPastOnGoingFragment != null && mPastOnGoingFragment.isVisible()) {
            mPastOnGoingFragment.setOptions(date);
            mPastOnGoingFragment.update();
        }

        if (mHasRecommendation && mRecommendationListFragment != null && mRecommendationListFragment.isVisible()) {
            mRecommendationListFragment.setOptions(date);
            mRecommendationListFragment.update();
        }
    }
}
