/*
 * Shows a searchable list of leads loaded page by page by a background task, with every page
 * appended to one shared list that feeds the adapter. loadItems restarts from page 0, and
 * loadMoreItems fetches the next page when the list is scrolled to the end. updateLeadList then
 * appends the page, shows or hides the loading footer, and chooses between the list and an empty
 * view. A swipe refresh starts a content sync service; when a local "UPDATE_DONE" broadcast
 * arrives while the fragment is resumed, the list reloads from the start.
 */
package net.lanranor.appgrade.lead;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.EventContentManager;
import net.lanranor.framework.app.ListFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Lead;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.LoadingView;
import net.lanranor.views.Toast;

public class LeadListFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String LEAD_TYPE     = "LeadType";
    private static final String LEAD_OWNER_ID = "LeadOwnerId";
    /**
     * Owner filter passed to each query; starts at 0, is set from the arguments in onCreate, and
     * may then be replaced by the current participant's id.
     */
    private long                mLeadOwnerId;

    private LeadAdapter               mListAdapter;
    /**
     * A new instance is made for every load because an AsyncTask can run only once.
     */
    private LeadTask                  mLeadTask    = new LeadTask();
    /**
     * The one list the adapter shows; pages are appended to it and loadItems clears it.
     */
    private ArrayList<Lead>           mLeads       = new ArrayList<Lead>();
    private LoadingView               mLoadingView;
    private View                      mView;
    private String                    mSearch      = "";

    /**
     * True from a task's onPreExecute until its onPostExecute, which blocks scroll-triggered page
     * loads while one is running.
     */
    protected boolean                 mIsLoading;
    /**
     * Set after each page and true only when that page held exactly 20 leads.
     */
    protected boolean                 mHasMoreItems;
    /**
     * Marks a refresh this fragment started, so the update receiver reacts only to syncs it asked
     * for.
     */
    private boolean                   mIsRefreshing = false;

    /**
     * Zero-based page index passed to the query; reset to 0 on each full reload and incremented
     * for each further page.
     */
    private long                      mCurrentPage;

    public LeadListFragment() {
        mLeadOwnerId = 0;
    }

    /**
     * Stores the list type and owner id in the arguments bundle, which the fragment keeps across
     * recreation; onCreate reads them back.
     */
    public static LeadListFragment newInstance(String leadType, long leadOwnerId) {
        LeadListFragment listFragment = new LeadListFragment();

        Bundle bundle = new Bundle();
        bundle.putString(LEAD_TYPE, leadType);
        bundle.putLong(LEAD_OWNER_ID, leadOwnerId);
        listFragment.setArguments(bundle);

        return listFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoadingView = new LoadingView(getContext());
        mListEntity = "lead";
        mListType = getArguments().getString(LEAD_TYPE);
        mLeadOwnerId = getArguments().getLong(LEAD_OWNER_ID);
        mListAdapter = new LeadAdapter(getActivity(), mLeads);

        // When this flag is set for the current event, the owner id from the arguments is
        // overridden so the query uses the participant id from User.
        if (ResourceManager.getFlag("lead_hide_team_leads_enable", AppgradeApplication.getAppEventSlug())) {
            mLeadOwnerId = User.getParticipantId();
        }
        // The first load starts before the view exists; the adapter must already be built because
        // loadItems calls updateData on it.
        loadItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = super.onCreateView(inflater, container, savedInstanceState);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        configureList();
        hideEmptyView();

        return mView;
    }

    /**
     * Builds the extra SQL clause for the lead query: empty without a search, otherwise a LIKE
     * clause whose ? placeholder pairs with mSearch, which is passed beside it to retrieveAllData.
     */
    private String configureQuery() {
        String query = "";

        if (!TextUtils.isEmpty(mSearch)) {
            query += " AND lead.search_ascii LIKE ? ";
        }

        return query;
    }

    private void configureList() {
        mListView.setDrawSelectorOnTop(false);
        mListView.setDividerHeight(0);
        mListView.setFastScrollEnabled(true);
        mListView.setAdapter(mListAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                KeyboardResources.hideKeyboard(getActivity());
                NavigationManager.open(getBaseActivity(), "lead", id);
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // One past the last visible position, so it equals totalItemCount (footer
                // included) only at the bottom. Example: first visible 15 and 6 visible gives 21,
                // matching a total of 21.
                int lastVisibleItem = firstVisibleItem + visibleItemCount;
                if (!mIsLoading && mHasMoreItems && (lastVisibleItem == totalItemCount)) {
                    loadMoreItems();
                }
            }
        });

        // While the adapter is still empty, as during the first load, the footer shows the loading
        // view; otherwise the footer is removed.
        if (mListAdapter.getCount() == 0) {
            mListView.addFooterView(mLoadingView);
        } else {
            mListView.removeFooterView(mLoadingView);
        }
    }

    /**
     * Reloads from page 0 with the loading footer; removing the footer first keeps it from being
     * added twice.
     */
    public void update() {
        mListView.setDrawSelectorOnTop(false);
        mListView.setDividerHeight(0);
        mListView.removeFooterView(mLoadingView);
        mListView.addFooterView(mLoadingView);
        loadItems();
    }

    public void setFavorite(boolean isFavorite) {
        mIsFavorite = isFavorite;
    }

    /**
     * Only stores the term; results change on the next load, such as a call to update().
     */
    public void setSearch(String search) {
        if (!mSearch.equals(search)) {
            mSearch = search;
        }
    }

    @Override
    protected void showEmptyView(boolean isSearchActive) {
        mListView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);

        String mEmptyTitleText;
        String mEmptyDescriptionText;
        int mEmptyDrawable;

        // A search gets the generic search texts; otherwise the texts are looked up by the list
        // type followed by "_empty_title" and "_empty_description".
        if (isSearchActive) {
            mEmptyTitleText = ResourceManager.getString(R.string.search_empty_title);
            mEmptyDescriptionText = ResourceManager.getString(R.string.search_empty_description);
            mEmptyDrawable = R.drawable.search_empty_image;
        } else {
            mEmptyTitleText = ResourceManager.getString(mListType + "_empty_title");
            mEmptyDescriptionText = ResourceManager.getString(mListType + "_empty_description");
            mEmptyDrawable = R.drawable.lead_empty_image;
        }

        ((ColoredTextView) mEmptyView.findViewById(R.id.empty_title)).setText(mEmptyTitleText);
        ((TextView) mEmptyView.findViewById(R.id.empty_description)).setText(mEmptyDescriptionText);
        ((ColoredImageView) mEmptyView.findViewById(R.id.empty_image)).setImageResource(mEmptyDrawable);
    }

    protected void hideEmptyView() {
        mListView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }

    /**
     * Online, this starts the sync service and leaves the spinner running until the update
     * receiver stops it. Offline, it stops the spinner at once and shows a no-connection toast.
     */
    @Override
    public void onRefresh() {
        if (Reachability.isConnected()) {
            mIsRefreshing = true;
            Analytics.sendClickEvent("LeadList", "Refresh", "Online");

            getActivity().startService(new Intent(getActivity(), EventContentManager.class));
        } else {
            mIsRefreshing = true;
            Analytics.sendClickEvent("LeadList", "Refresh", "Offline");

            mSwipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.no_connection_alt),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Acts on the sync's completion broadcast only when mIsRefreshing is set: it clears the flag,
     * stops the spinner and reloads from the first page.
     */
    private BroadcastReceiver mUpdateMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mIsRefreshing) {
                mIsRefreshing = false;
                Toast.makeText(
                        context,
                        ResourceManager.getString(R.string.up_to_date),
                        Toast.LENGTH_SHORT).show();
                mSwipeRefreshLayout.setRefreshing(false);
                update();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Registered only while resumed and removed in onPause, so a completion broadcast sent
        // while paused is not received.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdateMessageReceiver,
                new IntentFilter("UPDATE_DONE"));

        getBaseActivity().setBannerBehavior(View.GONE);
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateMessageReceiver);
        super.onPause();
    }

    /**
     * Starts a fresh load. It cancels any running task, resets to page 0, and empties the shared
     * list and the adapter before the new task fetches the first page.
     */
    private void loadItems() {
        if (mIsLoading) {
            mLeadTask.cancel(true);
        }

        mCurrentPage = 0;
        mLeads.clear();
        mListAdapter.updateData(mLeads);
        mLeadTask = new LeadTask();
        mLeadTask.execute();
    }

    /**
     * Fetches the next page; the scroll listener calls this only when no load is running and the
     * last page was full.
     */
    protected void loadMoreItems() {
        mCurrentPage += 1;
        mLeadTask = new LeadTask();
        mLeadTask.execute();
    }

    /**
     * Reads the current page, list type, query clause, search term and owner id in the background,
     * then passes the leads to updateLeadList on the UI thread.
     */
    private class LeadTask extends AsyncTask<Void, Void, ArrayList<Lead>> {
        protected void onPreExecute() {
            mIsLoading = true;
        }

        protected ArrayList<Lead> doInBackground(Void... param) {
            return Lead.retrieveAllData(mCurrentPage, mListType, configureQuery(), mSearch, mLeadOwnerId);
        }

        protected void onPostExecute(ArrayList<Lead> leads) {
            updateLeadList(leads);
            mIsLoading = false;
        }
    }

    /**
     * Restores the selector and dividers that were turned off while loading, then appends the
     * page. With 45 matching leads the pages hold 20, 20 and 5: the first two re-add the footer
     * and allow another scroll load, and the third does not.
     */
    private void updateLeadList(ArrayList<Lead> leads) {
        mListView.setDrawSelectorOnTop(true);
        mListView.setDividerHeight(1);
        mListView.removeFooterView(mLoadingView);

        // A full page means there may be more leads to load
        mHasMoreItems = leads.size() == 20;
        if (mHasMoreItems) {
            mListView.addFooterView(mLoadingView);
        }

        if (leads.size() > 0) {
            mLeads.addAll(leads);
            mListAdapter.updateData(mLeads);
        }

        // The choice depends on the whole list, not just this page; a non-empty search selects the
        // search texts.
        if (mLeads.size() == 0) {
            showEmptyView(TextUtils.isEmpty(mSearch) ? false : true);
        } else {
            hideEmptyView();
        }
    }
}
