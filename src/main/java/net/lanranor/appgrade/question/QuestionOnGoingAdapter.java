/*
 * Feeds a RecyclerView with questions for one ongoing item id: position 0 is always a header card,
 * followed by a single empty-state row or by one card per question. The header opens the question
 * posting screen for that id, or shows the login dialog if the user is not logged in. Question
 * cards show likes and comments; for super users, pending questions (status 0) get approve and
 * decline buttons and status 2 questions get an answer button, and each of these sends a status
 * update through RequestsManager when a connection exists. Likes are toggled in place through
 * setLike, and all rows share one click timestamp that throttles like taps.
 */
package net.lanranor.appgrade.question;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.put.jsonbody.UpdateQuestion;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.model.Question;
import net.lanranor.model.User;
import net.lanranor.util.BitmapUtils;
import net.lanranor.util.DialogUtils;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;

public class QuestionOnGoingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    /**
     * View type codes returned by getItemViewType and turned into holders by onCreateViewHolder.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_EMPTY = 2;
    private static final int TYPE_ITEM = 3;
    private ArrayList<Question> mQuestionList;
    /**
     * Shared by every LikeClickListener, so the one-second throttle applies across all rows, not
     * per row.
     */
    private long mLastClickTime;
    private BaseActivity mBaseActivity;
    /**
     * Passed to QuestionPostFragment when the header is tapped; the constructor unboxes a Long, so
     * a null id throws NullPointerException.
     */
    private long mOnGoingId;
    private final int mDisabledColor;

    private final String mQuestionAcceptString;
    private final String mQuestionDeclinedString;
    private final String mQuestionAnswerString;

    public QuestionOnGoingAdapter(ArrayList<Question> noteList, BaseActivity baseActivity, Long onGoingId) {
        mQuestionList = noteList;
        mBaseActivity = baseActivity;
        mOnGoingId = onGoingId;
        mDisabledColor = AppgradeApplication.disabledColor;

        mQuestionAcceptString = ResourceManager.getString(R.string.question_approve);
        mQuestionDeclinedString = ResourceManager.getString(R.string.question_reject);
        mQuestionAnswerString = ResourceManager.getString(R.string.question_answer);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
        // Stays null for a view type other than the three constants, which getItemViewType never
        // returns.
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_post, viewGroup, false);
            holder = new HeaderViewHolder(view);
        } else if(viewType == TYPE_EMPTY) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_question_ongoing_empty, viewGroup, false);
            holder = new EmptyViewHolder(view);
        } else if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_cell_question_ongoing, viewGroup, false);
            holder = new QuestionViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Holders are told apart by their class, and only question rows need the item for their
        // position.
        if(viewHolder instanceof HeaderViewHolder){
            HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
            holder.onBindViewHolder();
        }
        else if(viewHolder instanceof EmptyViewHolder){
            EmptyViewHolder holder = (EmptyViewHolder) viewHolder;
            holder.onBindViewHolder();
        }
        else if(viewHolder instanceof QuestionViewHolder){
            QuestionViewHolder holder = (QuestionViewHolder)viewHolder;
            holder.onBindViewHolder(getItem(position));
        }
    }

    public Question getItem(int position){
        // Shifts past the header: adapter position 3 maps to list index 2. Position 0 would give
        // index -1, so the header is never passed here.
        int positionWithoutHeader = position - 1;
        return mQuestionList.get(positionWithoutHeader);
    }

    @Override
    public int getItemViewType(int position) {
        // With an empty list the only non-header position is 1, which becomes the empty-state row.
        return isHeader(position) ? TYPE_HEADER : mQuestionList.size() == 0 ? TYPE_EMPTY : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        int headerView = 1;
        // An empty list still gives 2 rows, header and empty state; 5 questions give 6.
        return mQuestionList.size() == 0 ? 2 : mQuestionList.size() + headerView;
    }

    @Override
    public long getItemId(int position) {
        // The header and the empty row both report id 0; question rows report the question id.
        return (isHeader(position) || mQuestionList.size() == 0) ? 0 : getItem(position).getId();
    }

    private boolean isHeader(int position) {
        return position == 0;
    }

    /**
     * Swaps in the new list reference and redraws every row, header included.
     */
    public void updateData(ArrayList<Question> questionList) {
        mQuestionList = questionList;
        notifyDataSetChanged();
    }

    /**
     * The new state is the opposite of the current one; the like count is raised or lowered by one
     * to match and written to the database. The icon comes from reading isLiked again after the
     * action is saved, and the count text from the updated question.
     */
    private void setLike(ColoredImageView likeButton, ColoredTextView likeText, Question question) {
        boolean active = !isLiked(question);
        BookmarkManager.saveActionAsync(question, "like", active ? 1 : 0);
        Analytics.sendLikeEvent(question.getName(), question.getType(), active);
        if (active) {
            question.setLikes(question.getLikes() + 1);
        } else {
            question.setLikes(question.getLikes() - 1);
        }
        AppgradeDatabase.getInstance().updateBookmarkCount("like", question);
        likeText.setText(String.valueOf(question.getLikes()));
        likeButton.setImageResource(isLiked(question) ? R.drawable.icon_like_on : R.drawable.icon_like_off);
    }

    /**
     * A missing "like" bookmark counts as not liked, as does one whose active flag is anything
     * other than 1.
     */
    protected boolean isLiked(Entity entity) {
        Bookmark bookmark = entity.getBookmarks().get("like");
        return bookmark != null && bookmark.getActive() == 1;
    }

    /**
     * Informs the user that a status change needs a connection; the dialog has a single button
     * that only dismisses it.
     */
    protected void showNoConnectionDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);
        builder.setTitle(ResourceManager.getString(R.string.login_error_bad_connection_title))
                .setMessage(ResourceManager.getString(R.string.question_change_status_no_connection))
                .setCancelable(true)
                .setNeutralButton(ResourceManager.getString(R.string.comment_got_it),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.dismiss();
                            }
                        }
                );
        builder.show();
    }


    /**
     * Binds one question card; view lookups happen once here and are reused as the holder is
     * recycled.
     */
    class QuestionViewHolder extends RecyclerView.ViewHolder{
        private View mView;
        private TextView mQuestionInfo;
        private TextView mPersonName;
        private ColoredTextView mApprovedButton;
        private ColoredTextView mDeclinedButton;
        private ColoredTextView mReplyButton;

        private TextView mCommentText;
        private ImageView mCommentButton;
        private ColoredTextView mLikeText;
        private ColoredImageView mLikeButton;

        private LinearLayout mPendingLayout;

        public QuestionViewHolder(View view) {
            super(view);
            mView = view;
            mPersonName = (TextView) mView.findViewById(R.id.person_name);
            mQuestionInfo = (TextView) mView.findViewById(R.id.question_info);
            mLikeButton = (ColoredImageView) view.findViewById(R.id.like_button);
            mLikeText = (ColoredTextView) view.findViewById(R.id.like_count);
            mCommentButton = (ImageView) view.findViewById(R.id.comment_button);
            mCommentText = (TextView) mView.findViewById(R.id.comment_count);

            mPendingLayout = (LinearLayout) mView.findViewById(R.id.pending_layout);

            mReplyButton = (ColoredTextView) mView.findViewById(R.id.answer_button);
            mApprovedButton = (ColoredTextView) mView.findViewById(R.id.approve_button);
            mDeclinedButton = (ColoredTextView) mView.findViewById(R.id.decline_button);
        }

        public void onBindViewHolder(final Question question) {
            mQuestionInfo.setText(question.getInfo());
            mPersonName.setText(question.getPerson().getName());

            // Pending questions (status 0) do not open the detail screen when tapped.
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (question.getStatus() != 0) {
                        mBaseActivity.switchContent(QuestionDetailFragment.newInstance(question.getId()));
                    }
                }
            });

            // Like and comment widgets are filled only when the inflated layout contains the count
            // views.
            if (mLikeText != null) {
                mLikeText.setText(String.valueOf(question.getLikes()));
                int likeIcon = isLiked(question) ? R.drawable.icon_like_on : R.drawable.icon_like_off;
                mLikeButton.setImageResource(likeIcon);
                mLikeButton.setOnClickListener(new LikeClickListener(question, mLikeText));
            }

            if (mCommentText != null) {
                mCommentText.setText(String.valueOf(question.getComments()));
                BitmapUtils.applyColor(mCommentButton, mDisabledColor);
            }

            // Because holders are recycled, both branches set visibility explicitly; otherwise a
            // card reused for a non-pending question could keep the moderation bar. Approve sends
            // status 2 and decline sends status 1.
            if(User.hasSuperUserAccess() && question.getStatus() == 0){
                mView.findViewById(R.id.like_and_comment_layout).setVisibility(View.GONE);
                mPendingLayout.setVisibility(View.VISIBLE);

                mApprovedButton.setText(mQuestionAcceptString);
                mApprovedButton.setOnClickListener(new ModerationClickListener(2, question));

                mDeclinedButton.setText(mQuestionDeclinedString);
                mDeclinedButton.setOnClickListener(new ModerationClickListener(1, question));
            }
            else{
                mView.findViewById(R.id.like_and_comment_layout).setVisibility(View.VISIBLE);
                mPendingLayout.setVisibility(View.GONE);
            }

            // The answer button is shown only to super users on status 2, the value the approve
            // button sends; tapping it sends status 3.
            if (User.hasSuperUserAccess() && question.getStatus() == 2) {
                mReplyButton.setText(mQuestionAnswerString);
                mReplyButton.setOnClickListener(new ModerationClickListener(3, question));
                mReplyButton.setVisibility(View.VISIBLE);
            }
            else{
                mReplyButton.setVisibility(View.GONE);
            }
        }

        /**
         * Carries the target status and the question for one moderation button.
         */
        private class ModerationClickListener implements  View.OnClickListener{
            int mStatus;
            Question mAnsweredQuestion;

            public ModerationClickListener(int status, Question answeredQuestion) {
                mStatus = status;
                mAnsweredQuestion = answeredQuestion;
            }

            @Override
            public void onClick(View v) {
                UpdateQuestion questionBody = new UpdateQuestion();
                questionBody.setId(mAnsweredQuestion.getId());
                questionBody.setStatus(mStatus);

                // When offline, the no-connection dialog is shown and no request is sent.
                if (!Reachability.isConnected()) {
                    showNoConnectionDialog();
                } else {
                    RequestsManager.updateStatusQuestion(questionBody);
                }
            }
        }
    }

    /**
     * Fills the single row shown when the question list is empty.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder{

        private ColoredTextView emptyTitle;
        private TextView emptyDescription;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            emptyTitle = (ColoredTextView) itemView.findViewById(R.id.title_question);
            emptyDescription = (TextView) itemView.findViewById(R.id.title_description_question);
        }

        public void onBindViewHolder(){
            emptyTitle.setText(ResourceManager.getString(R.string.question_empty_title));
            emptyDescription.setText(ResourceManager.getString(R.string.question_empty_description));
        }

    }

    /**
     * Binds the header card that opens question posting for mOnGoingId.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView mHint;
        private CardView mCard;
        private ColoredImageView mIcon;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            mHint = (TextView) itemView.findViewById(R.id.send_hint);
            mCard = (CardView) itemView.findViewById(R.id.card_post);
            mIcon = (ColoredImageView) itemView.findViewById(R.id.post_icon);
        }

        public void onBindViewHolder() {
            mIcon.setImageResource(R.drawable.menu_question);
            mHint.setText(ResourceManager.getString(R.string.question_send_hint));

            mCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (User.isLoggedIn()) {
                        mBaseActivity.switchContent(QuestionPostFragment.newInstance(mOnGoingId));
                    } else {
                        DialogUtils.showLoginDialog(mBaseActivity);
                    }
                }
            });
        }
    }

    /**
     * Toggles the like of one question; the clicked view is cast to ColoredImageView, so this
     * listener must be attached only to the like button.
     */
    private class LikeClickListener implements View.OnClickListener {
        private final Question mQuestion;
        private ColoredTextView mLikeCount;

        public LikeClickListener(Question question, ColoredTextView likeCount) {
            mQuestion = question;
            mLikeCount = likeCount;
        }

        @Override
        public void onClick(View view) {
            // Ignore repeated taps within one second
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }
            // The timestamp is refreshed for every tap that passes the throttle, including taps
            // that only open the login dialog.
            mLastClickTime = SystemClock.elapsedRealtime();

            if (User.isLoggedIn()) {
                setLike((ColoredImageView) view, mLikeCount, mQuestion);
            } else {
                DialogUtils.showLoginDialog(mBaseActivity);
            }
        }
    }
}
