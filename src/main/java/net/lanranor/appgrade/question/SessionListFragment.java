/*
 * Builds a screen that lists sessions in two sections: the ongoing query's results followed by the
 * past query's results. When both are empty it shows an empty-state layout instead. onCreateView
 * runs both queries once against a single timestamp and concatenates them. It then wraps a
 * SessionListAdapter in a SessionListSectionedAdapter whose header positions come from the list
 * sizes. onStart asks RequestsManager for questions, and while resumed an "update_question" local
 * broadcast re-runs both queries and pushes the new combined list into the adapter.
 */
package net.lanranor.appgrade.question;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.lanranor.R;
import net.lanranor.appgrade.ongoing.OnGoingFragment;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.MenuApp;
import net.lanranor.model.OnGoing;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Button;

/**
 * Fragment da lista de questions
 */
public class SessionListFragment extends ContentFragment {
    /**
     * Set in onCreateView and replaced on each "update_question" broadcast; getAllSessions reads
     * both lists, so they must be assigned before it is called.
     */
    private List<OnGoing> mSessionOnGoingList;
    private List<OnGoing> mSessionPastList;

    private List<OnGoing> mAllSessionList;

    @Bind(R.id.button_sessions_redirect)
    Button mEmptyButton;
    @Bind(R.id.session_title)
    TextView mEmptyTitle;
    @Bind(R.id.session_description)
    TextView mEmptyDescription;

    @Bind(R.id.on_going_list_description)
    TextView mEmptylistDesc;

    private SessionListAdapter mAdapter;
    /**
     * Current time in whole seconds, captured once in onCreateView and reused by the broadcast
     * receiver, so refreshed queries use the same reference time as the first load.
     */
    long timeInSeconds;

    /**
     * Bound by ButterKnife, which is only called in the empty-state branch, so this handler is
     * attached only when the empty layout is shown; it opens OnGoingFragment for "conference".
     */
    @OnClick(R.id.button_sessions_redirect)
    public void goToOnGoing() {
        getBaseActivity().switchContent(OnGoingFragment.newInstance("conference"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        timeInSeconds = Calendar.getInstance().getTimeInMillis() / 1000;
        mSessionOnGoingList = OnGoing.retrieveSessions(timeInSeconds, timeInSeconds, true);
        // Same reference time, but the second bound is 1800 seconds (30 minutes) earlier and the
        // flag is false.
        mSessionPastList = OnGoing.retrieveSessions(timeInSeconds, timeInSeconds - 1800L, false);
        mAllSessionList = getAllSessions();

        // Header positions are indexes into the combined list, where ongoing sessions occupy
        // 0..size-1. Example: 3 ongoing and 2 past give headers at 0 and 3; 0 ongoing and 2 past
        // give only the recent header, at 0.
        int positionHeaderOpenSection = mSessionOnGoingList.size();
        int positionHeaderRecentSection = mSessionPastList.size();

        View rootView;
        getBaseActivity().setBannerBehavior(View.GONE);
        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.session_title));

        if (mAllSessionList.size() > 0) {
            rootView = inflater.inflate(R.layout.activity_sessions_questions, null, false);
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.sessions_recycler_view);

            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);

            mAdapter = new SessionListAdapter(mAllSessionList, getBaseActivity());

            List<SessionListSectionedAdapter.Section> sections =
                    new ArrayList<>();

            // A section is added only for a non-empty list, so no header appears over an empty
            // group.
            if(positionHeaderOpenSection > 0)
                sections.add(new SessionListSectionedAdapter.Section(0, ResourceManager.getString(R.string.session_open)));
            if(positionHeaderRecentSection > 0)
                sections.add(new SessionListSectionedAdapter.Section(positionHeaderOpenSection, ResourceManager.getString(R.string.session_recent)));



            SessionListSectionedAdapter sectionedAdapter = new SessionListSectionedAdapter(mAdapter);
            sectionedAdapter.setSections(sections);

            recyclerView.setAdapter(sectionedAdapter);
        } else {
            rootView = inflater.inflate(R.layout.sessions_empty, null, false);
            // The @Bind fields are bound only here; in the list branch they stay unset.
            ButterKnife.bind(this, rootView);

            mEmptyTitle.setText(ResourceManager.getString(R.string.session_empty_title));
            mEmptyDescription.setText(ResourceManager.getString(R.string.session_empty_description));
            mEmptylistDesc.setText(ResourceManager.getString(R.string.session_description_session_empty));
            mEmptyButton.setText(ResourceManager.getString(R.string.session_redirect_button));

            MenuApp menuItem = MenuApp.retrieveMenuByLink("conference");
            // Hidden when no menu entry has the "conference" link or the entry's id is 0.
            if (menuItem == null || menuItem.getId() == 0) {
                mEmptyButton.setVisibility(View.GONE);
            }
        }
        return rootView;
    }

    /**
     * Order matters: ongoing sessions first, then past, matching the header positions computed in
     * onCreateView.
     */
    private List<OnGoing> getAllSessions() {
        ArrayList<OnGoing> allSessions = new ArrayList<>();
        allSessions.addAll(mSessionOnGoingList);
        allSessions.addAll(mSessionPastList);
        return allSessions;
    }

    @Override
    public void onStart() {
        super.onStart();
        RequestsManager.getQuestions();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and unregistered in onPause, so updates arrive only while the
        // fragment is resumed; the two calls must stay paired.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mQuestionUpdated,
                new IntentFilter("update_question"));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mQuestionUpdated);
        super.onPause();
    }

    private BroadcastReceiver mQuestionUpdated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // mAdapter exists only in the list branch, so in the empty state broadcasts are
            // ignored and the empty layout stays. Sections are not rebuilt here, so headers keep
            // the positions computed in onCreateView.
            if (mAdapter != null) {
                mSessionOnGoingList = OnGoing.retrieveSessions(timeInSeconds, timeInSeconds, true);
                mSessionPastList = OnGoing.retrieveSessions(timeInSeconds, timeInSeconds - 1800L, false);
                mAllSessionList = getAllSessions();
                mAdapter.updateData(mAllSessionList);
            }
        }
    };
}
