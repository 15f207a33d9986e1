/*
 * Shows the event's days in a one-day-at-a-time WeekView and switches between a personal calendar
 * and a schedule-comparison mode, chosen by mMailType and mPersonsId. Choosing participants
 * through the meeting button returns in onActivityResult, which starts ScheduleResponseService.
 * The service's result broadcast, received only between onResume and onPause, puts the fragment
 * into "meeting" mode and reloads events from WeekEventManager. WeekView pulls the event list
 * through onMonthChange and reports taps back through the click listeners. onPause stores the
 * visible day and hour so that onResume can restore them.
 */
package net.lanranor.appgrade.calendar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.Calendar;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.calendar.weekview.WeekEventManager;
import net.lanranor.appgrade.calendar.weekview.WeekView;
import net.lanranor.appgrade.calendar.weekview.WeekViewEvent;
import net.lanranor.appgrade.mail.EntityListActivity;
import net.lanranor.appgrade.mail.MailDetailFragment;
import net.lanranor.appgrade.mail.NewMailFragment;
import net.lanranor.appgrade.ongoing.OnGoingDetailFragment;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.User;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.FloatingActionButton;
import net.lanranor.views.FloatingActionsMenu;
import net.lanranor.views.Toast;

/**
 * The three WeekView callbacks are registered on mWeekView in configCalendar, so they only fire
 * once the view has been configured.
 */
