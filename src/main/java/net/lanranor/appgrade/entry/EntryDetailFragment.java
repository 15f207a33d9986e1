/*
 * Builds the detail screen for one entry, which is loaded by id and event slug: an optional square
 * image banner, a content card with optional poll options and a link cell for the entry's mode, a
 * social icon, optional comment and bookmark actions, and a delete menu item for owners. onCreate
 * must run first, because it loads mEntry and sets the flags and screen name that onCreateView and
 * every config method read. Each view builder adds to or looks up views under
 * mLinearLayoutInformation. For polls, the send button, the radio group listener and the two poll
 * id fields share state to decide when sending is allowed and which option is shown in bold.
 */
package net.lanranor.appgrade.entry;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.ZoomImageViewFragment;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.model.Entry;
import net.lanranor.model.Meta;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.Device;
import net.lanranor.util.DialogUtils;
import net.lanranor.util.InteractionFragment;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredTextView;

public class EntryDetailFragment extends InteractionFragment {
    /**
     * Argument key for the event slug, read back in onCreate.
     */
    protected static final String EVENT_SLUG = "eventSlug";

    /**
     * Id of the poll option currently checked in the radio group, or 0 before any check. Option
     * ids are the numbers parsed from the option meta names.
     */
    private int mCurrentPollOptionIdChecked = 0;
    /**
     * Id of the option last sent, or of the stored answer loaded at startup. The send button is
     * enabled only while the checked id differs from this value.
     */
    private int mLastPollOptionIdSent = 0;
    private Entry mEntry;
    private ColoredTextView mSendPollOptionButton;
    private int mListSectionColor;
    /**
     * Stays empty when the arguments carry no slug key.
     */
    private String eventSlug = "";

    /**
     * Uses the application's current event slug as the default.
     */
    public static EntryDetailFragment newInstance(long entityId) {
        return newInstance(entityId, AppgradeApplication.getCurrentEventSlug());
    }

