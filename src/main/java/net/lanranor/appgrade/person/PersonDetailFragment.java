/*
 * Shows one person's detail page: a header with name, first category and photo, then cards, plus
 * message and meeting buttons for participants. onCreate loads the Person for the argument id and
 * event slug, and for participants it starts a schedule request. The answer comes back as a local
 * "participant_agenda_finish" broadcast, which is handled only while the fragment is resumed.
 * hasAlreadyReceivedData and mIsLoadingCalendar are shared by the meeting button and the receiver:
 * a tap before the schedule arrives shows a progress dialog, and the receiver opens the calendar
 * comparison later. Under the unified-login flag, the person id sent to the mail and calendar
 * screens comes from the parent-event person.
 */
package net.lanranor.appgrade.person;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.ZoomImageViewFragment;
import net.lanranor.appgrade.calendar.CalendarFragment;
import net.lanranor.appgrade.mail.NewMessageFragment;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Attachment;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessMainColorButton;

public class PersonDetailFragment extends DetailFragment {

    private Person mPerson;
    /**
     * Set by the receiver once this person's schedule answer arrives, whatever its status. After
     * that onResume stops requesting again and the meeting button opens the calendar at once.
     */
    private boolean hasAlreadyReceivedData = false;
    /**
     * The same person in the parent event, looked up by apid. It is set only for participants
     * under the unified-login flag and supplies the id sent to the message and calendar screens
     * under that flag.
     */
    private Person personFromParent;
    private String mEventSlug;

    /**
     * True while a meeting tap waits for the schedule; the receiver then opens the calendar and
     * clears it.
     */
    private boolean mIsLoadingCalendar = false;

    public static PersonDetailFragment newInstance(long entityId) {
        return newInstance(entityId, AppgradeApplication.getCurrentEventSlug());
    }

    /**
     * The values go in the arguments Bundle so they survive fragment re-creation; onCreate reads
     * them back under the same "objectId" and "eventSlug" keys.
     */
    public static PersonDetailFragment newInstance(long entityId, String eventSlug) {

        PersonDetailFragment detailFragment = new PersonDetailFragment();

        Bundle args = new Bundle();
        args.putLong("objectId", entityId);
        args.putString("eventSlug", eventSlug);
        detailFragment.setArguments(args);

        return detailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mEventSlug = getArguments().getString("eventSlug");
        mPerson = Person.retrieveData(getArguments().getLong("objectId"), mEventSlug);
        if (mPerson.getType().equals("participant") && ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug())) {
            personFromParent = Person.retrieveFromParentByApid(mPerson.getApid());
        }
        // Capitalises the type for analytics, so "participant" gives "Participant" and a screen
        // name of "Participant Detail - " followed by the person's name.
        mModuleType = Character.toUpperCase(mPerson.getType().charAt(0)) + mPerson.getType().substring(1);

        mScreenName = mModuleType + " Detail - " + mPerson.getName();

        // The request is answered through the broadcast handled by mCalendarReceivedMessage.
        if (mPerson.getType().equals("participant")) {
            RequestsManager.getParticipantSchedule(mPerson.getId());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mInflater = inflater;

        // The title string key is built from the type, so a participant uses "participant_detail".
        getBaseActivity().configureActionBar(ResourceManager.getString(mPerson.getType()+"_detail"));
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_participant_detail, container, false);
        view.findViewById(R.id.header_background).setBackgroundColor(AppgradeApplication.mainColor);

        mLinearLayoutInformation = (LinearLayout) view.findViewById(R.id.linearLayoutInformation);

        configHeader(view);
        // Cards are added in call order: company, about and contact first, then hyperlinks,
        // ongoing items and the review card.
        configInformationContent();
        addHyperlinksCard(mPerson.getHyperlinks());
        addOnGoingCards();
        addReviewCard(mPerson);

        if (mPerson.getType().equals("participant")) {
            setButtonsListeners(view);
        }

