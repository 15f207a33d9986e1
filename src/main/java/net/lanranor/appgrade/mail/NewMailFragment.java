/*
 * Builds a form for creating a meeting or an appointment: the user picks a date, start and end
 * time and participants, fills text fields, and the input is checked and sent. onCreate reads the
 * arguments from newInstance, and onCreateView binds the layout and fills it through configHeader
 * and addCardFormMail. The picker callbacks write into the shared mStartTime and mEndTime
 * calendars, which the send button reads later. Sending checks connectivity, time order and
 * required fields before passing a CreateMail to RequestsManager. A local "send_mail_broadcast" is
 * handled only between onResume and onPause; it shows an error dialog or opens the created mail.
 */
package net.lanranor.appgrade.mail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.datetimepicker.date.DatePickerDialog;
import com.android.datetimepicker.time.RadialPickerLayout;
import com.android.datetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateMail;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessButton;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.Toast;

/**
 * The fragment is the listener for both kinds of picker dialog. The single time callback serves
 * both the start and end pickers and tells them apart by the tag each dialog was shown with.
 */
public class NewMailFragment extends ContentFragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Argument keys; newInstance writes with them and onCreate reads with them, so both must use
     * the same constants.
     */
    private static final String PERSONS_ID = "persons_id";
    private static final String PERSONS_NAME = "persons_name";
    private static final String TYPE = "type";
    private static final String START_TIME = "start_time";
    private static final String END_TIME = "end_time";

    /**
     * Participant ids. They are replaced whenever the participant list returns OK, and getMail
     * copies them into CreateMail.person.
     */
    private long[] mPersonsId;
    private String mPersonsName;
    private String mType;
    /**
     * Changed in place by the picker callbacks. The date picker writes year, month and day into
     * both calendars, while each time picker writes only its own hour and minute.
     */
    private Calendar mStartTime;
    private Calendar mEndTime;

    private SimpleDateFormat mFormatDate;
    private SimpleDateFormat mFormatTime;
    /**
     * Event bounds, in milliseconds, for the date picker range and for the year check in
     * onDateSet.
     */
    private Calendar mLimitStartDate;
    private Calendar mLimitEndDate;

    /**
     * Passed as both the screen and the category of every analytics event in the send listener.
     */
    private String mScreenName = "New Meeting";

    @Bind(R.id.mail_layout_header)
    LinearLayout mHeader;
    @Bind(R.id.mail_header_person_list_label)
    TextView mHeaderPersonListLabel;
    @Bind(R.id.mail_header_person_list)
    TextView mHeaderPersonList;

    @Bind(R.id.card_content)
    LinearLayout cardContent;
    @Bind(R.id.meeting_local_cell)
    LinearLayout mLocalCell;
    @Bind(R.id.meeting_subject_cell)
    LinearLayout mSubjectCell;
    @Bind(R.id.meeting_description_cell)
    LinearLayout mDetailsCell;

    @Bind(R.id.meeting_info_title)
    ColoredTextView mInfoCardTitle;
    @Bind(R.id.meeting_date_label)
    TextView mDateLabel;
    @Bind(R.id.meeting_date_text)
    TextView mDateText;
    @Bind(R.id.meeting_start_time_label)
    TextView mTimeStartLabel;
    @Bind(R.id.meeting_end_time_label)
    TextView mTimeEndLabel;
    @Bind(R.id.meeting_local_label)
    TextView mLocalLabel;
    @Bind(R.id.meeting_local_text)
    EditText mLocalText;
    @Bind(R.id.meeting_subject_label)
    TextView mSubjectLabel;
    @Bind(R.id.meeting_subject_text)
    EditText mSubjectText;
    @Bind(R.id.meeting_description_label)
    TextView mDescriptionLabel;
    @Bind(R.id.meeting_description_text)
    EditText mDescriptionText;
    @Bind(R.id.meeting_start_time_text)
    TextView mStartTimeText;
    @Bind(R.id.meeting_end_time_text)
    TextView mEndTimeText;
    @Bind(R.id.meeting_send_button)
    BorderlessButton mSendButton;
    @Bind(R.id.mail_header_add_person)
    ImageView mAddParticipantsButton;
    @Bind(R.id.meeting_date_cell)
    LinearLayout mMeetingDateCell;
    @Bind(R.id.meeting_start_time_cell)
    LinearLayout mMeetingStartTimeCell;
    @Bind(R.id.meeting_end_time_cell)
    LinearLayout mMeetingEndTimeCell;

    @Bind(R.id.meeting_date_icon)
    ColoredImageView mDateIcon;
    @Bind(R.id.meeting_start_time_icon)
    ColoredImageView mStartTimeIcon;
    @Bind(R.id.meeting_end_time_icon)
    ColoredImageView mEndTimeIcon;

    /**
     * Field names read from "<type>_required_fields". It must be loaded before setRequiredLabel
     * runs, because that method reads it.
     */
    protected List<String> mRequiredField;
    /**
     * Field names read from "<type>_hidden_fields". A name in this list hides its cell and also
     * makes isRequiredDataFilled fail if that name is required.
     */
    private List<String> mHiddenInformation;

    private BroadcastReceiver mSendMailBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The progress dialog opened by sendMeeting or sendAppointment is closed first,
            // whatever the outcome.
            getBaseActivity().dismissProgressDialog();
            // A mail_id of 0 is treated as failure, and the error_message extra is shown if it has
            // text.
            if (intent.getExtras().getLong("mail_id") == 0) {
                showNotSentError(intent.getExtras().getString("error_message"));

            } else {
                // Only "appointment" and "meeting" produce a toast. Any other type still resets
                // the stack and opens the detail screen.
                if (mType.equals("appointment")) {
                    Toast.makeText(context, ResourceManager.getString(R.string.appointment_created), Toast.LENGTH_LONG).show();
                } else if (mType.equals("meeting")) {
                    Toast.makeText(context, ResourceManager.getString(R.string.meeting_send), Toast.LENGTH_LONG).show();
                }
                // The back stack is reset before the detail screen is added, so the form and the
                // screen beneath it are not returned to with Back.
                resetStack();

                getBaseActivity().switchContent(MailDetailFragment.newInstance(intent.getExtras().getLong("mail_id")));
            }
        }
    };

    /**
     * Opens a date picker preset to mStartTime's day and limited to the event range. It does
     * nothing when the unprefixed "_date_change_disable" flag is set. The chosen day arrives in
     * onDateSet.
     */
    @OnClick(R.id.meeting_date_cell)
    public void configDatePicker() {
        if (!ResourceManager.getFlag("_date_change_disable")) {
            DatePickerDialog dialogDatePicker = DatePickerDialog.newInstance(this, mStartTime.get(Calendar.YEAR), mStartTime.get(Calendar.MONTH),
                    mStartTime.get(Calendar.DAY_OF_MONTH));
            dialogDatePicker.setMinDate(mLimitStartDate);
            dialogDatePicker.setMaxDate(mLimitEndDate);
            dialogDatePicker.show(getActivity().getFragmentManager(), "date");
        }
    }

    /**
     * Opens a time picker at mStartTime's hour and minute under the tag "start". is24Hour is false
     * only when the language string is exactly "en"; "pt", for example, gives a 24-hour dial.
     */
    @OnClick(R.id.meeting_start_time_cell)
    public void configStartTimePicker() {
        if (!ResourceManager.getFlag("_date_change_disable")) {
            boolean is24Hour = !ResourceManager.getString(R.string.language).equals("en");
            TimePickerDialog dialogTimePicker = TimePickerDialog.newInstance(this, mStartTime.get(Calendar.HOUR_OF_DAY), mStartTime.get(Calendar.MINUTE), is24Hour);
            dialogTimePicker.show(getActivity().getFragmentManager(), "start");
        }
    }

    /**
     * Same as the start picker but seeded from mEndTime and tagged "end", so onTimeSet writes the
     * result into mEndTime.
     */
    @OnClick(R.id.meeting_end_time_cell)
    public void configEndTimePicker() {
        if (!ResourceManager.getFlag("_date_change_disable")) {
            boolean is24Hour = !ResourceManager.getString(R.string.language).equals("en");
            TimePickerDialog dialogTimePicker = TimePickerDialog.newInstance(this, mEndTime.get(Calendar.HOUR_OF_DAY), mEndTime.get(Calendar.MINUTE), is24Hour);
            dialogTimePicker.show(getActivity().getFragmentManager(), "end");
        }
    }


    /**
     * Passes the current ids and names to the list screen under request code 102. The result comes
     * back in onActivityResult, which does not check that code.
     */
    @OnClick(R.id.mail_header_add_person)
    public void openParticipantList() {
        Intent intent = new Intent(getActivity(), EntityListActivity.class);
        intent.putExtra("PARTICIPANTS_ID", mPersonsId);
        intent.putExtra("PARTICIPANTS_NAME", mPersonsName);
        intent.putExtra("ENTITY_TYPE", "meeting");
        startActivityForResult(intent, 102);
    }


    /**
     * Stores everything in the fragment arguments so that onCreate can read it back, including
     * after the system recreates the fragment.
     */
    public static NewMailFragment newInstance(final long[] personsId, final String personsName, final String type, final Calendar startTime, final Calendar endTime) {
        NewMailFragment fragment = new NewMailFragment();
        Bundle args = new Bundle();
        args.putLongArray(PERSONS_ID, personsId);
        args.putString(PERSONS_NAME, personsName);
        args.putString(TYPE, type);
        args.putSerializable(START_TIME, startTime);
        args.putSerializable(END_TIME, endTime);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Arguments and formats are set up before super.onCreate, so they are in place for anything
     * the base class triggers. The event bounds are stored as seconds in string resources. A
     * non-numeric value throws NumberFormatException here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        mPersonsId = getArguments().getLongArray(PERSONS_ID);
        mPersonsName = getArguments().getString(PERSONS_NAME);
        mType = getArguments().getString(TYPE);
        mStartTime = (Calendar) getArguments().getSerializable(START_TIME);
        mEndTime = (Calendar) getArguments().getSerializable(END_TIME);

        mFormatDate = new SimpleDateFormat(ResourceManager.getString(R.string.date_format), Locale.getDefault());
        mFormatTime = new SimpleDateFormat(ResourceManager.getString(R.string.time_format), Locale.getDefault());

        mLimitStartDate = Calendar.getInstance();
        // Seconds are converted to milliseconds for Calendar; for example, "1500" becomes
        // 1,500,000 ms.
        long startDate = Long.parseLong(ResourceManager.getString(R.string.event_start_date)) * 1000;
        mLimitStartDate.setTimeInMillis(startDate);

        mLimitEndDate = Calendar.getInstance();
        long endDate = Long.parseLong(ResourceManager.getString(R.string.event_end_date)) * 1000;
        mLimitEndDate.setTimeInMillis(endDate);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife.bind has to come before configHeader and addCardFormMail, because both use
        // the bound views.
        View view = inflater.inflate(R.layout.fragment_new_meeting, container, false);
        ButterKnife.bind(this, view);

        configHeader();

        addCardFormMail();

        // The send button's listener is set here rather than through @OnClick, so the binder
        // attaches nothing to it.
        mSendButton.setOnClickListener(new MyOnClickListener());
        mSendButton.setText(ResourceManager.getString(R.string.mail_send_button));

        return view;
    }

    /**
     * For "meeting", shows the coloured header with the invitee names. Every other type,
     * "appointment" included, hides the header. Either way the action bar gets the matching title.
     */
    private void configHeader() {
        String headerTitle;
        setHasOptionsMenu(true);

        // Configures header content based on the mail type
        if (mType.equals("meeting")) {
            headerTitle = ResourceManager.getString(R.string.meeting);
            mHeader.setBackgroundColor(AppgradeApplication.mainColor);
            mHeaderPersonListLabel.setText(ResourceManager.getString(R.string.meeting_invite_to));
            mHeaderPersonList.setText(mPersonsName);

            // The key is built from the type, so here it reads "meeting_group_disable". When that
            // is set, the participant list cannot be changed from this screen.
            if (ResourceManager.getFlag(mType + "_group_disable")) {
                mAddParticipantsButton.setVisibility(View.GONE);
            }

        } else {
            headerTitle = ResourceManager.getString(R.string.appointment);
            mHeader.setVisibility(View.GONE);
        }

        getBaseActivity().configureActionBar(headerTitle);
    }

    /**
     * Shows each of the location, subject and details cells only when its name is absent from the
     * hidden list, and sets its label and hint. The two branches differ only in the subject and
     * details hints. mRequiredField must already be loaded, because setRequiredLabel reads it.
     */
    private void getHiddenFields() {
        mHiddenInformation = ResourceManager.getConfigList(mType + "_hidden_fields");
        if (mType.equals("appointment")) {
            if (!mHiddenInformation.contains("location")) {
                mLocalCell.setVisibility(View.VISIBLE);
                setRequiredLabel(mLocalLabel, "location", R.string.meeting_local);
                mLocalText.setHint(ResourceManager.getString(R.string.meeting_local_hint));
            }
            if (!mHiddenInformation.contains("subject")) {
                mSubjectCell.setVisibility(View.VISIBLE);
                setRequiredLabel(mSubjectLabel, "subject", R.string.meeting_subject);
                mSubjectText.setHint(ResourceManager.getString(R.string.appointment_subject_hint));
            }
            if (!mHiddenInformation.contains("details")) {
                mDetailsCell.setVisibility(View.VISIBLE);
                setRequiredLabel(mDescriptionLabel, "details", R.string.meeting_description);
                mDescriptionText.setHint(ResourceManager.getString(R.string.appointment_description_hint));
            }
        } else {
            if (!mHiddenInformation.contains("location")) {
                mLocalCell.setVisibility(View.VISIBLE);
                setRequiredLabel(mLocalLabel, "location", R.string.meeting_local);
                mLocalText.setHint(ResourceManager.getString(R.string.meeting_local_hint));
            }
            if (!mHiddenInformation.contains("subject")) {
                mSubjectCell.setVisibility(View.VISIBLE);
                setRequiredLabel(mSubjectLabel, "subject", R.string.meeting_subject);
                mSubjectText.setHint(ResourceManager.getString(R.string.meeting_subject_hint));
            }
            if (!mHiddenInformation.contains("details")) {
                mDetailsCell.setVisibility(View.VISIBLE);
                setRequiredLabel(mDescriptionLabel, "details", R.string.meeting_description);
                mDescriptionText.setHint(ResourceManager.getString(R.string.meeting_description_hint));
            }
        }
    }


    /**
     * The result feeds both the asterisks in setRequiredLabel and the check in
     * isRequiredDataFilled.
     */
    protected void getRequiredFields() {
        mRequiredField = ResourceManager.getConfigList(mType + "_required_fields");
    }

    /**
     * Stops at the first failing name. For example, required [subject, location] with location
     * empty returns false. A required name that is also hidden fails even though the user cannot
     * fill it. A name with no matching field gives null and passes unless it is hidden.
     */
    private boolean isRequiredDataFilled(){
        boolean isDataFilled = true;

        for (String value : mRequiredField) {
            EditText field = getEditTextFieldByName(value);

            if (mHiddenInformation.contains(value) || (field != null && TextUtils.isEmpty(field.getText()))) {
                isDataFilled = false;
                break;
            }
        }

        return isDataFilled;
    }

    /**
     * Maps the config names "subject", "details" and "location" to their input fields. Any other
     * name gives null, which the caller treats as nothing to check.
     */
    private EditText getEditTextFieldByName(String value){
        EditText field;

        switch (value) {
            case "subject":
                field = mSubjectText;
                break;

            case "details":
                field = mDescriptionText;
                break;

            case "location":
                field = mLocalText;
                break;

            default:
                field = null;
        }

        return field;
    }

    /**
     * Marks a label as required by appending " *"; for example, a subject label "Subject" becomes
     * "Subject *" when "subject" is in mRequiredField.
     */
    protected void setRequiredLabel(TextView textLabel, String key, int resourceText) {
        String nameHint = ResourceManager.getString(resourceText);
        if (mRequiredField.contains(key)) {
            nameHint += " *";
        }
        textLabel.setText(nameHint);
    }

    /**
     * Runs after binding, so clearing clickable overrides the clickable state set when the
     * listeners were attached, and taps stop opening the pickers. The icons are tinted grey and
     * drawn at 30% opacity to show this.
     */
    private void setEditButtonDisabled() {
        int greyColor = Color.GRAY;
        float alpha = 0.3f;
        mMeetingDateCell.setClickable(false);
        mDateIcon.setColorFilter(greyColor);
        mDateIcon.setAlpha(alpha);

        mMeetingStartTimeCell.setClickable(false);
        mStartTimeIcon.setColorFilter(greyColor);
        mStartTimeIcon.setAlpha(alpha);

        mMeetingEndTimeCell.setClickable(false);
        mEndTimeIcon.setColorFilter(greyColor);
        mEndTimeIcon.setAlpha(alpha);
    }

    /**
     * Fills the date and time card from the incoming calendars. The disable check uses the
     * type-prefixed key, for example "meeting_date_change_disable", to grey out the three picker
     * cells.
     */
    private void addCardFormMail() {
        // Used only for the first display of the date; later picks are formatted with mFormatDate
        // in onDateSet.
        SimpleDateFormat formatYearDate = new SimpleDateFormat(ResourceManager.getString(R.string.date_format_year), Locale.getDefault());

        mInfoCardTitle.setText(ResourceManager.getString(R.string.meeting_form_title));

        if (ResourceManager.getFlag(mType + "_date_change_disable")) {
            setEditButtonDisabled();
        }

        // Configures date label and text
        mDateLabel.setText( ResourceManager.getString(R.string.meeting_date));
        // The date text shows the day of mStartTime; onDateSet updates it with the chosen day.
        mDateText.setText(formatYearDate.format(mStartTime.getTime()));

        // Configures start time label and text
        mTimeStartLabel.setText( ResourceManager.getString(R.string.meeting_start));
        mStartTimeText.setText(mFormatTime.format(mStartTime.getTime()));

        // Configures end time label and text
        mTimeEndLabel.setText( ResourceManager.getString(R.string.meeting_end));
        mEndTimeText.setText(mFormatTime.format(mEndTime.getTime()));

        // getRequiredFields has to run first, because getHiddenFields calls setRequiredLabel,
        // which reads mRequiredField.
        getRequiredFields();
        getHiddenFields();
    }

    /**
     * Any OK result carrying PARTICIPANTS_ID replaces both the ids and the displayed names,
     * whatever the request code. The names are read from the same extras.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && data.hasExtra("PARTICIPANTS_ID")) {
            mPersonsId = data.getExtras().getLongArray("PARTICIPANTS_ID");
            mPersonsName = data.getExtras().getString("PARTICIPANTS_NAME");
            mHeaderPersonList.setText(mPersonsName);

        }
    }

    /**
     * Pops two back-stack entries and then opens the calendar screen. popBackStack only queues
     * each pop, so the pops take effect asynchronously.
     */
    private void resetStack() {

        getActivity().getSupportFragmentManager().popBackStack();
        getActivity().getSupportFragmentManager().popBackStack();
        NavigationManager.open(getBaseActivity(), "calendar", "calendar");
    }

    /**
     * Shows the server's message when it has text, and otherwise the generic send-error text.
     */
    private void showNotSentError(String error) {
        new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle(ResourceManager.getString(R.string.mail_send_error_title))
                .setMessage(! TextUtils.isEmpty(error) ? error : ResourceManager.getString(R.string.mail_send_error_content))
                .setNeutralButton(ResourceManager.getString(R.string.mail_got_it), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .show();
    }


    /**
     * Registering here and unregistering in onPause means a result broadcast that arrives while
     * the fragment is paused is not handled. The progress dialog then stays open.
     */
    @Override
    public void onResume() {
        super.onResume();
        getBaseActivity().setBannerBehavior(View.GONE);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mSendMailBroadcastReceiver, new IntentFilter("send_mail_broadcast"));
    }

    /**
     * The keyboard is hidden before leaving so it does not remain over the next screen.
     */
    @Override
    public void onPause() {
        KeyboardResources.hideKeyboard(getActivity());
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSendMailBroadcastReceiver);
        super.onPause();
    }

    /**
     * Only the year is checked. A year outside the limits' years is replaced by the start year,
     * and month and day are kept; with both limits in year Y, a pick in Y+1 becomes the same month
     * and day in Y. The hour and minute of each calendar stay as they were.
     */
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
        if (year < mLimitStartDate.get(Calendar.YEAR) || year > mLimitEndDate.get(Calendar.YEAR)) {
            year = mLimitStartDate.get(Calendar.YEAR);
        }

        mStartTime.set(year, monthOfYear, dayOfMonth);
        mEndTime.set(year, monthOfYear, dayOfMonth);
        mDateText.setText(mFormatDate.format(mStartTime.getTime()));
    }

    /**
     * The picker dialog is still attached when this callback runs, so its tag shows which time was
     * chosen. "start" is checked first, and if neither tag is found nothing changes.
     */
    @Override
    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute) {
        if (getActivity().getFragmentManager().findFragmentByTag("start") != null) {
            mStartTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
            mStartTime.set(Calendar.MINUTE, minute);
            mStartTimeText.setText(mFormatTime.format(mStartTime.getTime()));
        } else if (getActivity().getFragmentManager().findFragmentByTag("end") != null) {
            mEndTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
            mEndTime.set(Calendar.MINUTE, minute);
            mEndTimeText.setText(mFormatTime.format(mEndTime.getTime()));
        }
    }

    /**
     * Runs the send checks in a fixed order and shows only the first failure: connection, start in
     * the past, start not before end, then required fields.
     */
    class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The message is built before the checks, so it is built even when a check later
            // fails.
            CreateMail msg = getMail();
            long today = Calendar.getInstance().getTimeInMillis();

            if (!isConnected()) {
                showNoConnectionDialog();
            } else if (today >= mStartTime.getTimeInMillis()) {
                showPastTimeError();
            } else if (mStartTime.getTimeInMillis() >= mEndTime.getTimeInMillis()) {
                showTimeError();
            } else if (!isRequiredDataFilled()) {
                showEmptyMessageError();
            } else if (isRequiredDataFilled()){
                sendMail(msg);
            }
        }

        /**
         * Meetings are sent with status 0 and appointments with status 1. Any other type sends
         * nothing and shows no message.
         */
        private void sendMail(CreateMail msg) {
            if (mType.equals("meeting")) {
                msg.status = 0;
                sendMeeting(msg);
            } else if (mType.equals("appointment")) {
                msg.status = 1;
                sendAppointment(msg);
            }
        }

        /**
         * Shown when the start is not before the end; it shares its title with the past-time
         * dialog and differs only in the message.
         */
        private void showTimeError() {
            Analytics.sendClickEvent(mScreenName, mScreenName, "send error: hora de inicio depois da hora de fim");

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(ResourceManager.getString(R.string.meeting_error_date_title))
                   .setMessage(ResourceManager.getString(R.string.meeting_time_error))
                   .setCancelable(true)
                   .setNeutralButton(ResourceManager.getString(R.string.mail_got_it), new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                           dialog.dismiss();
                       }
                   });
            builder.show();
        }

        /**
         * Shown when the start time has already passed; it is dismissed by its single neutral
         * button.
         */
        private void showPastTimeError() {
            Analytics.sendClickEvent(mScreenName, mScreenName, "send error: hora de inicio depois da hora de fim");

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(ResourceManager.getString(R.string.meeting_error_date_title))
                    .setMessage(ResourceManager.getString(R.string.meeting_past_date))
                    .setCancelable(true)
                    .setNeutralButton(ResourceManager.getString(R.string.mail_got_it), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
        }

        /**
         * Copies the text fields as entered, empty strings included. Times are sent as whole
         * seconds, so 90,500 ms becomes 90. The participant ids are boxed in their original order.
         */
        private CreateMail getMail() {
            CreateMail mail = new CreateMail();

            mail.name = mSubjectText.getText().toString();
            mail.local = mLocalText.getText().toString();
            mail.info = mDescriptionText.getText().toString();
            mail.start_time = mStartTime.getTimeInMillis()/1000;
            mail.end_time = mEndTime.getTimeInMillis()/1000;
            mail.type = mType;
            mail.from_person = User.getParticipantId(AppgradeApplication.getEventSlugWithUnifiedLogin());

            List<Long> listIds = new ArrayList<>(mPersonsId.length);
            for (long id : mPersonsId) {
                listIds.add(id);
            }
            mail.person = listIds;

            return mail;
        }

        private boolean isConnected() {
            return Reachability.isConnected();
        }

        /**
         * Reports the missing connection to analytics, then shows a dismissable dialog. Nothing is
         * sent.
         */
        public void showNoConnectionDialog() {
            Analytics.sendClickEvent(mScreenName, mScreenName, "error: no connection");

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(ResourceManager.getString(R.string.login_error_bad_connection_title))
                    .setMessage(ResourceManager.getString(R.string.mail_send_no_connection))
                    .setCancelable(true)
                    .setNeutralButton(ResourceManager.getString(R.string.mail_got_it), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
        }

        /**
         * A toast is used here, unlike the other failures, so nothing has to be dismissed.
         */
        private void showEmptyMessageError() {
            Analytics.sendClickEvent(mScreenName, mScreenName, "error: empty message");
            Toast.makeText(getActivity(), ResourceManager.getString(R.string.meeting_send_empty), Toast.LENGTH_LONG).show();
        }

        /**
         * The progress dialog opened here stays up until the send broadcast arrives and the
         * receiver dismisses it. The analytics label records only the length of the details text.
         */
        private void sendMeeting(CreateMail msg) {
            getBaseActivity().showProgressDialog(ResourceManager.getString(R.string.meeting_send_loading));
            Analytics.sendClickEvent(mScreenName, mScreenName, "send message. length=" + msg.info.length());
            RequestsManager.sendMeeting(msg);
        }

        /**
         * Same flow as sendMeeting but through createAppointment, with its own loading text and
         * analytics label.
         */
        private void sendAppointment(CreateMail msg) {
            getBaseActivity().showProgressDialog(ResourceManager.getString(R.string.appointment_create));
            Analytics.sendClickEvent(mScreenName, mScreenName, "send appointment. length=" + msg.info.length());
            RequestsManager.createAppointment(msg);
        }
    }
}
