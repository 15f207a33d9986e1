/*
 * Shows the questions of one ongoing id as one list split into titled sections, with like and
 * comment counts fetched per row. getAllQuestions loads three status groups into fields, and
 * getSections reads those same fields to place headers, so the first must run before the second.
 * QuestionOnGoingSectionedAdapter wraps QuestionOnGoingAdapter to draw the list. Counts are
 * requested for the first rows after creation and for visible rows whenever scrolling stops. Two
 * local broadcast receivers, active only between onResume and onPause, reload the data and write
 * new counts into rows on screen.
 */
package net.lanranor.appgrade.question;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.R;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.Question;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredTextView;

public class QuestionOnGoingFragment extends ContentFragment
{
    /**
     * Argument key under which newInstance stores the ongoing id and onCreate reads it back.
     */
    private static final String ID = "id";
    private ArrayList<Question> mAnsweredQuestions;
    private List<Question> mApprovedQuestions;

    private List<Question> mPendingQuestions;
    

    private long mOnGoingId;

    @Bind(R.id.recycler_view) RecyclerView mRecyclerList;

    private QuestionOnGoingSectionedAdapter mSectionedAdapter;

    // Updates like and comment counts of a visible row when new counts arrive.
    private BroadcastReceiver mQuestionInteractionCountReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Missing extras read as 0; position is a sectioned adapter position, headers
            // included, since it is passed straight to updateCount.
            int likeCount = intent.getExtras().getInt("like_count");
            int commentCount = intent.getExtras().getInt("comment_count");
            int position = intent.getExtras().getInt("position");
            long entityId = intent.getExtras().getLong("entity_id");

            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerList.getLayoutManager();
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();

            // getChildAt indexes only the attached children starting at the first visible row, so
            // rows off screen are ignored here.
            if (position < first || position > last)
            {
                return;
            }

