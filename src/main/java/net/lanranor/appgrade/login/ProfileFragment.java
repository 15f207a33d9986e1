/*
 * Builds a logged-in user's profile screen for the current event. The header shows the photo, the
 * name, the number of upcoming appointments and unread mails, and buttons that open mail, the
 * calendar and the user's own profile. Cards below it offer data sync, profile editing, the
 * credential, lead backup and leaving a team. Syncing, lead backup and photo upload each show a
 * progress dialog and end through local broadcasts. Their receivers are registered in onResume and
 * removed in onPause, and they close the dialog and refresh the affected views. Logout first asks
 * for confirmation, then sends the user to a login fragment, the parent event or a fresh
 * LoginActivity, depending on resource flags.
 */
package net.lanranor.appgrade.login;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.lead.LeadBackup;
import net.lanranor.appgrade.main.LoginActivity;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.post.jsonbody.NewPerson;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Person;
import net.lanranor.model.Subevent;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.ColorUtils;
import net.lanranor.util.CredentialFragment;
import net.lanranor.util.ImagePickerFragment;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessButton;
import net.lanranor.views.PersonCircleImageView;
import net.lanranor.views.Toast;

public class ProfileFragment extends ImagePickerFragment {

    /**
     * Request code passed to requestPermissions. onRequestPermissionsResult checks it to tell its
     * own storage request apart from any other.
     */
    private static final int PERMS_REQUEST_CODE = 200;
    /**
     * Used as both category and label for the page view and the click analytics events sent from
     * this screen.
     */
    private String mScreenName = "Profile";
    /**
     * Root of the inflated layout, kept so updateSyncDateView can find the sync text again after a
     * sync broadcast arrives.
     */
    private View mProfileView;

    @Bind(R.id.profile_photo) PersonCircleImageView mProfilePhoto;
    @Bind(R.id.profile_icon) ImageView mProfileIcon;
    @Bind(R.id.profile_layout_user_view) LinearLayout mProfileUserView;
    @Bind(R.id.profile_layout_user_accredited) LinearLayout mProfileUserAccreditedView;
    @Bind(R.id.profile_layout_message) LinearLayout mProfileMessageButton;
    @Bind(R.id.profile_layout_agenda) LinearLayout mProfileAgendaButton;
    @Bind(R.id.profile_name) TextView mProfileName;
    @Bind(R.id.profile_title) TextView mProfileTitle;
    @Bind(R.id.profile_agenda_title) TextView mProfileCalendarTitle;
    @Bind(R.id.profile_mail_title) TextView mProfileMailTitle;
    @Bind(R.id.profile_agenda_count) TextView mProfileAgendaCount;
    @Bind(R.id.profile_mail_unread) TextView mProfileMailUnreadCount;
    @Bind(R.id.profile_button_logout) BorderlessButton mProfileButtonLogout;

    /**
     * Taken from the container in onCreateView. The receivers use it for their toasts.
     */
    private Context mContext;
    private AppgradeDatabase mDatabase;
    /**
     * Read once when the fragment is built and used for login checks, database counts and loading
     * mPerson. Some click handlers and the photo paths instead read the slug fresh at the moment
     * they run.
     */
    private String mEventSlug = AppgradeApplication.getEventSlugWithUnifiedLogin();
    /**
     * Loaded in onCreateView before any method that calls getId on it, and reloaded by the
     * participant and profile image receivers. An id of 0 hides the photo, the name, the counts,
     * the profile button and the edit button.
     */
    private Person mPerson;


