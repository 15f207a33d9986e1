/*
 * Shows the detail screen of one interaction: its name, text and date, its author, a like button
 * with a count, and a card of comments. setEntity must run before the protected config helpers or
 * onStart, since they all read the interaction and the photo placeholders; configCommentsCard must
 * also run before anything rebuilds the comment list, because it creates the card and the text
 * field. Likes are saved through BookmarkManager and the count is changed locally at once. Sending
 * or deleting a comment shows a progress dialog and waits for a local broadcast; the receivers
 * registered in onResume dismiss that dialog and rebuild the comment list.
 */
package net.lanranor.util;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.person.PersonListFragment;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.model.Interaction;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.Toast;

public class InteractionFragment extends DetailFragment {

    protected static final String OBJECT_ID = "objectId";

    /**
     * Action of the local broadcast handled by mDeleteInteractionBroadcastReceiver; a true
     * "status" extra on it closes this screen.
     */
    public static final String INTERACTION_DELETE = "INTERACTION_DELETE";

    /**
     * Progress dialog shown while a comment is sent or deleted; each result receiver dismisses it
     * before acting, so it is set before those requests start.
     */
    protected ProgressDialog mDialog;

    private Interaction mInteraction;

    /**
     * Set by setEntity and shared by the author photo and every commenter avatar: the loading
     * image shows while fetching, the empty image on failure or an empty URI.
     */
    private Drawable mLoadingPhotoPlaceholder;
    private Drawable mEmptyPhotoPlaceholder;

    /**
     * The comment card is built and refreshed only while this flag is true and mEventLoginDisable
     * is false; subclasses set them before configCommentsCard runs.
     */
    protected boolean mFlagEntryInteractionEnable = true;
    protected boolean mEventLoginDisable = false;

    private LinearLayout mCommentsCardView;

    /**
     * Looked up inside the comment card, so it is set only after configCommentsCard has built that
     * card.
     */
    private EditText mCommentText;
    /**
     * Elapsed-realtime of the last like tap that passed the one-second debounce in
     * LikeClickListener.
     */
    private long mLastClickTime = 0;

    /**
     * Read from the application when the fragment is created: the section colour marks the
     * tappable like count and the author name, and the disabled colour marks a count of zero.
     */
    private int mListSectionColor = AppgradeApplication.listSectionColor;
    private int mDisableColor = AppgradeApplication.disabledColor;

    /**
     * Must be called before the view setup helpers and onStart, which dereference mInteraction
     * without a null check.
     */
    public void setEntity(Interaction interacao) {
        this.mInteraction = interacao;

        this.mLoadingPhotoPlaceholder = Placeholder.loadingPersonImage();
        this.mEmptyPhotoPlaceholder = Placeholder.emptyPersonImage();
    }

    /**
     * TextUtils.isEmpty only checks length, so a comment of only spaces counts as non-empty and is
     * sent.
     */
    private boolean isEmptyComment() {
        return TextUtils.isEmpty(mCommentText.getText().toString());
    }

    private void showEmptyError() {
        Toast.makeText(getActivity(),
                ResourceManager.getString(R.string.comment_send_empty),
                Toast.LENGTH_SHORT).show();
    }

    private boolean isConnected() {
        return Reachability.isConnected();
    }

    /**
     * Liked only when a "like" entry exists in the bookmark map and its active value is exactly 1;
     * a missing entry or any other value reads as not liked.
     */
    private boolean isLiked(Interaction interaction) {

        Bookmark bookmark = interaction.getBookmarks().get("like");
        return (bookmark != null) && (bookmark.getActive() == 1);
    }