            // Example: first is 3 and position is 5, so the row is child 2.
            View v = mRecyclerList.getChildAt(position - first);
            if (v != null)
            {
                // The stored question is updated too, so a later rebind after scrolling shows the
                // same counts that are written into the views below.
                mSectionedAdapter.updateCount(entityId, position, likeCount, commentCount);
                ColoredTextView textViewLike = (ColoredTextView) v.findViewById(R.id.like_count);
                if (textViewLike != null)
                {
                    textViewLike.setText(String.valueOf(likeCount));
                }
                TextView textViewComment = (TextView) v.findViewById(R.id.comment_count);
                if (textViewComment != null)
                {
                    textViewComment.setText(String.valueOf(commentCount));
                }
            }
        }
    };

    /**
     * The fragment must be created here, because onCreate reads the id from the arguments this
     * method sets.
     */
    public static QuestionOnGoingFragment newInstance(long id)
    {
        QuestionOnGoingFragment questionOngoingFragment = new QuestionOnGoingFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(ID, id);
        questionOngoingFragment.setArguments(bundle);
        return questionOngoingFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mOnGoingId = getArguments().getLong(ID);
    }

    // Reloads the question list and its sections when the data changes.
    private BroadcastReceiver mQuestionUpdated = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The adapter exists only after onCreateView, so a broadcast arriving earlier is
            // ignored.
            if (mSectionedAdapter != null)
            {
                // updateData must come first: getAllQuestions refreshes the three lists that
                // getSections then measures, and setSections triggers the full redraw.
                mSectionedAdapter.updateData(getAllQuestions());
                mSectionedAdapter.setSections(getSections());
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.question_title));

        View view = inflater.inflate(R.layout.fragment_recycler_view, null, false);
        // Binding fills mRecyclerList, which the rest of this method needs.
        ButterKnife.bind(this, view);

        // getAllQuestions runs here, before getSections below, so the lists getSections reads are
        // already filled.
        QuestionOnGoingAdapter adapter = new QuestionOnGoingAdapter(getAllQuestions(), getBaseActivity(), mOnGoingId);
        mSectionedAdapter = new QuestionOnGoingSectionedAdapter(adapter);
        mSectionedAdapter.setSections(getSections());

        mRecyclerList.setLayoutManager(new LinearLayoutManager(mRecyclerList.getContext()));
        mRecyclerList.setAdapter(mSectionedAdapter);

        // From here on, counts for rows that come into view are requested each time scrolling
        // stops.
        mRecyclerList.addOnScrollListener(new QuestionOnGoingScrollListener(mSectionedAdapter));

        return view;
    }

    private ArrayList<Question> getAllQuestions()
    {
        // Rows with status 0 are loaded only for users with super-user access; others get an empty
        // list, so no pending section appears for them.
        mPendingQuestions = User.hasSuperUserAccess() ? Question.retrieveQuestionsByOnGoing(mOnGoingId, 0) : new ArrayList<Question>();
        mApprovedQuestions = Question.retrieveQuestionsByOnGoing(mOnGoingId, 2);
        mAnsweredQuestions = Question.retrieveQuestionsByOnGoing(mOnGoingId, 3);

        // The three groups are joined in this order, which is the order getSections assumes when
        // it places headers.
        ArrayList<Question> allQuestions = new ArrayList<>();
        allQuestions.addAll(mPendingQuestions);
        allQuestions.addAll(mApprovedQuestions);
        allQuestions.addAll(mAnsweredQuestions);

        return allQuestions;
    }

    private ArrayList<QuestionOnGoingSectionedAdapter.Section> getSections()
    {
        ArrayList<QuestionOnGoingSectionedAdapter.Section> mSections = new ArrayList<>();
        // firstPosition values are counted in QuestionOnGoingAdapter positions and shifted by one,
        // so base position 0 stays above every header. Example: 2 pending, 3 approved and 1
        // answered give firstPosition 1, 3 and 6; setSections then puts the headers at sectioned
        // positions 1, 4 and 8.
        int headerSize = 1;

        // An empty group gets no header; its size of 0 still adds nothing to the later offsets.
        if (mPendingQuestions.size() > 0)
        {
            mSections.add(new QuestionOnGoingSectionedAdapter.Section(headerSize, ResourceManager.getString(R.string.question_section_pending)));
        }

        if (mApprovedQuestions.size() > 0)
        {
            mSections.add(new QuestionOnGoingSectionedAdapter.Section(mPendingQuestions.size() + headerSize, ResourceManager.getString(R.string.question_section_popular)));
        }

        if (mAnsweredQuestions.size() > 0)
        {
            mSections.add(new QuestionOnGoingSectionedAdapter.Section(mApprovedQuestions.size() + mPendingQuestions.size() + headerSize, ResourceManager.getString(R.string.question_section_replied)));
        }

        return mSections;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The scroll listener reacts only when scrolling stops, so the rows shown first get their
        // counts requested here. This relies on onCreateView having already created
        // mSectionedAdapter.
        getBookmarkCountForFirstItems();
    }
    
    private void getBookmarkCountForFirstItems()
    {
        // At most the first four adapter positions, headers included, are checked; with only 2
        // items the loop runs twice.
        int headerSize = 4;
        int adapterItemCount = mSectionedAdapter.getItemCount();
        if (adapterItemCount < headerSize)
        {
            headerSize = adapterItemCount;
        }
        for (int i = 0; i < headerSize; i++)
        {
            // Headers report id -1, so only rows with a positive id trigger a request.
            if (mSectionedAdapter.getItemId(i) > 0)
            {
                RequestsManager.getBookmarkCount("question", mSectionedAdapter.getItem(i), i);
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Asks for the questions again each time the fragment starts.
        RequestsManager.getQuestions();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        getBaseActivity().setBannerBehavior(View.GONE);

        // Receivers are registered here and removed in onPause, so broadcasts sent while the
        // fragment is paused are not seen.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mQuestionUpdated,
                new IntentFilter("update_question"));

        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(mQuestionInteractionCountReceiver,
                        new IntentFilter("bookmark_count"));
    }

    @Override
    public void onPause()
    {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mQuestionInteractionCountReceiver);

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mQuestionUpdated);

        super.onPause();
    }
}