public class CalendarFragment extends ContentFragment implements WeekView.EmptyViewClickListener, WeekView.EventClickListener,
        WeekView.MonthChangeListener {
    private static final String PERSONS_ID = "persons_id";
    private static final String PERSONS_NAME = "persons_name";
    /**
     * Reference slot length in minutes that calendar_min_slot_size is divided into when scaling
     * the hour height.
     */
    public static final int MIN_SLOT_SIZE = 30;
    /**
     * Bound fields are package-private so the binder in this package can assign them; they are
     * null before onCreateView binds them.
     */
    @Bind(R.id.weekView)
    WeekView mWeekView;
    @Bind(R.id.calendar_add)
    FloatingActionsMenu mAddButton;
    @Bind(R.id.calendar_add_appointment)
    FloatingActionButton mAddAppointmentButton;
    @Bind(R.id.calendar_add_meeting)
    FloatingActionButton mAddMeetingButton;
    @Bind(R.id.calendar_header)
    LinearLayout mHeader;
    @Bind(R.id.calendar_header_text)
    TextView mHeaderText;
    @Bind(R.id.calendar_person_list)
    TextView mHeaderParticipantNames;
    @Bind(R.id.tv_msg_offline_title)
    TextView mOfflineMsgTitle;
    @Bind(R.id.tv_msg_offline_content)
    TextView mOfflineMsgContent;
    @Bind(R.id.frame_layout)
    FrameLayout frameLayout;

    private float mHourSize;
    private Calendar mStartDate;
    private Calendar mLastDate;
    private List<WeekViewEvent> mEvents;
    private WeekEventManager mEventManager;
    private long[] mPersonsId;
    private String mPersonsName;
    /**
     * Empty or null means the plain calendar; "meeting" or "appointment" means the user is picking
     * a slot for a new mail of that type.
     */
    private String mMailType;
    /**
     * Saved in onPause and replayed in onResume; the day stays null when the event is not running,
     * so no jump happens then.
     */
    private Calendar mFirstVisibleDay;
    private double mFirstVisibleHour;
    /**
     * Survives view recreation so onCreateView can re-enter appointment mode once, then it is
     * cleared.
     */
    private boolean isFromAppointment;

    /**
     * Opens the participant picker. Its result comes back to onActivityResult, which does not
     * check the request code 102.
     */
    @OnClick(R.id.calendar_add_meeting)
    public void addNewMeeting() {
        Intent intent = new Intent(getActivity(), EntityListActivity.class);
        intent.putExtra("ENTITY_TYPE", "meeting");
        // The event slug is passed only when unified login is enabled for this app's event.
        if (ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug()))
            intent.putExtra("EVENT_SLUG", AppgradeApplication.getAppEventSlug());
        startActivityForResult(intent, 102);

        mAddButton.collapse();
    }

    @OnClick(R.id.calendar_add_appointment)
    public void addNewAppointment() {
        // Appointment mode compares only against the user's own participant id, so no schedule
        // requests are needed before the events reload.
        mPersonsId = new long[] { User.getParticipantId(AppgradeApplication.getEventSlugWithUnifiedLogin()) };
        mMailType = "appointment";
        mEvents = mEventManager.getEvents(mMailType, mPersonsId);
        mWeekView.notifyDatasetChanged();
        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.calendar_comparing_header));

        mAddButton.collapse();
        mAddButton.setVisibility(View.GONE);
        // Set so that a later onCreateView restores the comparing header and the hidden add menu.
        isFromAppointment = true;
    }

    public CalendarFragment() {}

    /**
     * Arguments survive fragment recreation; a non-null argument bundle makes onCreateView start
     * in meeting comparison mode.
     */
    public static CalendarFragment newInstance(long[] personsId, String personsNames) {
        CalendarFragment fragment = new CalendarFragment();
        Bundle args = new Bundle();
        args.putLongArray(PERSONS_ID, personsId);
        args.putString(PERSONS_NAME, personsNames);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar, container, false);
        ButterKnife.bind(this, view);
        mHourSize = getResources().getDimension(R.dimen.calendar_hour_size);

        getBaseActivity().setBannerBehavior(View.GONE);
        mHeader.setBackgroundColor(ResourceManager.getColor(R.color.main_bar_color));
        mHeaderText.setText(ResourceManager.getString(R.string.calendar_comparing_schedules));

        mAddMeetingButton.setIconDrawable(getResources().getDrawable(R.drawable.icon_organization));
        mAddMeetingButton.setTitle(ResourceManager.getString(R.string.meeting));

        if (ResourceManager.getFlag("participant_meeting_disable"))
            mAddMeetingButton.setVisibility(View.GONE);

        mAddAppointmentButton.setIconDrawable(getResources().getDrawable(R.drawable.icon_alarm));
        mAddAppointmentButton.setTitle(ResourceManager.getString(R.string.appointment));

        // Both buttons are removed and added back so the menu holds them in this order, meeting
        // first and appointment second.
        mAddButton.removeButton(mAddMeetingButton);
        mAddButton.removeButton(mAddAppointmentButton);
        mAddButton.addButton(mAddMeetingButton);
        mAddButton.addButton(mAddAppointmentButton);

        // When started through newInstance, mMailType becomes "meeting". Without arguments it
        // keeps whatever value the field already holds.
        if (getArguments() != null) {
            mPersonsId = getArguments().getLongArray(PERSONS_ID);
            mPersonsName = getArguments().getString(PERSONS_NAME);
            mMailType = "meeting";
        }

        // Meeting mode shows the participant names header and hides the add menu; otherwise the
        // header is hidden and the plain calendar title is used.
        if (!TextUtils.isEmpty(mMailType) && mMailType.equals("meeting")) {
            getBaseActivity().configureActionBar(ResourceManager.getString(R.string.calendar_comparing_header));
            mHeaderParticipantNames.setText(mPersonsName);
            mAddButton.setVisibility(View.GONE);
        } else {
            getBaseActivity().configureActionBar(ResourceManager.getString(R.string.calendar_title));
            mHeader.setVisibility(View.GONE);
        }

        // The events are loaded before configCalendar, because WeekView asks for them through
        // onMonthChange.
        mEventManager = new WeekEventManager();
        mEvents = mEventManager.getEvents(mMailType, mPersonsId);
        configCalendar();

        if (isFromAppointment) {
            getBaseActivity().configureActionBar(ResourceManager.getString(R.string.calendar_comparing_header));

            mAddButton.collapse();
            mAddButton.setVisibility(View.GONE);

            isFromAppointment = false;
        }

        // frameLayout acts as a dim overlay, transparent while the add menu is collapsed.
        frameLayout.getBackground().setAlpha(0);
        mAddButton.setOnFloatingActionsMenuUpdateListener(new com.getbase.floatingactionbutton.FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {

            @Override
            public void onMenuExpanded() {
                // The connection is checked each time the menu opens. When offline, both actions
                // are disabled and the offline message is shown instead.
                if (!Reachability.isConnected()) {
                    mAddMeetingButton.setEnabled(false);
                    mAddAppointmentButton.setEnabled(false);
                    mOfflineMsgTitle.setVisibility(View.VISIBLE);
                    mOfflineMsgContent.setVisibility(View.VISIBLE);
                } else {
                    mAddMeetingButton.setEnabled(true);
                    mAddAppointmentButton.setEnabled(true);
                    mOfflineMsgTitle.setVisibility(View.GONE);
                    mOfflineMsgContent.setVisibility(View.GONE);
                }

                // An alpha of 200 out of 255 dims the calendar behind the open menu.
                frameLayout.getBackground().setAlpha(200);
                // Returning true consumes every touch on the overlay, so a tap outside the menu
                // only collapses it and never reaches the calendar.
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        mAddButton.collapse();
                        return true;
                    }
                });
            }

            @Override
            public void onMenuCollapsed() {
                // Undoes everything onMenuExpanded set, so the calendar takes touches again.
                frameLayout.getBackground().setAlpha(0);
                frameLayout.setOnTouchListener(null);
                mOfflineMsgTitle.setVisibility(View.GONE);
                mOfflineMsgContent.setVisibility(View.GONE);
            }
        });

        return view;
    }

    private void configCalendar() {
        // The resource strings hold epoch seconds, so they are multiplied by 1000 to get the
        // milliseconds Calendar expects.
        long start_date = Long.parseLong(ResourceManager.getString(R.string.event_start_date)) * 1000;
        long end_date = Long.parseLong(ResourceManager.getString(R.string.event_end_date)) * 1000;
        setStartDate(start_date);
        setEndDate(end_date);
        // Whole days between the two instants, truncated by the division; for example, an end time
        // 2.5 days after the start gives 2.
        int numberOfDays = (int) ((end_date - start_date) / DateUtils.DAY_IN_MILLIS);
        mWeekView.setNumberOfVisibleDays(1);
        mWeekView.setStartDay(mStartDate);
        mWeekView.setLastDay(mLastDate);
        mWeekView.setNumberOfDays(numberOfDays);
        mWeekView.setTimeFormat(ResourceManager.getString(R.string.calendar_time_format));
        mWeekView.setDayFormat(ResourceManager.getString(R.string.date_format));
        int minSlotSize = Integer.parseInt(ResourceManager.getString(R.string.calendar_min_slot_size));
        // The division is an integer one: with calendar_min_slot_size 15, 30 / 15 = 2, so each
        // hour is drawn at twice calendar_hour_size.
        mWeekView.setHourHeight((int) ((MIN_SLOT_SIZE / minSlotSize) * mHourSize));
        mWeekView.setOnEventClickListener(this);
        mWeekView.setEmptyViewClickListener(this);
        mWeekView.setMonthChangeListener(this);

        // Zero means no position was saved by onPause yet. Then the calendar opens at the current
        // hour and day if now is inside the event, otherwise at 08:00 with no day jump.
        if (mFirstVisibleHour == 0) {
            if ((Calendar.getInstance().getTimeInMillis() > mStartDate.getTimeInMillis()
                    && Calendar.getInstance().getTimeInMillis() < mLastDate.getTimeInMillis())) {
                mFirstVisibleHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                mFirstVisibleDay = Calendar.getInstance();
            } else {
                mFirstVisibleHour = 8.0;
            }
        }
    }

    /**
     * The time is moved to 23:59:59 of the end day in the default time zone so the whole last day
     * is included; milliseconds keep their input value.
     */
    private void setEndDate(long value) {
        mLastDate = Calendar.getInstance();
        mLastDate.setTimeInMillis(value);
        mLastDate.set(Calendar.HOUR_OF_DAY, 23);
        mLastDate.set(Calendar.MINUTE, 59);
        mLastDate.set(Calendar.SECOND, 59);
    }

    /**
     * The time is moved to 00:00:00 of the start day in the default time zone; milliseconds keep
     * their input value.
     */
    private void setStartDate(long value) {
        mStartDate = Calendar.getInstance();
        mStartDate.setTimeInMillis(value);
        mStartDate.set(Calendar.HOUR_OF_DAY, 0);
        mStartDate.set(Calendar.MINUTE, 0);
        mStartDate.set(Calendar.SECOND, 0);
    }

    @Override
    public List<WeekViewEvent> onMonthChange(int newYear, int newMonth) {
        Calendar today = Calendar.getInstance();
        if (today.after(mStartDate) && today.before(mLastDate)) {
            mWeekView.goToDate(today);
        }

        return mEvents;
    }

    @Override
    public void onEventClick(WeekViewEvent event, RectF eventRect) {
        switch (event.getType()) {
            case "empty":
                getBaseActivity().switchContent(
                        NewMailFragment.newInstance(mPersonsId, mPersonsName, mMailType, event.getStartTime(), event.getEndTime()));
                break;
            case "meeting":
            case "appointment":
                if (!isCreatingNewMail()) {
                    getBaseActivity().switchContent(MailDetailFragment.newInstance(event.getId()));
                }
                break;
            case "ongoing":
                if (!isCreatingNewMail()) {
                    getBaseActivity().switchContent(OnGoingDetailFragment.newInstance(event.getId()));
                }
                break;
            default:
                break;
        }
    }

    /**
     * True in any mode other than the plain calendar, meaning taps are for choosing a new slot.
     */
    private boolean isCreatingNewMail() {
        return !TextUtils.isEmpty(mMailType);
    }

    @Override
    public void onEmptyViewClicked(Calendar time) {
        if (isCreatingNewMail() && Calendar.getInstance().getTimeInMillis() > time.getTimeInMillis()) {
            Toast.makeText(getActivity(), ResourceManager.getString(R.string.meeting_past_date), android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK with the picked participants stores their ids and names, which the schedule
        // response later shows in the header.
        if (resultCode == Activity.RESULT_OK && data.hasExtra("PARTICIPANTS_ID")) {
            mPersonsId = data.getExtras().getLongArray("PARTICIPANTS_ID");
            mPersonsName = data.getExtras().getString("PARTICIPANTS_NAME");

            callScheduleRequests();
        }
    }

    private void callScheduleRequests() {
        // The progress dialog stays until mScheduleResponse dismisses it. Stored participant
        // agendas are cleared first so the comparison only shows freshly fetched schedules.
        getBaseActivity().showProgressDialog(ResourceManager.getString(R.string.calendar_comparing_loading));
        AppgradeDatabase.getInstance().removeAllParticipantsAgenda();

        Intent intent = new Intent(getBaseActivity(), ScheduleResponseService.class);
        // Uses the same unified-login flag as addNewMeeting to choose which participant id is the
        // user's own; the service skips that id.
        intent.putExtra(ScheduleResponseService.MY_PERSON_ID,
                ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug())
                        ? User.getParticipantId(AppgradeApplication.getAppEventSlug())
                        : User.getParticipantId());

        intent.putExtra(ScheduleResponseService.PERSONS_ID, mPersonsId);
        getBaseActivity().startService(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The schedule result is delivered only while this receiver is registered, from here until
        // onPause.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mScheduleResponse,
                new IntentFilter(ScheduleResponseService.SCHEDULE_RESPONSE_BROADCAST));

        if (mFirstVisibleDay != null) {
            mWeekView.goToDate(mFirstVisibleDay);
            mWeekView.goToHour(mFirstVisibleHour);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The visible position is saved here so that onResume and the zero check in configCalendar
        // reuse it.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mScheduleResponse);
        mFirstVisibleDay = mWeekView.getFirstVisibleDay();
        mFirstVisibleHour = mWeekView.getFirstVisibleHour();
    }

    BroadcastReceiver mScheduleResponse = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On success the fragment enters meeting comparison mode and reloads events for the
            // picked participants before redrawing.
            if (intent.getBooleanExtra("success", false)) {
                getBaseActivity().configureActionBar(ResourceManager.getString(R.string.calendar_comparing_header));
                mHeaderParticipantNames.setText(mPersonsName);
                mHeader.setVisibility(View.VISIBLE);
                mAddButton.setVisibility(View.GONE);
                mMailType = "meeting";
                mEvents = mEventManager.getEvents(mMailType, mPersonsId);
                getBaseActivity().dismissProgressDialog();
                mWeekView.notifyDatasetChanged();
            } else {
                // On failure the dialog is dismissed and an error toast is shown, leaving the mode
                // and events unchanged.
                getBaseActivity().dismissProgressDialog();
                Toast.makeText(getActivity(), ResourceManager.getString(R.string.calendar_comparing_error), android.widget.Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected String getPageName() {
        return "Calendar";
    }
}