    /**
     * Checks run in a fixed order and the first failure stops the send, so a logged-out user who
     * is also offline sees the login dialog, not the connection dialog.
     */
    private class SendCommentClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            if (!User.isLoggedIn()) {
                DialogUtils.showLoginDialog(getBaseActivity());
            } else if (!isConnected()) {
                showNoConnectionDialog();
            } else if (isEmptyComment()) {
                showEmptyError();
            } else {
                sendComment(mInteraction);
            }
        }
    }

    /**
     * Shows an indeterminate progress dialog, then hands the current text to BookmarkManager as a
     * "comment" action; the outcome arrives through the BOOKMARK_CREATE broadcast, whose receiver
     * dismisses the dialog.
     */
    private void sendComment(Entity interaction) {
        mDialog = ProgressDialog.show(getActivity(), "", ResourceManager.getString(R.string.comment_send_loading), true);
        mDialog.show();

        final String commentInfo = mCommentText.getText().toString();

        BookmarkManager.saveActionSync(interaction, "comment", "", commentInfo);
    }


    /**
     * Adds the comment card through addCard, wires its send button and finds the text field;
     * skipped entirely when the flags turn comments off, which leaves mCommentsCardView and
     * mCommentText null.
     */
    protected void configCommentsCard() {

        if (!mEventLoginDisable && mFlagEntryInteractionEnable) {
            this.mCommentsCardView = addCard(ResourceManager.getString(R.string.section_comment));

            addSendComment(mCommentsCardView, new SendCommentClickListener());
            mCommentText = (EditText) mCommentsCardView.findViewById(R.id.comment_text);
            mCommentText.setHint(ResourceManager.getString(R.string.comment_hint));
        }

    }

    private class LikeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View likeButton) {
            // Taps within 1000 ms of the last accepted one are ignored: last at 5000, a tap at
            // 5800 gives 800 and is dropped; a tap at 6100 gives 1100 and passes.
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000)
                return;
            // Updated before the login check, so a tap by a logged-out user also starts the
            // one-second window.
            mLastClickTime = SystemClock.elapsedRealtime();


            if (User.isLoggedIn()) {
                setLike((ColoredImageView) likeButton, mInteraction);
            } else {
                DialogUtils.showLoginDialog(getBaseActivity());
            }
        }
    }

    /**
     * Opens a PersonListFragment in "participant" mode for the interaction, replacing the current
     * content.
     */
    private class LikeListClickListener implements View.OnClickListener {
        private final Interaction mInteraction;

        public LikeListClickListener(Interaction interaction) {
            mInteraction = interaction;
        }

        @Override
        public void onClick(View view) {
            PersonListFragment personListFragment = PersonListFragment.newInstance("participant");

            personListFragment.setInteraction(mInteraction);

            getBaseActivity().switchContent(personListFragment);
        }
    }

    /**
     * Toggles the like: when not liked it saves value 1 and adds one to the count, otherwise it
     * saves 0 and subtracts one. Example: likes 3 and not liked gives a saved 1, a count of 4, and
     * the singular or plural text built from 4.
     */
    private void setLike(ColoredImageView likeButton, Interaction interaction) {
        boolean bookmark = false;
        if (!isLiked(interaction)) {
            bookmark = true;
        }

        BookmarkManager.saveActionAsync(interaction, "like", (bookmark) ? 1 : 0);

        Analytics.sendLikeEvent(interaction.getName(), interaction.getType(), bookmark);

        // atualiza o contador de likes
        if (bookmark) {
            interaction.setLikes(interaction.getLikes() + 1);
        } else {
            interaction.setLikes(interaction.getLikes() - 1);
        }

        // Stores the new count in the local database so the list screens show the changed number.
        AppgradeDatabase.getInstance().updateBookmarkCount("like", interaction);

        int like = interaction.getLikes();

        setTextLikeCount(like);

        // The icon is chosen from isLiked after the save call, so it shows whatever the bookmark
        // map holds once saveActionAsync has returned.
        likeButton.setImageResource(isLiked(interaction) ? R.drawable.icon_like_on : R.drawable.icon_like_off);

    }


    /**
     * Uses the singular text only for exactly 1; zero and negative counts take the plural. A count
     * above zero turns the text the section colour and makes it open the list of people who liked;
     * zero or less turns it the disabled colour and removes the listener. Also resets the padding
     * of the actions row to a large left and a medium top margin on each call.
     */
    private void setTextLikeCount(int like) {

        int resource = R.string.quantity_like_plural;
        if (like == 1) {
            resource = R.string.quantity_like_singular;
        }

        String likeCount = String.format(ResourceManager.getString(resource), like);

        ColoredTextView textViewLikeCount = (ColoredTextView) mLinearLayoutInformation.findViewById(R.id.like_count);
        LinearLayout actionsLayout = (LinearLayout) mLinearLayoutInformation.findViewById(R.id.actionsLayout);

        actionsLayout.setPadding(
                (int) getContext().getResources().getDimension(R.dimen.margin_size_large),
                (int) getContext().getResources().getDimension(R.dimen.margin_size_medium),
                0,
                0);

        textViewLikeCount.setText(likeCount);

        if (like > 0) {
            textViewLikeCount.setTextColor(mListSectionColor);
            // The listener reads the fragment's mInteraction, not the instance passed to setLike.
            textViewLikeCount.setOnClickListener(new LikeListClickListener(mInteraction));

        } else if (like <= 0) {
            textViewLikeCount.setTextColor(mDisableColor);
            textViewLikeCount.setOnClickListener(null);
        }

    }


    /**
     * Shows the stored count and the like icon and wires the button, then moves the actions row
     * from its current parent into card_content. The removeView has to come before addView,
     * because Android throws if a view that still has a parent is added to another one. The
     * comment count and comment button of that row are hidden.
     */
    protected void configBookmarkCount() {

        int like = mInteraction.getLikes();

        setTextLikeCount(like);

        ColoredImageView likeButton = (ColoredImageView) mLinearLayoutInformation.findViewById(R.id.like_button);
        likeButton.setImageResource(isLiked(mInteraction) ? R.drawable.icon_like_on : R.drawable.icon_like_off);
        likeButton.setOnClickListener(new LikeClickListener());

        View actionView = mLinearLayoutInformation.findViewById(R.id.actionsLayout);
        ViewGroup actionParentView = (ViewGroup) actionView.getParent();
        actionParentView.removeView(actionView);

        LinearLayout cardContentView = (LinearLayout) mLinearLayoutInformation.findViewById(R.id.card_content);
        cardContentView.addView(actionView);

        mLinearLayoutInformation.findViewById(R.id.comment_count).setVisibility(View.GONE);
        mLinearLayoutInformation.findViewById(R.id.comment_button).setVisibility(View.GONE);

    }

    /**
     * A fromPerson of 0 means the interaction has no author, and both author views are hidden.
     * Otherwise the name is shown in the section colour, the photo is loaded with memory and disk
     * caching, and tapping the photo opens that person's screen by id.
     */
    protected void configPersonInfo() {
        if (mInteraction.getFromPerson() != 0L) {
            Person pessoa = mInteraction.getPerson();

            TextView personName = (TextView) mLinearLayoutInformation.findViewById(R.id.personName);
            ImageView personImage = (ImageView) mLinearLayoutInformation.findViewById(R.id.person_image);
            personName.setText(mInteraction.getPerson().getName());
            // color the person name
            personName.setTextColor(mListSectionColor);

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnFail(mEmptyPhotoPlaceholder)
                    .showImageOnLoading(mLoadingPhotoPlaceholder)
                    .showImageForEmptyUri(mEmptyPhotoPlaceholder)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();

            ImageLoader.getInstance().displayImage(pessoa.getPhoto(), personImage, options);

            personImage.setOnClickListener(new PersonClickListener(mInteraction.getFromPerson()));
        } else {
            mLinearLayoutInformation.findViewById(R.id.personInfo).setVisibility(View.GONE);
            mLinearLayoutInformation.findViewById(R.id.person_adjust).setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the comment list from scratch: it hides the progress bar and the empty text,
     * removes every old row, reloads the comments into the interaction and inflates one
     * cell_comment row for each. Clearing first keeps repeated refreshes from broadcasts from
     * duplicating rows. mCommentsCardView must already exist from configCommentsCard.
     */
    protected void configCommentsCardContent() {


        mCommentsCardView.findViewById(R.id.progressbar).setVisibility(View.GONE);

        TextView emptyComments = (TextView) mCommentsCardView.findViewById(R.id.empty_comments_text);
        emptyComments.setVisibility(View.GONE);

        LinearLayout commentList = (LinearLayout) mCommentsCardView.findViewById(R.id.comment_list);
        commentList.removeAllViews();


        mInteraction.setCommentList(Interaction.retrieveCommentsByEntityId(mInteraction));

        if (mInteraction.getCommentList().size() > 0) {

            for (Bookmark comentario : mInteraction.getCommentList()) {

                View cellComment = mInflater.inflate(R.layout.cell_comment, null);

                // texto do comentario
                TextView textComment = (TextView) cellComment.findViewById(R.id.comment_text);
                textComment.setText(comentario.getInfo());

                // nome da pessoa que deixou o comentario
                TextView personName = (TextView) cellComment.findViewById(R.id.person_name);
                personName.setText(comentario.getPerson().getName());

                // avatar da pessoa
                ImageView imagePersonAvatar = (ImageView) cellComment.findViewById(R.id.person_image);
                imagePersonAvatar.setOnClickListener(new PersonImageClickListener(comentario.getPerson()));


                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnFail(mEmptyPhotoPlaceholder)
                        .showImageOnLoading(mLoadingPhotoPlaceholder)
                        .showImageForEmptyUri(mEmptyPhotoPlaceholder)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .build();


                ImageLoader.getInstance().displayImage(comentario.getPerson().getPhoto(), imagePersonAvatar, options);

                ImageView deleteComment = (ImageView) cellComment.findViewById(R.id.delete_comment);
                // The delete listener is attached to every row; the visibility check below decides
                // whether the icon can be seen and tapped.
                deleteComment.setOnClickListener(new DeleteCommentClickListener(comentario));

                // is Owner, or SuperUser, can delete comments
                if (User.hasSuperUserAccess() || User.isUserOwner(comentario.getPerson().getId())) {
                    deleteComment.setVisibility(View.VISIBLE);
                } else {
                    deleteComment.setVisibility(View.GONE);
                }
                commentList.addView(cellComment);


            }

        } else {

            // Reached when the reloaded list has no entries; the empty text replaces the rows.
            emptyComments.setVisibility(View.VISIBLE);
            emptyComments.setText(ResourceManager.getString(R.string.comment_empty));
        }
    }

    /**
     * Asks for confirmation first; "yes" shows the progress dialog and calls deleteSync, and the
     * BOOKMARK_DELETE broadcast then reports the result; "no" only closes the dialog.
     */
    private class DeleteCommentClickListener implements View.OnClickListener {

        private Bookmark mBookmark;

        public DeleteCommentClickListener(Bookmark bookmark) {
            this.mBookmark = bookmark;
        }

        @Override
        public void onClick(View v) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(ResourceManager.getString(R.string.comment_delete))
                    .setMessage(ResourceManager.getString(R.string.comment_delete_confirm))
                    .setPositiveButton(ResourceManager.getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            mDialog = ProgressDialog.show(getActivity(), "", ResourceManager.getString(R.string.comment_delete_loading), true);
                            mDialog.show();

                            BookmarkManager.deleteSync(mBookmark);

                            dialog.dismiss();
                        }
                    }).setNegativeButton(ResourceManager.getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            builder.show();

        }
    }

    /**
     * Used when a comment fails to send; the typed text is left in the field so the user can try
     * again.
     */
    private void showNotSentError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(ResourceManager.getString(R.string.comment_send_error_title))
                .setMessage(ResourceManager.getString(R.string.comment_send_error_content))
                .setCancelable(true)
                .setNeutralButton(ResourceManager.getString(R.string.comment_got_it),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }
                );

        builder.show();
    }

    /**
     * Handles the INTERACTION_DELETE result: a true "status" pops the back stack to leave this
     * screen; false or a missing extra shows a toast and stays.
     */
    private BroadcastReceiver mDeleteInteractionBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Dismisses the progress dialog first so it is closed on both outcomes.
            mDialog.dismiss();

            boolean status = intent.getBooleanExtra("status", false);

            if (status) {
                getFragmentManager().popBackStack();

            } else {
                Toast.makeText(getActivity(),
                        ResourceManager.getString(R.string.interaction_delete_error),
                        Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * On success, empties the field, hides the keyboard, drops focus and rebuilds the list to show
     * the new comment; on failure, or when the extra is missing, it shows the error dialog and
     * keeps the text.
     */
    private BroadcastReceiver mSendBookmarkBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            mDialog.dismiss();

            boolean status = intent.getBooleanExtra("BOOKMARK_CREATE", false);

            if (status) {

                mCommentText.setText("");
                KeyboardResources.hideKeyboard(getActivity());
                mCommentText.clearFocus();

                configCommentsCardContent();

            } else {

                showNotSentError();
            }

        }
    };

    /**
     * Rebuilds the comments once bookmark data for the screen has been updated, but only when the
     * flags allow a comment card.
     */
    private BroadcastReceiver mBookmarkBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (!mEventLoginDisable && mFlagEntryInteractionEnable)
                configCommentsCardContent();
        }

    };

    /**
     * A false or missing BOOKMARK_DELETE extra keeps the current rows and shows an error toast.
     */
    private BroadcastReceiver mDeleteBookmarkBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mDialog.dismiss();

            boolean status = intent.getBooleanExtra("BOOKMARK_DELETE", false);
            if (status) {

                configCommentsCardContent();

            } else {
                Toast.makeText(getActivity(),
                        ResourceManager.getString(R.string.comment_delete_error),
                        Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * Hides the name and info views when their text is empty; info is shown with unlimited lines
     * and no ellipsis so the whole text is visible. The date appears only for a non-zero pubDate
     * on an interaction whose type is not "poll".
     */
    protected void configContentCard() {

        TextView textName = (TextView) mLinearLayoutInformation.findViewById(R.id.text1);

        if (!TextUtils.isEmpty(mInteraction.getName())) {
            textName.setText(mInteraction.getName());
        } else {
            textName.setVisibility(View.GONE);
        }


        TextView textInfo = (TextView) mLinearLayoutInformation.findViewById(R.id.text2);

        if (!TextUtils.isEmpty(mInteraction.getInfo())) {
            textInfo.setText(mInteraction.getInfo());
            textInfo.setMaxLines(Integer.MAX_VALUE);
            textInfo.setEllipsize(null);

        } else {
            textInfo.setVisibility(View.GONE);
        }


        TextView textDate = (TextView) mLinearLayoutInformation.findViewById(R.id.date);

        if (mInteraction.getPubDate() != 0 && !mInteraction.getType().equals("poll")) {
            SimpleDateFormat mDateFormat = new SimpleDateFormat(ResourceManager.getString(R.string.date_format_complete), Locale.getDefault());
            // pubDate is in seconds; the L suffix keeps the product long: 1500000000 becomes
            // 1500000000000 ms.
            String startTime = mDateFormat.format(mInteraction.getPubDate() * 1000L);
            textDate.setText(startTime);
        } else {
            textDate.setVisibility(View.GONE);
        }
    }

    /**
     * When online, it only requests the bookmarks and leaves the refresh to the broadcast
     * receivers. When offline, it rebuilds the comments at once from what the interaction can
     * supply and shows a toast that comments could not be fetched.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (Reachability.isConnected()) {
            RequestsManager.getBookmarkByEntityId(mInteraction);

        } else {
            if (!mEventLoginDisable && mFlagEntryInteractionEnable)
                configCommentsCardContent();

            Toast.makeText(getActivity(),
                    ResourceManager.getString(R.string.comment_get_error),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * All four receivers are active only between onResume and onPause, so results sent while the
     * fragment is paused are not handled here.
     */
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mDeleteInteractionBroadcastReceiver, new IntentFilter(INTERACTION_DELETE));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mSendBookmarkBroadcastReceiver, new IntentFilter("BOOKMARK_CREATE"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mDeleteBookmarkBroadcastReceiver, new IntentFilter("BOOKMARK_DELETE"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBookmarkBroadcastReceiver, new IntentFilter("bookmark_updated_finished"));
    }

    @Override
    public void onPause() {
        // Hides the keyboard before unregistering, while the activity is still available to
        // getActivity.
        KeyboardResources.hideKeyboard(getActivity());
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mDeleteInteractionBroadcastReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSendBookmarkBroadcastReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mDeleteBookmarkBroadcastReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBookmarkBroadcastReceiver);
        super.onPause();
    }

    private class PersonClickListener implements View.OnClickListener {

        private final long mParticipantId;

        /**
         * The boxed id is unboxed into a primitive long when the listener is built.
         */
        public PersonClickListener(Long fromPerson) {
            mParticipantId = fromPerson;
        }

        @Override
        public void onClick(View view) {
            NavigationManager.open(getBaseActivity(), "person", mParticipantId);
        }
    }
}