    /**
     * Reached through the binder's debounced listener. It logs the click and then only shows the
     * confirmation dialog; nothing is logged out until the user confirms.
     */
    @OnClick(R.id.profile_button_logout)
    public void logoutOnClickListener() {
        Analytics.sendClickEvent(mScreenName, mScreenName, "Logout");
        logout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackPage(mScreenName);
        mDatabase = AppgradeDatabase.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mInflater = inflater;
        mContext = container.getContext();

        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.profile_title));
        mProfileView = mInflater.inflate(R.layout.fragment_profile, container, false);
        // Tints the header with the app's main color, the same color the pressed-state backgrounds
        // below darken.
        mProfileView.findViewById(R.id.profile_layout_header).setBackgroundColor(MAIN_COLOR);
        // Stored in an inherited field before the cards below are added.
        mLinearLayoutInformation = (LinearLayout) mProfileView.findViewById(R.id.linearLayoutInformation);

        ButterKnife.bind(this, mProfileView);

        configureTextFields();

        mPerson = Person.retrieveMyData(mEventSlug);

        showMeetingMessagesCount();
        setProfileImage();
        setPersonName();
        configViewMyProfileButton();
        configAgendaMessageButtons();
        addInfoCard();
        // The lead backup and team cards appear only when the user has a team, where a team id of
        // 0 means none. Leaving the team can also be turned off by a flag, which is read for the
        // app's event slug rather than mEventSlug.
        if (User.getTeamId() != 0) {
            addLeadBackupCard();
            if (!ResourceManager.getFlag("team_leave_disable", AppgradeApplication.getAppEventSlug())) {
                addTeamCard();
            }
        }
        return mProfileView;
    }

    /**
     * Fills the labels from ResourceManager strings rather than from the layout.
     */
    private void configureTextFields() {
        mProfileTitle.setText(ResourceManager.getString(R.string.login_profile_open_button));
        mProfileCalendarTitle.setText(ResourceManager.getString(R.string.calendar_title));
        mProfileMailTitle.setText(ResourceManager.getString(R.string.mail_title));
        mProfileButtonLogout.setText(ResourceManager.getString(R.string.login_logout_button));
    }

    /**
     * Runs during onCreateView and again after each successful photo upload. When logged in with a
     * real person, the photo is loaded from its URI with the add-picture icon shown while loading,
     * on failure and when no URI exists, and it is cached in memory and on disk. Tapping the photo
     * opens the inherited image chooser. Otherwise the photo view stays as laid out and the
     * accredited header block is hidden.
     */
    private void setProfileImage() {
        if (User.isLoggedIn(mEventSlug) && (mPerson.getId() != 0)) {
            mProfilePhoto.setVisibility(View.VISIBLE);
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.drawable.icon_add_picture)
                    .showImageOnLoading(R.drawable.icon_add_picture)
                    .showImageForEmptyUri(R.drawable.icon_add_picture)
                    .cacheInMemory(true)
                    .cacheOnDisk(true).build();

            ImageLoader.getInstance().displayImage(mPerson.getPhoto(), mProfilePhoto, options);
            getBaseActivity().invalidateOptionsMenu();
            mProfilePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showChooser();
                }
            });
        } else {
            mProfileUserAccreditedView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void configImageChosen(Bitmap imageChosen) {
        getBaseActivity().showProgressDialog(ResourceManager.getString(R.string.login_form_send_image));
        String eventSlug = AppgradeApplication.getEventSlugWithUnifiedLogin();
        RequestsManager.uploadImage(imageChosen, "person", User.getParticipantId(eventSlug), eventSlug);
    }

    /**
     * Each button gets its own StateListDrawable, because a drawable shared by two views would
     * share its pressed state. The pressed state is added before the empty state set, since the
     * empty set matches every state and a StateListDrawable uses the first entry that matches.
     */
    private void configAgendaMessageButtons() {
        StateListDrawable messageBackground = new StateListDrawable();
        messageBackground.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(ColorUtils.darkenColor(MAIN_COLOR)));
        messageBackground.addState(new int[]{}, new ColorDrawable(MAIN_COLOR));

        StateListDrawable agendaBackground = new StateListDrawable();
        agendaBackground.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(ColorUtils.darkenColor(MAIN_COLOR)));
        agendaBackground.addState(new int[]{}, new ColorDrawable(MAIN_COLOR));

        mProfileMessageButton.setBackgroundDrawable(messageBackground);
        mProfileAgendaButton.setBackgroundDrawable(agendaBackground);

        // Each flag removes its button entirely. When the flag is off, the button is made visible
        // and given a listener that opens the matching section through NavigationManager.
        if (ResourceManager.getFlag("participant_message_disable")) {
            mProfileMessageButton.setVisibility(View.GONE);
        } else {
            mProfileMessageButton.setVisibility(View.VISIBLE);
            mProfileMessageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NavigationManager.open(getBaseActivity(), "mail", "mail");
                }
            });
        }

        if (ResourceManager.getFlag("participant_meeting_disable")) {
            mProfileAgendaButton.setVisibility(View.GONE);
        } else {
            mProfileAgendaButton.setVisibility(View.VISIBLE);
            mProfileAgendaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NavigationManager.open(getBaseActivity(), "calendar", "calendar");
                }
            });
        }
    }

    /**
     * Also called by mParticipantReceiver after mPerson is reloaded, so the button can switch from
     * hidden to visible, or back, without rebuilding the view. The participant id and slug are
     * read at click time, not when the listener is set.
     */
    private void configViewMyProfileButton() {
        mProfileIcon.setImageDrawable(getResources().getDrawable(ResourceManager.getDetailIcon("participant")));

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(ColorUtils.darkenColor(MAIN_COLOR)));
        stateListDrawable.addState(new int[]{}, new ColorDrawable(MAIN_COLOR));
        mProfileUserView.setBackgroundDrawable(stateListDrawable);

        if (User.isLoggedIn(mEventSlug) && (mPerson.getId() != 0)) {
            mProfileUserView.setVisibility(View.VISIBLE);

            mProfileUserView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String eventSlug = AppgradeApplication.getEventSlugWithUnifiedLogin();
                    Analytics.sendClickEvent(mScreenName, mScreenName, "View My Profile");
                    NavigationManager.open(getBaseActivity(), "person", User.getParticipantId(eventSlug), eventSlug);
                }
            });
        } else {
            mProfileUserView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the information card. The sync text and button are always shown. The edit button
     * appears only for a logged-in user with a real person, and the credential button only when
     * that person has a credential id and the credential flag is on.
     */
    private void addInfoCard() {
        LinearLayout linearLayout = addCard(ResourceManager.getString(R.string.login_info_title));
        // Shows either the last sync time or the never-updated text. updateSyncDateView later
        // rewrites it after a successful sync.
        addText(linearLayout, getLastSyncDate(), ResourceManager.getString(R.string.login_sync_your_data));
        addButton(linearLayout, R.drawable.icon_sync, R.color.list_section_color, ResourceManager.getString(R.string.login_sync_button), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.sendClickEvent(mScreenName, mScreenName, "SyncData");
                // The dialog is dismissed by mMailUpdatedReceiver when the sync result arrives.
                getBaseActivity().showProgressDialog(ResourceManager.getString(R.string.login_sync_loading), true);
                User.syncData();
            }
        });

        // The same login and person check used by the header. The edit button is left out entirely
        // when it fails, not just disabled.
        if (User.isLoggedIn(mEventSlug) && (mPerson.getId() != 0)) {
            addButton(linearLayout, R.drawable.icon_note, R.color.list_section_color, ResourceManager.getString(R.string.login_profile_edit_button), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Reachability.isConnected()) { // Editing the profile needs a connection
                        Analytics.sendClickEvent("Login", "Open Edit Profile From", "Online");
                        getBaseActivity().switchContent(FormRegisterFragment.newInstance(AppgradeApplication.getEventSlugWithUnifiedLogin()));
                    } else {
                        Analytics.sendClickEvent("Login", "Open Edit Profile From", "Offline");
                        Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.no_connection_alt), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        // TextUtils.isEmpty treats both null and "" as empty, so a person without a credential id
        // gets no credential button.
        if (User.isLoggedIn(mEventSlug) && !TextUtils.isEmpty(mPerson.getCredentialId()) && ResourceManager.getFlag("login_credential_id_enable")) {
            addButton(linearLayout, R.drawable.icon_description, R.color.list_section_color, ResourceManager.getString(R.string.login_credential_button), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Analytics.sendClickEvent(mScreenName, "Open Credential Fragment", "CredentialInfo");
                    // mPerson is read when the button is tapped, so a person reloaded by a
                    // receiver in the meantime is the one passed on.
                    getBaseActivity().switchContent(CredentialFragment.newInstance(mPerson));
                }
            });
        }
    }

    /**
     * A tap while offline shows the inherited no-connection dialog. A tap while online runs the
     * backup only if storage read permission is already granted. Otherwise hasReadPermission
     * starts the request, and the backup runs later from onRequestPermissionsResult if the user
     * grants it.
     */
    private void addLeadBackupCard() {
        LinearLayout linearLayout = addCard(ResourceManager.getString(R.string.lead_backup_title));
        addText(linearLayout, "", ResourceManager.getString(R.string.lead_backup_description));
        addButton(linearLayout, R.drawable.icon_upload, R.color.list_section_color, ResourceManager.getString(R.string.lead_backup_upload_button), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.sendClickEvent(mScreenName, mScreenName, "BackupLead");
                if (isConnected()) {
                    if (hasReadPermission()) {
                        sendLeadBackup();
                    }
                } else {
                    showNoConnectionDialog();
                }
            }
        });
    }

    /**
     * Offers leaving the current team. It is only added when the user has a team and the leave
     * flag is not set.
     */
    private void addTeamCard() {
        LinearLayout linearLayout = addCard(ResourceManager.getString(R.string.lead_my_team));
        addText(linearLayout, "", ResourceManager.getString(R.string.lead_team_exit_description));
        addButton(linearLayout, R.drawable.icon_reject, R.color.list_section_color, ResourceManager.getString(R.string.lead_team_exit_title), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExitTeamDialog();
            }
        });
    }

    /**
     * Confirming sends the team update and then, without waiting for its result, pops the back
     * stack and switches the host to its home section. The cast requires the host activity to be
     * MainActivity. Cancel only closes the dialog.
     */
    private void showExitTeamDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(ResourceManager.getString(R.string.lead_team_exit_title))
                .setMessage(ResourceManager.getString(R.string.lead_team_exit_msg))
                .setPositiveButton(ResourceManager.getString(R.string.lead_team_exit_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removePersonFromTeam();
                        getFragmentManager().popBackStack();

                        MainActivity mainActivity = (MainActivity) getActivity();
                        mainActivity.selectHome();

                        dialog.dismiss();
                    }
                })
                .setNegativeButton(ResourceManager.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Sends only the person's id and a team of 0, the same value the screen reads as "no team".
     */
    private void removePersonFromTeam() {
        NewPerson newPerson = new NewPerson();
        newPerson.id = (int) mPerson.getId();
        newPerson.team = 0;
        RequestsManager.createOrUpdatePerson(newPerson);
    }

    /**
     * Returns true when the read permission is already granted. Otherwise it starts the request
     * and returns false, so the caller does nothing now and the backup continues in
     * onRequestPermissionsResult.
     */
    private boolean hasReadPermission() {
        boolean hasReadPermission = true;
        int perm = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        if (perm != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(mPermissions, PERMS_REQUEST_CODE);
            hasReadPermission = false;
        }
        return hasReadPermission;
    }

    /**
     * Holds the single permission requested, which is why only the first entry of grantResults is
     * checked.
     */
    String[] mPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        if (requestCode == PERMS_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            sendLeadBackup();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The dialog stays open until mLeadBackupReceiver receives lead_backup_broadcast and closes
     * it.
     */
    private void sendLeadBackup() {
        getBaseActivity().showProgressDialog(ResourceManager.getString(R.string.lead_backup_loading), true);
        LeadBackup leadBackup = new LeadBackup();
        leadBackup.send();
    }

    /**
     * Called after a successful sync. It finds the first view with id textViewTitle under the root
     * view and puts the current sync text in it.
     */
    public void updateSyncDateView() {
        TextView sync = (TextView) mProfileView.findViewById(R.id.textViewTitle);
        sync.setText(getLastSyncDate());
    }

    /**
     * A stored time of 0 means no sync has happened yet. Any other value is read as epoch
     * milliseconds, formatted with the resource date pattern in the default locale, and put after
     * the last-update label with one space between them.
     */
    private String getLastSyncDate() {
        long lastUpdate = User.getLastSyncDate();
        String syncText;

        if (lastUpdate == 0) {
            syncText = ResourceManager.getString(R.string.login_sync_never_updated);
        } else {
            SimpleDateFormat dayFormatter = new SimpleDateFormat(ResourceManager.getString(R.string.date_format_complete), Locale.getDefault());
            Date date = new Date(lastUpdate);
            String dateString = dayFormatter.format(date);

            syncText = ResourceManager.getString(R.string.login_sync_last_update) + " " + dateString;
        }
        return syncText;
    }

    /**
     * A single-button dialog used to report the outcome of a lead backup. It can be dismissed with
     * the back key, and its button only closes it.
     */
    private void showFeedbackDialog(String title, String description, String msgButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title)
                .setMessage(description)
                .setCancelable(true)
                .setNeutralButton(msgButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Wraps Reachability.isConnected for the backup button. The edit button calls Reachability
     * directly.
     */
    private boolean isConnected() {
        return Reachability.isConnected();
    }

    /**
     * Only checks for a real person id, not for login, and leaves the name view as laid out when
     * the id is 0. The name is upper-cased with the default locale's rules and must be non-null.
     */
    private void setPersonName() {
        if (mPerson.getId() != 0) {
            String name = mPerson.getName();
            mProfileName.setText(name.toUpperCase(Locale.getDefault()));
        }
    }

    /**
     * Counts appointments relative to the current time and unread mails for the event. The
     * singular string is used only for exactly 1; 0, 2 or more use the plural. Called in
     * onCreateView and again after each successful sync, so the counts refresh without a new view.
     */
    private void showMeetingMessagesCount() {
        if (User.isLoggedIn(mEventSlug) && (mPerson.getId() != 0)) {
            String quantity;
            int quantityAppointments = mDatabase.countMeetingAppointment(Calendar.getInstance().getTimeInMillis(), mEventSlug);

            if (quantityAppointments == 1) {
                quantity = String.format(ResourceManager.getString(R.string.quantity_appointment_singular), quantityAppointments);
            } else {
                quantity = String.format(ResourceManager.getString(R.string.quantity_appointment_plural), quantityAppointments);
            }
            mProfileAgendaCount.setText(quantity);

            int quantityMails = mDatabase.countUnreadMailsWithPerson(mEventSlug);

            if (quantityMails == 1) {
                quantity = String.format(ResourceManager.getString(R.string.quantity_unread_mail_singular), quantityMails);
            } else {
                quantity = String.format(ResourceManager.getString(R.string.quantity_unread_mail_plural), quantityMails);
            }
            mProfileMailUnreadCount.setText(quantity);
        }
    }

    /**
     * A null listener on "no" still closes the dialog, because AlertDialog dismisses itself when a
     * button is pressed. Only "yes" logs the user out.
     */
    private void logout() {
        new AlertDialog.Builder(getActivity())
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(ResourceManager.getString(R.string.login_logout_confirm_title))
                .setMessage(ResourceManager.getString(R.string.login_logout_confirm_description))
                .setPositiveButton(android.R.string.yes, new PositiveOnClickListener())
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();

        getBaseActivity().setBannerBehavior(0);

        LocalBroadcastManager
                .getInstance(getActivity())
                .registerReceiver(mProfileImageReceiver, new IntentFilter("profile_image_broadcast"));
        LocalBroadcastManager
                .getInstance(getActivity())
                .registerReceiver(mParticipantReceiver, new IntentFilter("participant_finish"));
        LocalBroadcastManager
                .getInstance(getActivity())
                .registerReceiver(mMailUpdatedReceiver, new IntentFilter("mail_broadcast"));
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(mLeadBackupReceiver, new IntentFilter("lead_backup_broadcast"));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mProfileImageReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mParticipantReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMailUpdatedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLeadBackupReceiver);
        super.onPause();
    }

    /**
     * Logs the user out before any navigation. In a restricted event, a sub-event returns to its
     * parent event and the main event restarts LoginActivity. Without the restriction flag, the
     * login screen replaces this fragment inside the same activity.
     */
    private class PositiveOnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            User.logout();
            if (ResourceManager.getFlag("event_restricted")) {
                if (isSubevent())
                    changeToParentEvent();
                else
                    changeToLoginActivity();
            } else
                changeToLoginFragment();
        }

        /**
         * Pops this fragment, then shows the login option screen when exhibitor login is on, or
         * the form otherwise. It finally sends login_broadcast through the application context.
         */
        private void changeToLoginFragment() {
            getActivity().getSupportFragmentManager().popBackStack();
            if (ResourceManager.getFlag("login_exhibitor_enable"))
                getBaseActivity().switchContent(new LoginOptionFragment());
            else
                getBaseActivity().switchContent(new FormAuthFragment());
            LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(new Intent("login_broadcast"));
        }

        /**
         * NEW_TASK together with CLEAR_TASK removes the existing activities, so back cannot return
         * to screens of the logged-out session.
         */
        private void changeToLoginActivity() {
            Intent intent = new Intent().setClass(getActivity(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

        /**
         * The parent slug comes from the sub-event record of the current event. The cast requires
         * the host activity to be MainActivity.
         */
        private void changeToParentEvent() {
            ((MainActivity) getBaseActivity()).prepareToChangeEvent(getParentEventSlug());
        }

        private String getParentEventSlug() {
            return Subevent.retrieveData(AppgradeApplication.getCurrentEventSlug()).getEventSlug();
        }

        /**
         * The current event counts as a sub-event whenever its slug differs from the app's own
         * event slug.
         */
        private boolean isSubevent() {
            return !AppgradeApplication.getCurrentEventSlug().equals(AppgradeApplication.getAppEventSlug());
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Broadcasts

    private BroadcastReceiver mParticipantReceiver = new BroadcastReceiver() {
        // On participant_finish, reloads this user's person and updates the profile button's
        // visibility and listener.
        @Override
        public void onReceive(Context context, Intent intent) {
            mPerson = Person.retrieveMyData(mEventSlug);
            configViewMyProfileButton();
        }
    };

    /**
     * Handles the result of the sync started from the info card. On success the sync date is saved
     * before updateSyncDateView reads it back through getLastSyncDate, and the appointment and
     * mail counts are recounted.
     */
    private BroadcastReceiver mMailUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg;
            // The extra defaults to false, so a broadcast without it counts as a failure. The
            // progress dialog is dismissed either way.
            boolean success = intent.getBooleanExtra("success", false);
            if (success) {
                User.saveSyncDate();
                getBaseActivity().dismissProgressDialog();
                msg = ResourceManager.getString(R.string.login_sync_success);
                updateSyncDateView();
                showMeetingMessagesCount();
            } else {
                getBaseActivity().dismissProgressDialog();
                msg = ResourceManager.getString(R.string.login_sync_failure);
            }
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * The success extra defaults to false, so a broadcast without it is reported with the error
     * dialog. The progress dialog is closed before either feedback dialog opens.
     */
    private BroadcastReceiver mLeadBackupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getBaseActivity().dismissProgressDialog();
            boolean success = intent.getBooleanExtra("success", false);
            if (success) {
                showFeedbackDialog(ResourceManager.getString(R.string.lead_backup_success_msg), ResourceManager.getString(R.string.lead_backup_recover_msg), ResourceManager.getString(R.string.lead_backup_ok_button));
            } else {
                showFeedbackDialog(ResourceManager.getString(R.string.lead_backup_title), ResourceManager.getString(R.string.lead_backup_error), ResourceManager.getString(R.string.lead_backup_ok_button));
            }
        }
    };

    /**
     * Unlike the other receivers, the success extra defaults to true here, so a broadcast without
     * it counts as a successful upload. On success the person is reloaded for the current slug,
     * the photo is redrawn and the activity's menu person info is refreshed. The cast requires the
     * host activity to be MainActivity.
     */
    private BroadcastReceiver mProfileImageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getBaseActivity().dismissProgressDialog();

            boolean success = intent.getBooleanExtra("success", true);
            if (success) {
                mPerson = Person.retrieveMyData(AppgradeApplication.getEventSlugWithUnifiedLogin());
                setProfileImage();
                ((MainActivity) getActivity()).configureMenuPersonInfo();
            } else {
                Toast.makeText(mContext, ResourceManager.getString(R.string.login_photo_error), Toast.LENGTH_LONG).show();
            }
        }
    };

    // ---------------------------------------------------------------------------------------------
    // Constants

    private final static int MAIN_COLOR = AppgradeApplication.mainColor;

}
