/*
 * Shows one lead's detail screen. onCreate loads the lead by the id stored in the fragment
 * arguments and picks out its "rating" bookmark, and onCreateView builds a header and then the
 * qualification, company, contact and about cards, in that order. Some actions appear only when
 * the current user's participant id equals the lead's fromPerson value: the tap-to-edit rating
 * cells, the edit button and the delete menu item. The rating-to-color and rating-to-label maps
 * are loaded in onCreate, which runs before onCreateView, so they are ready when the qualification
 * card reads them.
 */
package net.lanranor.appgrade.lead;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.ZoomImageViewFragment;
import net.lanranor.contentmanager.LeadManager;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Lead;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;

public class LeadDetailFragment extends DetailFragment {
    private Lead mLead;
    /**
     * Bookmark stored under the "rating" key of the lead, or null when the lead has none; in that
     * case the qualification card leaves out the rating cell and its note.
     */
    private Bookmark mRating;
    /**
     * The empty placeholder covers both a missing photo URI and a failed load, and the loading
     * placeholder shows while the photo downloads.
     */
    private final Drawable mEmptyPhotoPlaceholder = Placeholder.emptyPersonImage();
    private final Drawable mLoadingPhotoPlaceholder = Placeholder.loadingPersonImage();

    /**
     * Both maps are keyed by the integer rating value. onCreate replaces them with the Bookmark
     * tables, and addRatingCellQualification reads them.
     */
    HashMap<Integer, Integer> mHashColors = new HashMap<Integer, Integer>();
    HashMap<Integer, String> mHashRating = new HashMap<Integer, String>();

    /**
     * Stores the lead id under "objectId", the key that onCreate reads back. A fragment built with
     * the plain constructor carries no arguments for onCreate to read.
     */
    public static LeadDetailFragment newInstance(final long id) {
        final LeadDetailFragment leadFragment = new LeadDetailFragment();
        final Bundle arguments = new Bundle();
        arguments.putLong("objectId", id);
        leadFragment.setArguments(arguments);
        return leadFragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final long id = getArguments().getLong("objectId");
        mLead = Lead.retrieveData(id);
        // May be null; each later use of mRating is inside the null check in addQualificationCard.
        mRating = mLead.getBookmarks().get("rating");
        mModuleType = "lead";
        // Upper-cases the first letter, so "lead" becomes "Lead" and, for a lead named Sample, the
        // screen name reads "Lead Detail - Sample". mModuleType is also the analytics category
        // sent when the owner cell is tapped.
        mModuleType = Character.toUpperCase(mModuleType.charAt(0)) + mModuleType.substring(1);
        mScreenName = mModuleType + " Detail - " + mLead.getName();
        mHashColors = Bookmark.hashRatingColors();
        mHashRating = Bookmark.hashRatingQualification();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        mInflater = inflater;
        // Inflated with no parent, so the returned view is attached by the fragment machinery
        // rather than here.
        final View view = mInflater.inflate(R.layout.fragment_entity_detail, null);

        view.findViewById(R.id.header_background).setBackgroundColor(
                AppgradeApplication.mainColor);

        mLinearLayoutInformation = (LinearLayout) view.findViewById(R.id.linearLayoutInformation);

        // The title is looked up by the lead type plus "_detail"; for example, type "lead" gives
        // the key "lead_detail".
        getBaseActivity().configureActionBar(ResourceManager.getString(mLead.getType() + "_detail"));
        // Without this, onCreateOptionsMenu is not called, and that method hides save and share
        // and shows delete to the lead's creator.
        setHasOptionsMenu(true);

        configHeader(view);
        addQualificationCard();
        addCompanyCard();
        addContactCard();
        addAboutCard(mLead.getInfo());

        return view;
    }

    private void configHeader(final View view) {
        final TextView textViewName = (TextView) view.findViewById(R.id.textViewTitle);

        // A lead known only by a credential, with no name and no linked person (person id 0), is
        // titled with the participant label followed by its credential id. Any other lead shows
        // its name, even an empty one.
        if (!TextUtils.isEmpty(mLead.getCredentialId()) && TextUtils.isEmpty(mLead.getName()) && mLead.getPersonId() == 0) {
            textViewName.setText(ResourceManager.getString(R.string.lead_title_participant) + " " + mLead.getCredentialId());
        } else {
            textViewName.setText(mLead.getName());
        }

        showThumbnailImage(view);
    }