    /**
     * Stores the id under "objectId", the key that onCreate reads.
     */
    public static EntryDetailFragment newInstance(long entityId, String eventSlug) {
        EntryDetailFragment fragment = new EntryDetailFragment();
        Bundle args = new Bundle();
        args.putLong("objectId", entityId);
        args.putString(EVENT_SLUG, eventSlug);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLong returns 0 when the key is absent, and an id of 0 skips loading the entry.
        long entryId = getArguments().getLong("objectId");
        if(getArguments().containsKey(EVENT_SLUG)){
            eventSlug = getArguments().getString(EVENT_SLUG);
        }
        if (entryId != 0) {
            mEntry = Entry.retrieveData(entryId, eventSlug);
        }
        // The screen name is returned by getPageName and also labels the analytics click events
        // sent from the link cells.
        if(isPersonPost()){
            mScreenName = "Person Post - " + mEntry.getName();
        }else{
            mScreenName = "News Detail - " + mEntry.getName();
        }
        mListSectionColor = AppgradeApplication.listSectionColor;
        mEventLoginDisable = ResourceManager.getFlag("event_login_disable");
        // Polls never get interaction, whatever the flag says. For example, a true flag with type
        // "poll" gives false.
        mFlagEntryInteractionEnable = ResourceManager.getFlag("entry_interaction_enable")
                && !mEntry.getType().equals("poll");
        setEntity(mEntry);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Action bar title comes from the resource key "<type>_detail", e.g. "news_detail" for a
        // news entry.
        getBaseActivity().configureActionBar(ResourceManager.getString(mEntry.getType() + "_detail"));
        setHasOptionsMenu(true);
        mInflater = inflater;
        // The builders below append to or look up views inside this layout, so
        // mLinearLayoutInformation must be set before any of them runs.
        final View rootView = mInflater.inflate(R.layout.fragment_entity_interaction_detail, null);
        mLinearLayoutInformation = (LinearLayout) rootView.findViewById(R.id.linearLayoutInformation);
        configImage();
        configEntryContentCard();
        configIcon();
        // The comments card and the bookmark count both need login enabled and interaction
        // enabled. When either is off, the actions row is hidden instead.
        if (!mEventLoginDisable && mFlagEntryInteractionEnable) {
            configCommentsCard();
        }
        if (!mEventLoginDisable && mFlagEntryInteractionEnable) {
            configBookmarkCount();
        } else {
            mLinearLayoutInformation.findViewById(R.id.actionsLayout).setVisibility(View.GONE);
        }
        configPersonInfo();
        configModifiers();
        addHyperlinksCard(mEntry.getHyperlinks());
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_news_detail, menu);
        // The delete item is made visible only for the post's owner or a user with super user
        // access.
        if (User.isUserOwner(mEntry.getFromPerson()) || User.hasSuperUserAccess()) {
            menu.findItem(R.id.menu_news_delete).setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the delete item and passes every other item to the superclass.
        boolean handled = true;
        if (item.getItemId() == R.id.menu_news_delete) {
            showDeletePostDialog();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void showDeletePostDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(ResourceManager.getString(R.string.timeline_delete_post))
                .setMessage(ResourceManager.getString(R.string.timeline_delete_confirm))
                .setPositiveButton(ResourceManager.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The progress dialog is kept in mDialog, so other code can dismiss it
                        // once the delete request finishes.
                        mDialog = ProgressDialog.show(getActivity(), "", ResourceManager.getString(R.string.timeline_deleting_post), true);
                        mDialog.show();
                        // deleteEntry takes a list of ids, so a single-element list holding this
                        // entry's id is built.
                        List<Long> entriesId = new ArrayList<>();
                        entriesId.add(mEntry.getId());
                        RequestsManager.deleteEntry(entriesId);
                        dialog.dismiss();
                    }

                }).setNegativeButton(ResourceManager.getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * The banner is set up only for a non-empty image uri. Otherwise the image view is left
     * untouched.
     */
    private void configImage() {
        ImageView imageView = (ImageView) mLinearLayoutInformation.findViewById(R.id.imageViewTop);
        final String uri = mEntry.getImage();
        if (!TextUtils.isEmpty(uri)) {
            setBannerImageSizeProportion(imageView);
            imageView.setVisibility(View.VISIBLE);
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(Placeholder.loadingThumbnailImage())
                    .showImageForEmptyUri(Placeholder.emptyThumbnailImage())
                    .showImageOnFail(Placeholder.emptyThumbnailImage())
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            ImageLoader.getInstance().displayImage(uri, imageView, options, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {
                    // On a failed or cancelled load, the zoom click listener is removed so the
                    // placeholder cannot be opened. The isVisible check avoids changing views
                    // while the fragment is not shown.
                    if (isVisible() && view != null) {
                        view.setOnClickListener(null);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                }


                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    if(isVisible() && view != null) {
                        view.setOnClickListener(null);
                    }
                }
            });
            // Tapping the loaded image opens a zoom screen for the same uri.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    getBaseActivity().switchContent(ZoomImageViewFragment.newInstance(uri));
                }
            });
        }
    }

    private void setBannerImageSizeProportion(ImageView imageView) {
        // Sets the height to the window width, which makes the banner square. For example, a
        // window 1080 px wide gives a banner 1080 px tall.
        imageView.getLayoutParams().height = Device.getWindowWidth();
        imageView.requestLayout();
    }

    /**
     * Order matters because all three add to the same card: the content first, then the poll rows
     * and send button, then the mode link cell.
     */
    private void configEntryContentCard() {
        LinearLayout card = (LinearLayout) mLinearLayoutInformation.findViewById(R.id.card_content);
        configContentCard();
        configPollContentCard(card);
        configModeLink(card);
    }

    private void configModeLink(LinearLayout card) {
        // An entry with no mode gets no link cell.
        if (TextUtils.isEmpty(mEntry.getMode())) {
            return;
        }
        switch (mEntry.getMode()) {
            case "company":
            case "person":
            case "product":
            case "ongoing":
            case "subevent":
            case "place":
            case "floorplan":
            case "webview":
                // A numeric link is an entity id, which is looked up under the mode name and shown
                // as an entity cell. Any other link is a list type that opens through
                // NavigationManager. For example, mode "company" with link "42" shows company 42,
                // while a non-numeric link shows a list cell.
                if (isId(mEntry.getLink())) {
                    Entity entity = Entity.getDataByEntityNameAndEntityId(mEntry.getMode(), Long.valueOf(mEntry.getLink()));
                    addEntityCell(card, entity);
                } else {
                    final String type = mEntry.getLink();
                    // Only the floorplan mode uses the floorplan description. Every other mode in
                    // this group uses the list description.
                    String description = !mEntry.getMode().equals("floorplan") ? ResourceManager.getString(R.string.description_list) : ResourceManager.getString(R.string.description_floorplan);
                    addCell(card, ResourceManager.getTitle(type),
                            description, type, new View.OnClickListener() {
                        public void onClick(View v) {
                            Analytics.sendClickEvent(mScreenName, mModuleType, mEntry.getMode() + " " + type);
                            NavigationManager.open(getBaseActivity(), mEntry.getMode(), type);
                        }
                    });
				}
                break;
            case "question":
                // In question mode the link is always treated as a type and opened as a session
                // list.
                final String type = mEntry.getLink();
                addCell(card, ResourceManager.getTitle(type),
                        ResourceManager.getString(R.string.cell_session_list), type, new View.OnClickListener() {
                    public void onClick(View v) {
                        Analytics.sendClickEvent(mScreenName, mModuleType, mEntry.getMode() + " " + type);
                        NavigationManager.open(getBaseActivity(), mEntry.getMode(), type);
                    }
                });
                break;
            case "question:ongoing":
                // Here the link must be a numeric ongoing id, because it is parsed without the
                // isId check.
                Entity entity = Entity.getDataByEntityNameAndEntityId("ongoing", Long.valueOf(mEntry.getLink()));
                addCell(card, "", entity.getName(),
                        entity.getType(), new View.OnClickListener() {
                            public void onClick(View v) {
                                Analytics.sendClickEvent(mScreenName, mModuleType, mEntry.getMode() + " " + mEntry.getLink());
                                NavigationManager.open(getBaseActivity(), mEntry.getMode(), mEntry.getLink());
                            }
                        });
                break;
            case "url":
                // Adds a website view only when the link is non-empty.
                if (!TextUtils.isEmpty(mEntry.getLink())) {
                    addWebsiteView(card);
				}
				break;
		}
	}

    private void addWebsiteView(final ViewGroup cardView) {
		if(!mEntry.getLink().startsWith("http://") && !mEntry.getLink().startsWith("https://")) {
			mEntry.setLink("http://".concat(mEntry.getLink()));
		}
        addWebsiteView(cardView, mEntry.getLink());
	}

    private void configPollContentCard(LinearLayout parentView) {
        // Poll rows are built only for poll entries. The user's earlier answer, if any, is the
        // bookmark stored under "poll_answer" and may be null.
        if (mEntry.getType().equals("poll")) {
            Bookmark bookmark = (Bookmark) mEntry.getBookmarks().get("poll_answer");
            createPollOptionRows(parentView, bookmark);
            mSendPollOptionButton = (ColoredTextView) addButton(parentView, R.drawable.icon_send, R.color.list_section_color, ResourceManager.getString(R.string.entry_poll_button_send), new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (User.isLoggedIn()) {
                        // The sent id is recorded before the async save, so checking that same
                        // option again keeps the button disabled. The toast is shown without
                        // waiting for the save result.
                        mLastPollOptionIdSent = mCurrentPollOptionIdChecked;
                        mSendPollOptionButton.setEnabled(false);
                        BookmarkManager.saveActionAsync(mEntry, "poll_answer", "", mCurrentPollOptionIdChecked, 1);
                        Toast.makeText(getActivity(), ResourceManager.getString(R.string.entry_poll_saved), Toast.LENGTH_LONG).show();
                    } else {
                        // A user who is not logged in gets the login dialog, and nothing is saved.
                        DialogUtils.showLoginDialog(getBaseActivity());
                    }
                }
            }).findViewById(R.id.text_send_button);
            // Starts disabled until the user checks an option that differs from the last sent one.
            mSendPollOptionButton.setEnabled(false);
        }
    }

    private void createPollOptionRows(LinearLayout parentView, Bookmark bookmark) {
        // Each option meta is named "poll_option_<n>", and n becomes both the radio button id and
        // the value saved. For example, "poll_option_3" gives id 3. The suffix must be numeric or
        // parseInt throws.
        List<Meta> metas = Entry.retrievePollOptionsByEntryId(mEntry.getId());
        RadioGroup radioButtonGroup = new RadioGroup(getContext());
        ArrayList<Integer> pollIds = new ArrayList<>();

        for (Meta poll : metas) {
            final int pollOptionId = Integer.parseInt(poll.getName().replace("poll_option_", ""));
            RadioButton radioButton = new RadioButton(getContext());
            radioButton.setId(pollOptionId);
            radioButton.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            radioButton.setPadding(
                    (int) getContext().getResources().getDimension(R.dimen.margin_size_small),
                    (int) getContext().getResources().getDimension(R.dimen.margin_size_small),
                    (int) getContext().getResources().getDimension(R.dimen.margin_size_small),
                    (int) getContext().getResources().getDimension(R.dimen.margin_size_small));

            radioButton.setText(poll.getInfo());
            radioButton.setTypeface(Typeface.DEFAULT);

            // setButtonTintList exists only from API 21, so older devices keep the default tint.
            if (Build.VERSION.SDK_INT >= 21) {
                radioButton.setButtonTintList(ColorStateList.valueOf(ResourceManager.getColor(R.color.list_section_color)));
            }

            // The stored answer is pre-checked, shown in bold and recorded as last sent, but only
            // for a logged-in user. This runs before the listener is attached, so it does not
            // trigger onCheckedChanged.
            if (User.isLoggedIn() && bookmark != null && bookmark.getValue() == pollOptionId) {
                radioButton.setChecked(true);
                radioButton.setTypeface(Typeface.DEFAULT_BOLD);
                mLastPollOptionIdSent = pollOptionId;
            }

            // Ids are added in the same order as the buttons, so pollIds.indexOf(id) gives the
            // button's child index in the group.
            pollIds.add(pollOptionId);
            radioButtonGroup.addView(radioButton);
        }

        radioButtonGroup.setPadding(
                (int) getContext().getResources().getDimension(R.dimen.margin_size_large),
                (int) getContext().getResources().getDimension(R.dimen.margin_size_medium),
                (int) getContext().getResources().getDimension(R.dimen.margin_size_medium),
                0);

        // Attaching the listener only after the preselection keeps the send button disabled at
        // start.
        radioButtonGroup.setOnCheckedChangeListener(new RadioButtonOnClickListener(pollIds, radioButtonGroup));
        parentView.addView(radioButtonGroup);
    }

    /**
     * Keeps exactly the checked option in bold by tracking the child index of the previous and
     * current check. The indexes start at -1 before the first change.
     */
    private class RadioButtonOnClickListener implements RadioGroup.OnCheckedChangeListener {
        int radioLastCheckedIndex = -1;
        int radioCurrentCheckedIndex = -1;
        ArrayList<Integer> mPollsIds;
        RadioGroup mRadioButtonGroup;

        public RadioButtonOnClickListener(ArrayList<Integer> pollIds, RadioGroup radioButtonGroup) {
            mPollsIds = pollIds;
            mRadioButtonGroup = radioButtonGroup;
        }

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int radioButtonId) {
            // Converts the checked id into a child index through the id list built alongside the
            // buttons.
            radioCurrentCheckedIndex = mPollsIds.indexOf(radioButtonId);
            mCurrentPollOptionIdChecked = radioButtonId;

            // Sending is allowed only when the checked option differs from the last sent one.
            // Re-checking the stored answer therefore disables the button again.
            if (radioButtonId != mLastPollOptionIdSent)
                mSendPollOptionButton.setEnabled(true);
            else
                mSendPollOptionButton.setEnabled(false);

            // There are three cases: an earlier check by this listener has its bold removed; on
            // the first change the preselected answer has its bold removed instead; if there is no
            // preselected answer, only the new option is bolded. For example, with ids [1,2,3],
            // stored answer 2, and the user picking 3: the last index is -1 and the sent id is 2,
            // so child 1 loses its bold and child 2 gains it.
            if (radioLastCheckedIndex >= 0 && radioCurrentCheckedIndex != radioLastCheckedIndex) {
                ((RadioButton) mRadioButtonGroup.getChildAt(radioLastCheckedIndex)).setTypeface(Typeface.DEFAULT);
                ((RadioButton) mRadioButtonGroup.getChildAt(radioCurrentCheckedIndex)).setTypeface(Typeface.DEFAULT_BOLD);
            } else if (radioLastCheckedIndex < 0 && mLastPollOptionIdSent > 0) {
                ((RadioButton) mRadioButtonGroup.getChildAt(mPollsIds.indexOf(mLastPollOptionIdSent))).setTypeface(Typeface.DEFAULT);
                ((RadioButton) mRadioButtonGroup.getChildAt(radioCurrentCheckedIndex)).setTypeface(Typeface.DEFAULT_BOLD);
            } else if (radioLastCheckedIndex < 0 && mLastPollOptionIdSent == 0) {
                ((RadioButton) mRadioButtonGroup.getChildAt(radioCurrentCheckedIndex)).setTypeface(Typeface.DEFAULT_BOLD);
            }

            // Remembers this index so the next change can remove its bold.
            radioLastCheckedIndex = radioCurrentCheckedIndex;
        }
    }

    /**
     * True only when the link parses as a Long. Null or non-numeric text makes Long.valueOf throw,
     * which gives false.
     */
    private boolean isId(String link) {
        try {
			Long.valueOf(link);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

    private void configIcon() {
        ImageView icon = (ImageView) mLinearLayoutInformation.findViewById(R.id.icon);
        // Only facebook, twitter and instagram entries get an icon, taken from the drawable named
        // "icon_<type>" and tinted with the past_event_confirmed color. The icon view is left
        // unchanged for other types.
        switch (mEntry.getType()) {
            case "facebook":
            case "twitter":
            case "instagram":
                Drawable drawableIcon = getResources().getDrawable(ResourceManager.getDrawableIdByName("icon_" + mEntry.getType()));
                icon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.past_event_confirmed), PorterDuff.Mode.SRC_ATOP));
                icon.setImageDrawable(drawableIcon);
                icon.setVisibility(View.VISIBLE);
                break;
        }
    }

    private boolean isPersonPost(){
        // Person posts get a different screen name prefix in onCreate.
        return mEntry.getType().equals("person_post");
    }
    private void configModifiers() {
        // For rss, featured, news and poll entries, text1 takes the list section color and may
        // wrap onto several lines.
        switch (mEntry.getType()) {
            case "rss":
            case "featured":
            case "news":
            case "poll":
                ((TextView) mLinearLayoutInformation.findViewById(R.id.text1)).setTextColor(mListSectionColor);
                ((TextView) mLinearLayoutInformation.findViewById(R.id.text1)).setSingleLine(false);
                break;
        }
    }

    @Override
    protected String getPageName() {
        // Returns the screen name built in onCreate from the entry type and name.
        return mScreenName;
    }
}