        return view;
    }

    private void configInformationContent() {
        addCompanyCustomView();
        addAboutCustomView();
        addContactCustomView();
    }

    private void addOnGoingCards() {
        addTypedListCard(mPerson.getOnGoings());
    }

    private void configHeader(View view) {

        TextView textViewName = (TextView) view.findViewById(R.id.textViewTitle);
        textViewName.setText(mPerson.getName());

        TextView textViewEntityType = (TextView) view.findViewById(R.id.textViewSubtitle);

        // The subtitle is the first category's name, and it is hidden when the category list is
        // null or empty.
        if (mPerson.getCategory() != null && !mPerson.getCategory().isEmpty()) {
            textViewEntityType.setText(mPerson.getCategory().get(0).getName());
        } else {
            textViewEntityType.setVisibility(View.GONE);
        }

        showThumbnailImage(view);
    }

    private void showThumbnailImage(View view) {

        final Attachment attachment = mPerson.getAttachment();

        ImageView personImageView = (ImageView) view.findViewById(R.id.imageCirclePhoto);
        personImageView.setVisibility(View.VISIBLE);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(Placeholder.emptyPersonImage())
                .showImageForEmptyUri(Placeholder.emptyPersonImage())
                .showImageOnLoading(Placeholder.loadingPersonImage())
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(mPerson.getPhoto(), personImageView, options);
        personImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing without a photo URL. Otherwise it zooms the first attachment
                // image if there is one, else the photo URL itself.
                if (!TextUtils.isEmpty(mPerson.getPhoto())) {
                    String photoUrl = attachment.getImage() != null && attachment.getImage().size() > 0 ? attachment.getImage().get(0) : mPerson.getPhoto();
                    getBaseActivity().switchContent(ZoomImageViewFragment.newInstance(photoUrl));
                }
            }
        });
    }

    private void setButtonsListeners(View view) {

        BorderlessMainColorButton meetingButton = (BorderlessMainColorButton) view.findViewById(R.id.create_meeting_label);
        meetingButton.setText(ResourceManager.getString(R.string.meeting));

        BorderlessMainColorButton messageButton = (BorderlessMainColorButton) view.findViewById(R.id.create_mail_label);
        messageButton.setText(ResourceManager.getString(R.string.message));

        // Both buttons are hidden on the user's own profile or when isAvailableForMeeting is
        // anything but 1; otherwise each one is shown unless its own disable flag is set.
        if (isParticipantMyUser() || mPerson.isAvailableForMeeting()!=1) {
            meetingButton.setVisibility(View.GONE);
            messageButton.setVisibility(View.GONE);
        } else {

            if (ResourceManager.getFlag("participant_message_disable")) {
                messageButton.setVisibility(View.GONE);
            } else {
                messageButton.setVisibility(View.VISIBLE);
                messageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Analytics.sendClickEvent(mScreenName, mModuleType, "Send Mail");
                        long personId = mPerson.getId();
                        if (ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug())) {
                            personId = personFromParent.getId();
                        }
                        // Recipients are the viewed person, or its parent-event copy under unified
                        // login, plus the current user's participant id.
                        long[] participants = {personId,User.getParticipantId(AppgradeApplication.getEventSlugWithUnifiedLogin())};
                        getBaseActivity().switchContent(NewMessageFragment.newInstance(participants, mPerson.getName()));
                    }
                });
            }

            if (ResourceManager.getFlag("participant_meeting_disable")) {
                meetingButton.setVisibility(View.GONE);
            } else {
                meetingButton.setVisibility(View.VISIBLE);
                meetingButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Analytics.sendClickEvent(mScreenName, mModuleType, "Compare Agenda");

                        // If the schedule is already here, the comparison opens now. Otherwise the
                        // tap is remembered and a progress dialog stays up until the receiver gets
                        // the answer.
                        if(hasAlreadyReceivedData){
                            long personId = mPerson.getId();
                            if (ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug())) {
                                personId = personFromParent.getId();
                            }
                            long[] participants = {personId, User.getParticipantId(AppgradeApplication.getEventSlugWithUnifiedLogin())};
                            getBaseActivity().switchContent(CalendarFragment.newInstance(participants, mPerson.getName()));
                        }else{
                            mIsLoadingCalendar = true;
                            getBaseActivity().showProgressDialog(ResourceManager.getString(R.string.calendar_comparing_loading), true);
                        }

                    }
                });
            }

        }
    }

    private boolean isParticipantMyUser() {
        // True when the viewed person's id equals the current user's participant id for the
        // unified-login slug.
        return mPerson.getId() == User.getParticipantId(AppgradeApplication.getEventSlugWithUnifiedLogin());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.fragment_entity_person_detail, menu);

        // Reads the "favorite" entry, so the bookmarks map must be non-null here; the item's
        // checked state and star icon both follow it.
        boolean isFavorite = getBooleanFavorite(mPerson.getBookmarks().get("favorite"));
        menu.findItem(R.id.menu_favorite).setChecked(isFavorite);
        menu.findItem(R.id.menu_favorite).setIcon(getStar(isFavorite));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_favorite) {
            saveFavorite(item, mPerson);
        }
        return super.onOptionsItemSelected(item);
    }

    private void addCompanyCustomView() {

        // Only one company card is added, by priority: a non-empty company name as plain text,
        // else a linked company entity as a clickable cell, else a job title alone. A person with
        // both a company name and a company entity gets the text version.
        if (!TextUtils.isEmpty(mPerson.getCompanyName())) {
            setMetaCompany();

        } else if (mPerson.getCompany() != null) {
            setCompanyEntity();

        } else if (!TextUtils.isEmpty(mPerson.getJobTitle())){
            LinearLayout linearLayout = addCard(ResourceManager.getString(R.string.section_company));
            addText(linearLayout, ResourceManager.getString(R.string.section_job), mPerson.getJobTitle());
        }
    }

    private void setCompanyEntity() {

        // A null job title becomes empty text under the company name.
        String title = mPerson.getJobTitle() != null ? mPerson.getJobTitle() : "";

        LinearLayout linearLayout = addCard(ResourceManager.getString(R.string.section_company));
        addCell(linearLayout, mPerson.getCompany().getName(), title, "exhibitor", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.sendClickEvent(mScreenName, mModuleType, "Exhibitor");
                // Opens the detail page for the linked company's id.
                NavigationManager.open(getBaseActivity(), "company", mPerson.getCompany().getId());
            }
        });
    }

    private void setMetaCompany() {

        String title = mPerson.getJobTitle() != null ? mPerson.getJobTitle() : "";

        LinearLayout linearLayout = addCard(ResourceManager.getString(R.string.section_company));
        addText(linearLayout, mPerson.getCompanyName(), title);
    }

    private void addAboutCustomView() {

        // No about card is added without info text, and a null headline shows as empty.
        if (!TextUtils.isEmpty(mPerson.getInfo())) {

            String headline = mPerson.getHeadline() != null ? mPerson.getHeadline() : "";

            LinearLayout linearLayout = addCard(ResourceManager.getString(R.string.section_about));
            addText(linearLayout, headline, mPerson.getInfo());
        }
    }

    private void addContactCustomView() {

        // The card appears when phone or mail is non-empty, and both values are passed on even if
        // one of them is empty.
        if (!TextUtils.isEmpty(mPerson.getPhone()) || !TextUtils.isEmpty(mPerson.getMail())) {

            LinearLayout linearLayout = addCard(ResourceManager.getString(R.string.section_contact));

            addPhoneView(linearLayout, mPerson.getPhone());
            addMailView(linearLayout, mPerson.getMail());
        }
    }

    @Override
    protected String getPageName() {
        return mScreenName;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is only registered between onResume and onPause. A finish broadcast sent
        // while paused is missed, so the schedule is requested again here until it has arrived.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mCalendarReceivedMessage, new IntentFilter("participant_agenda_finish"));
        if (!hasAlreadyReceivedData && mPerson.getType().equals("participant")) {
            RequestsManager.getParticipantSchedule(mPerson.getId());
        }
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause, so no broadcast reaches the fragment while it is
        // paused.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mCalendarReceivedMessage);
        super.onPause();
    }

    private BroadcastReceiver mCalendarReceivedMessage = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            boolean status = intent.getBooleanExtra("status", false);
            // A missing "person_id" reads as 0, and any answer whose id differs from this person's
            // is ignored.
            long participantIdCallback = intent.getLongExtra("person_id", 0L);

            if (participantIdCallback == mPerson.getId()) {

                // Any answer for this person closes the dialog and marks the data as received,
                // even when status is false.
                getBaseActivity().dismissProgressDialog();

                hasAlreadyReceivedData = true;

                if (status) {

                    // Opens the calendar the user tapped for while waiting, with the same ids as
                    // the meeting button.
                    if(mIsLoadingCalendar){
                        mIsLoadingCalendar = false;
                        long personId = mPerson.getId();
                        if (ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug())) {
                            personId = personFromParent.getId();
                        }
                        long[] participants = {personId,User.getParticipantId(AppgradeApplication.getEventSlugWithUnifiedLogin())};
                        getBaseActivity().switchContent(CalendarFragment.newInstance(participants, mPerson.getName()));
                    }

                    // After a successful answer the person is reloaded, with the application's
                    // current event slug rather than the one from the arguments.
                    mPerson = Person.retrieveData(mPerson.getId(), AppgradeApplication.getCurrentEventSlug());

                }

            }
        }
    };
}
