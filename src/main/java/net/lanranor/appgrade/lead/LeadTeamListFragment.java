/*
 * Shows a lead team for the list type given at creation. A header holds total leads, leads per
 * member, a report button and an optional add-member button, above a list of members read from the
 * local database. onActivityCreated runs configureList before updateHeader, because configureList
 * records the member count that the per-person figure divides by. A pull to refresh starts the
 * content service when online. An "UPDATE_DONE" broadcast received while a refresh is pending
 * reloads list and header and keeps the scroll position. The receiver is registered only between
 * onResume and onPause.
 */
package net.lanranor.appgrade.lead;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.text.DecimalFormat;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.EventContentManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ListFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.Toast;

public class LeadTeamListFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String LEAD_TYPE = "LeadType";
    /**
     * Scroll state saved by saveListPosition before a reload and restored by setListPosition after
     * it: the first visible position and that row's pixel offset from the top padding.
     */
    private int mListPosition = 0;
    private int mTopPosition = 0;
    private int mTotalLeadsGenerated = 0;
    /**
     * Set only from an unfiltered, non-empty query, so a search keeps the full team size for the
     * per-person figure.
     */
    private int mLeadTeamTotalMembers = 0;
    private String mSearch = "";
    /**
     * Set by onRefresh and cleared by the receiver. Only broadcasts that arrive while it is true
     * trigger a reload.
     */
    private boolean mIsRefreshing = false;
    private TextView mTotalLeadsGeneratedText;
    private TextView mLeadPerPerson;
    private TextView mReportButton;
    private String mEventSlug = AppgradeApplication.getAppEventSlug();
    private TextView mLeadTeamMemberInfo;
    private LinearLayout mLinearContentLeadTeamInfo;

    /**
     * The type goes into the arguments bundle, which Android restores with the fragment, and
     * onCreateView reads it back.
     */
    public static LeadTeamListFragment newInstance(String type) {
        LeadTeamListFragment listFragment = new LeadTeamListFragment();

        Bundle args = new Bundle();
        args.putString(LEAD_TYPE, type);
        listFragment.setArguments(args);

        return listFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views used below, mSwipeRefreshLayout and mListView, must exist once the base call
        // returns.
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        ButterKnife.bind(this, view);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        this.mListEntity = "lead";
        this.mListType = getArguments().getString(LEAD_TYPE);

        configureHeader();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mListView.setFastScrollEnabled(true);

        configureList();
        updateHeader();
    }

    public void configureHeader() {

        // Inflated with no parent because the list view becomes its parent through addHeaderView;
        // the lint warning about this is suppressed.
        @SuppressLint("InflateParams")
        View mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.header_lead_team, null);

        // Content
        mLinearContentLeadTeamInfo = (LinearLayout) mHeaderView.findViewById(R.id.content_lead_team_info);
        mTotalLeadsGeneratedText = (TextView) mHeaderView.findViewById(R.id.lead_team_generated_leads_total);
        mLeadPerPerson = (TextView) mHeaderView.findViewById(R.id.lead_generated_per_person);
        TextView generatedLeadsTitle = (TextView) mHeaderView.findViewById(R.id.lead_team_generated_leads_title);
        generatedLeadsTitle.setText(ResourceManager.getString(R.string.lead_generated_text));
        TextView generatedLeadPerPersonTitle = (TextView) mHeaderView.findViewById(R.id.lead_generated_per_person_title);
        generatedLeadPerPersonTitle.setText(ResourceManager.getString(R.string.lead_per_person_text));

        // Report button
        mReportButton = (TextView) mHeaderView.findViewById(R.id.lead_team_report_button);
        mReportButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_report, 0, 0, 0);
        mReportButton.setText(ResourceManager.getString(R.string.lead_report_button_title));
        mReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the total as of the last updateHeader, not a fresh count.
                getBaseActivity().switchContent(LeadReportFragment.newInstance(mTotalLeadsGenerated));
            }
        });

        // Add headerView to listView before TextView mLeadTeamMemberInfo
        mListView.addHeaderView(mHeaderView, null, false);

        // Lead add team member button
        if (!ResourceManager.getFlag("team_add_member_disable", mEventSlug)) {
            // When the flag disables adding members, this field stays null. updateHeader checks
            // for null before touching it for that reason.
            mLeadTeamMemberInfo = (TextView) mHeaderView.findViewById(R.id.lead_team_add_member_info);
            mLeadTeamMemberInfo.setText(R.string.lead_add_member_tip);
            TextView addLeadTeamMember = (TextView) mHeaderView.findViewById(R.id.lead_add_team_member_button);
            addLeadTeamMember.setVisibility(View.VISIBLE);
            addLeadTeamMember.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_add, 0, 0, 0);
            addLeadTeamMember.setText(R.string.lead_add_member_button);
            addLeadTeamMember.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getBaseActivity().switchContent(new LeadAddTeamMemberFragment());
                }
            });
        }


    }

    private void updateHeader() {

        // The leads-per-member figure keeps one decimal: 7 leads over 2 members gives 3.5, and 10
        // over 3 gives 3.3. A comma decimal separator from the locale is turned into a point.
        mTotalLeadsGenerated = AppgradeDatabase.getInstance().retrieveTotalLeadsGeneratedByTeam(mListType);
        mTotalLeadsGeneratedText.setText(String.valueOf(mTotalLeadsGenerated));

        // Either count at zero shows "0", which also avoids dividing by zero members.
        if (mTotalLeadsGenerated > 0 && mLeadTeamTotalMembers > 0) {
            float totalLeadsPerPerson = (float) mTotalLeadsGenerated / mLeadTeamTotalMembers;
            String totalLeadsPerPersonFormatted = new DecimalFormat("####.#").format(totalLeadsPerPerson).replace(".0", "").replace(",", ".");
            mLeadPerPerson.setText(totalLeadsPerPersonFormatted);
        } else {
            mLeadPerPerson.setText("0");
        }

        // With no leads, the report is disabled. A lone member also sees the add member tip in
        // place of the stats. These views are reset when leads appear later.
        mReportButton.setEnabled(mTotalLeadsGenerated > 0);
        // Only zero leads together with exactly one member hides the stats and shows the
        // add-member tip.
        if (mTotalLeadsGenerated == 0 && mLeadTeamTotalMembers == 1) {
            mLinearContentLeadTeamInfo.setVisibility(View.GONE);
            if (mLeadTeamMemberInfo != null) {
                mLeadTeamMemberInfo.setVisibility(View.VISIBLE);
            }
        } else {
            mLinearContentLeadTeamInfo.setVisibility(View.VISIBLE);
            if (mLeadTeamMemberInfo != null) {
                mLeadTeamMemberInfo.setVisibility(View.GONE);
            }
        }
    }

    private void configureList() {

        mListView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);

        // The clause starts with AND and carries one placeholder. It is passed with mSearch to
        // retrieveLeadTeam, and only when a search is active.
        String where = "";
        if (!TextUtils.isEmpty(mSearch)) {
            where += " AND person.search_ascii LIKE ? ";
        }

        Cursor cursor = AppgradeDatabase.getInstance().retrieveLeadTeam(mListType, where, mSearch);

        // Fetch the member number
        if (cursor.getCount() > 0 && mSearch.isEmpty()) {
            // A search matching 2 of 5 members leaves the count at 5, and an empty result leaves
            // the previous count in place.
            mLeadTeamTotalMembers = cursor.getCount();
        }

        // Keep the list view selector
        Drawable selector = mListView.getSelector();

        // Disable selection
        mListView.setDividerHeight(0);
        // An empty list keeps no divider and a transparent selector. The saved selector and the
        // divider come back only when rows exist.
        mListView.setSelector(android.R.color.transparent);
        mListView.setDrawSelectorOnTop(false);

        if (cursor.getCount() > 0) {
            // Enable selection
            mListView.setSelector(selector);
            mListView.setDividerHeight(1);
            mListView.setDrawSelectorOnTop(true);

            // A new adapter is built on each call, so every update rebinds the list to the latest
            // cursor.
            LeadTeamCursorAdapter mCursorAdapter = new LeadTeamCursorAdapter(getActivity(), cursor, true);
            mListView.setAdapter(mCursorAdapter);

            // Hide team leads is a feature flag
            if (!ResourceManager.getFlag("lead_hide_team_leads_enable", mEventSlug)) {
                // OnClickListener
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                        KeyboardResources.hideKeyboard(getActivity());
                        getBaseActivity().switchContent(LeadListFragment.newInstance(mListType, id));
                    }
                });
            }

        } else {
            // An active search chooses the search-specific empty message instead of the team one.
            showEmptyView(!TextUtils.isEmpty(mSearch));
        }
    }

    @Override
    public void update() {
        // The position is saved before the list is rebuilt and restored last, after both list and
        // header have reloaded.
        saveListPosition();
        configureList();
        updateHeader();
        setListPosition();
    }

    private void setListPosition() {
        mListView.setSelectionFromTop(mListPosition, mTopPosition);
    }

    private void saveListPosition() {
        mListPosition = mListView.getFirstVisiblePosition();

        View v = mListView.getChildAt(0);
        // The offset is the first visible child's top minus the list's top padding, or 0 when no
        // child is shown. setSelectionFromTop applies the same offset back.
        mTopPosition = (v == null) ? 0 : v.getTop() - mListView.getPaddingTop();
    }

    /**
     * Only stores the text. The list changes on the next configureList, for example through
     * update.
     */
    public void setSearch(String search) {
        if (!mSearch.equals(search)) {
            mSearch = search;
        }
    }

    @Override
    protected void showEmptyView(boolean isSearchActive) {
        String mEmptyTitleText, mEmptyDescriptionText;
        int mEmptyDrawable;

        mListView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);

        if (isSearchActive) {
            mEmptyTitleText = ResourceManager.getString(R.string.search_empty_title);
            mEmptyDescriptionText = ResourceManager.getString(R.string.search_empty_description);
            mEmptyDrawable = R.drawable.search_empty_image;
        } else {
            // The strings are looked up by a name built from the list type: a type "t" reads
            // "t_empty_title" and "t_empty_description".
            mEmptyTitleText = ResourceManager.getString(mListType + "_empty_title");
            mEmptyDescriptionText = ResourceManager.getString(mListType + "_empty_description");
            mEmptyDrawable = R.drawable.lead_empty_image;
        }

        ColoredTextView emptyTitle = (ColoredTextView) mEmptyView.findViewById(R.id.empty_title);
        emptyTitle.setText(mEmptyTitleText);

        TextView emptyDescription = (TextView) mEmptyView.findViewById(R.id.empty_description);
        emptyDescription.setText(mEmptyDescriptionText);

        ColoredImageView emptyImage = (ColoredImageView) mEmptyView.findViewById(R.id.empty_image);
        emptyImage.setImageResource(mEmptyDrawable);
    }

    @Override
    public void onRefresh() {

        // Both branches set mIsRefreshing. Offline, the spinner stops at once and a toast shows,
        // but the flag stays true, so the next "UPDATE_DONE" still shows a toast and reloads.
        if (Reachability.isConnected()) {
            mIsRefreshing = true;

            Analytics.sendClickEvent("LeadTeamList", "Refresh", "Online");
            getActivity().startService(new Intent(getActivity(), EventContentManager.class));

        } else {
            mIsRefreshing = true;

            Analytics.sendClickEvent("LeadTeamList", "Refresh", "Offline");

            mSwipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.no_connection_alt), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the unregister in onPause, so broadcasts sent while paused are not received
        // here.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mUpdateMessageReceiver,
                new IntentFilter("UPDATE_DONE")
        );
        getBaseActivity().setBannerBehavior(View.GONE);
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateMessageReceiver);
        super.onPause();
    }

    private BroadcastReceiver mUpdateMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts received with no refresh pending are ignored. The flag is cleared before
            // update so that a second broadcast does not reload twice.
            if (mIsRefreshing) {
                mIsRefreshing = false;
                Toast.makeText(context, ResourceManager.getString(R.string.up_to_date),
                        Toast.LENGTH_SHORT).show();
                mSwipeRefreshLayout.setRefreshing(false);

                update();
            }
        }
    };
}