    private void showThumbnailImage(final View view) {
        final ImageView imageView = (ImageView) view.findViewById(R.id.imageCirclePhoto);
        imageView.setVisibility(View.VISIBLE);

        // An empty or null photo URI and a failed load both show the empty-person image, and the
        // loading image shows until the photo arrives. The result is cached in memory and on disk.
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(mEmptyPhotoPlaceholder)
                .showImageForEmptyUri(mEmptyPhotoPlaceholder)
                .showImageOnLoading(mLoadingPhotoPlaceholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(mLead.getPhoto(), imageView, options);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The zoom screen opens only for a non-empty photo URI, so tapping the placeholder
                // of a lead with no photo does nothing.
                if (!TextUtils.isEmpty(mLead.getPhoto())) {
                    getBaseActivity().switchContent(ZoomImageViewFragment.newInstance(mLead.getPhoto()));
                }
            }
        });
    }

    /**
     * Qualification Information Card
     */
    private void addQualificationCard() {
        final LinearLayout qualificationCard = addCard(ResourceManager.getString(R.string.section_qualification));
        final int resource = ResourceManager.getDetailIcon("participant");

        // With no rating bookmark, the whole rating part, including its note text, is skipped. A
        // value of 0 is shown as not qualified instead of as stars.
        if (mRating != null) {
            if (mRating.getValue() != 0) {
                addRatingCellQualification(qualificationCard);
            } else {
                final View cellView = mInflater.inflate(R.layout.card_cell_detail_rating, null);
                final RatingBar ratingBar = (RatingBar) cellView.findViewById(R.id.rating_bar);
                // Reuses the rating layout but hides the bar, so only the not-qualified text
                // shows.
                ratingBar.setVisibility(View.GONE);
                final TextView textViewTitle = (TextView) cellView.findViewById(R.id.rating_text_qualification);
                textViewTitle.setTextColor(ResourceManager.getColor(R.color.rating5));
                textViewTitle.setText(ResourceManager.getString(R.string.lead_not_qualified));

                // Only the lead's creator, matched by participant id, can tap this cell to edit.
                if (User.getParticipantId() == mLead.getFromPerson()) {
                    cellView.setOnClickListener(new EditLeadOnClickListener());
                }
                qualificationCard.addView(cellView);
            }
            // The bookmark's info text follows the rating cell in both branches.
            addSimpleTextView(qualificationCard, mRating.getInfo());
        }

        final Person owner = mLead.getOwner();
        // The owner cell appears only when the owner has a name. Tapping it logs a click and opens
        // the owner's person screen.
        if (!TextUtils.isEmpty(owner.getName())) {
            addCell(qualificationCard, ResourceManager.getString(R.string.lead_owner), owner.getName(),
                    owner.getPhoto(), resource, "person", "", 0, new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    Analytics.sendClickEvent(mScreenName, mModuleType, owner.getType());
                    NavigationManager.open(getBaseActivity(), "person", owner.getId());
                }
            });
        }
        if (!TextUtils.isEmpty(mLead.getCredentialType())) {
            addText(qualificationCard, ResourceManager.getString(R.string.lead_form_credential_type), mLead.getCredentialType());
        }
        // Uses the same creator check as the rating cells and the delete menu item.
        if (User.getParticipantId() == mLead.getFromPerson()) {
            addButton(qualificationCard, R.drawable.icon_note, R.color.list_section_color,
                    ResourceManager.getString(R.string.lead_edit_button), new EditLeadOnClickListener());
        }
        // Same condition as the participant title in configHeader, minus the empty-name test: a
        // credential with no linked person offers a profile update.
        if (!TextUtils.isEmpty(mLead.getCredentialId()) && (mLead.getPersonId() == 0)) {
            addButton(qualificationCard, R.drawable.icon_sync, R.color.list_section_color,
                    ResourceManager.getString(R.string.lead_update_profile_button), new UpdateProfileLeadOnClickListener());
        }
    }

    private View addRatingCellQualification(final ViewGroup cardView) {
        final View view = mInflater.inflate(R.layout.card_cell_detail_rating, null);
        if (User.getParticipantId() == mLead.getFromPerson()) {
            view.setOnClickListener(new EditLeadOnClickListener());
        }

        // The rating value must be a key of both maps loaded in onCreate. For a value of 3, the
        // bar is tinted with the color mapped to 3 and the text shows the label mapped to 3.
        final int bookMarkRating = (int) mRating.getValue();
        final int color = mHashColors.get(bookMarkRating);
        final String rating = mHashRating.get(bookMarkRating);
        final RatingBar ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
        ratingBar.setRating(5);
        // SRC_ATOP tints only the pixels the drawable already draws, so the star shapes keep their
        // outline.
        ratingBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        // The star count follows the rating, so a rating of 3 gives a bar of three stars.
        ratingBar.setNumStars(bookMarkRating);
        final TextView textViewTitle = (TextView) view.findViewById(R.id.rating_text_qualification);
        textViewTitle.setTextColor(ResourceManager.getColor(R.color.rating5));
        textViewTitle.setText(rating);

        cardView.addView(view);
        return view;
    }

    /**
     * Opens the lead form for this lead. Both rating cells and the edit button use it.
     */
    public class EditLeadOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View view) {
            final Fragment leadFormFragment = LeadFormFragment.newInstance(mLead.getId());
            getBaseActivity().switchContent(leadFormFragment);
        }
    }

    public class UpdateProfileLeadOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View view) {
            // Indeterminate progress dialog with an empty title. In this code, only the delayed
            // task below closes it.
            final ProgressDialog progressDialog = ProgressDialog.show(getContext(), "",
                    ResourceManager.getString(R.string.lead_update_profile_loading), true);
            // The progress dialog gives way to the update-failed dialog 3000 ms after the tap; the
            // delay alone decides when that happens.
            final Handler handler = new Handler();
            // The Handler is bound to the looper of the thread that builds it, here the UI thread
            // in the click callback, so the dismiss runs on the UI thread. A screen left in the
            // meantime has taken its window and dialog with it.
            handler.postDelayed(new Runnable() {
                public void run() {
                    // If the fragment is no longer added, both the dismiss and the follow-up
                    // dialog are skipped.
                    if (isAdded()) {
                        progressDialog.dismiss();
                        showWaitingUpdateDialog();
                    }
                }
            }, 3000);
        }
    }

    /**
     * Company card
     */
    private void addCompanyCard() {
        // A company name gives a card with the name as label and the job title as value. With no
        // company name, a job title alone gets its own card; with neither, no company card is
        // added.
        if (!TextUtils.isEmpty(mLead.getCompanyName())) {
            setCompanyEntity();
        } else {
            if (!TextUtils.isEmpty(mLead.getJobTitle())) {
                final LinearLayout linearLayout = addCard(ResourceManager.getString(R.string.section_company));
                addText(linearLayout, ResourceManager.getString(R.string.section_job), mLead.getJobTitle());
            }
        }
    }

    private void setCompanyEntity() {
        // A null job title becomes an empty value, so the company name can stand alone.
        final String s = mLead.getJobTitle() != null ? mLead.getJobTitle() : "";
        final LinearLayout linearLayout = addCard(ResourceManager.getString(R.string.section_company));
        addText(linearLayout, mLead.getCompanyName(), s);
    }

    /**
     * Contact card
     */
    private void addContactCard() {
        LinearLayout contentLayout = null;
        // Loaded first because the participant check below reads this person's type.
        final Person person = Person.retrieveSimpleData(mLead.getPersonId());

        // The card is made when either phone or email is present, and both are passed on as they
        // are, so one of them may be empty.
        if (!TextUtils.isEmpty(mLead.getPhone()) || !TextUtils.isEmpty(mLead.getEmail())) {
            contentLayout = addCard(ResourceManager.getString(R.string.section_contact));
            addPhoneView(contentLayout, mLead.getPhone());
            addMailView(contentLayout, mLead.getEmail());
        }

        // The profile button needs a linked person id and a person type of exactly "participant".
        // It goes into the contact card, or into a new one when no phone or email created it.
        if ((mLead.getPersonId() != 0) && (!TextUtils.isEmpty(person.getType())) && (person.getType().equals("participant"))) {
            if (contentLayout == null) {
                contentLayout = addCard(ResourceManager.getString(R.string.section_contact));
            }

            addButton(contentLayout, R.drawable.icon_participant, R.color.list_section_color,
                    ResourceManager.getString(R.string.lead_participant_profile), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NavigationManager.open(getBaseActivity(), "person", mLead.getPersonId());
                }
            });
        }
    }

    /**
     * Menu
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_detail, menu);

        final MenuItem itemSave = menu.findItem(R.id.menu_save);
        // Save and share are hidden on this screen. Delete is made visible only for the lead's
        // creator; otherwise it keeps the visibility set by the menu resource.
        itemSave.setVisible(false);
        final MenuItem itemShare = menu.findItem(R.id.menu_share);
        itemShare.setVisible(false);
        final MenuItem itemDelete = menu.findItem(R.id.menu_delete);

        if (User.getParticipantId() == mLead.getFromPerson()) {
            itemDelete.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final boolean result;

        // Only delete is handled here; every other item goes to the superclass.
        if (item.getItemId() == R.id.menu_delete) {
            showDeleteDialog();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Delete Lead
     */
    private void showDeleteDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(ResourceManager.getString(R.string.lead_delete_title))
                .setMessage(ResourceManager.getString(R.string.lead_delete_message))
                .setPositiveButton(ResourceManager.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        Analytics.sendClickEvent(mScreenName, mScreenName, "Delete Lead");
                        // The lead is deleted first, and then the back stack is popped, so the
                        // detail of a deleted lead does not stay on screen.
                        LeadManager.delete(mLead);
                        getBaseActivity().getSupportFragmentManager().popBackStack();
                        dialog.dismiss();
                        // The keyboard is hidden after either answer.
                        KeyboardResources.hideKeyboard(getBaseActivity());
                    }
                })
                .setNegativeButton(ResourceManager.getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                        KeyboardResources.hideKeyboard(getBaseActivity());
                    }
                });
        builder.show();
    }

    /**
     * Analytics page name
     *
     * @return page name
     */
    @Override
    protected String getPageName() {
        // Set once in onCreate from the capitalized module type and the lead name.
        return mScreenName;
    }

    /**
     * Waiting Update Dialog
     */
    private void showWaitingUpdateDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The dialog is cancelable, and its single button only dismisses it.
        builder.setTitle(ResourceManager.getString(R.string.lead_update_failed_title))
                .setMessage(ResourceManager.getString(R.string.lead_update_failed_description))
                .setCancelable(true)
                .setPositiveButton(ResourceManager.getString(R.string.lead_incomplete_profile_got_it), new DialogInterface.OnClickListener() {

                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

}
