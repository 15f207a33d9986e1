/*
 * Shows one Mail, a meeting or an appointment, loaded in onCreate by the id in the arguments and
 * built with DetailFragment's card helpers. An appointment gets no status and no people list, only
 * a delete button. A meeting shows its status and invited people. For the invitee of a pending
 * meeting who has not answered yet, it adds yes and no buttons that send a MeetingResponse. The
 * answer comes back as a local broadcast, which mResponseReceiver handles only while the screen is
 * resumed.
 */
package net.lanranor.appgrade.mail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.ongoing.AlarmOnClickListener;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.post.ReplyMeetingCallback;
import net.lanranor.contentmanager.callback.post.jsonbody.MeetingResponse;
import net.lanranor.model.Mail;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

/**
 * A meeting or an appointment: when, where, what about and with whom. The invitee of a meeting
 * accepts or declines it; the owner of an appointment deletes it.
 */
public class MailDetailFragment extends DetailFragment {
    private static final String MAIL_ID = "mail_id";

    private Mail mMail;

    public static MailDetailFragment newInstance(long mailId) {
        MailDetailFragment fragment = new MailDetailFragment();
        Bundle args = new Bundle();
        args.putLong(MAIL_ID, mailId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMail = Mail.retrieveData(getArguments().getLong(MAIL_ID));
        mEntity = mMail;
        // Any type other than TYPE_APPOINTMENT is handled as a meeting; mScreenName becomes for
        // example "Meeting Detail", the name getPageName returns and the alarm listener receives.
        mModuleType = mMail.getType().equals(Mail.TYPE_APPOINTMENT) ? "Appointment" : "Meeting";
        mScreenName = mModuleType + " Detail";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_company_detail, container, false);
        view.findViewById(R.id.header_background).setBackgroundColor(AppgradeApplication.mainColor);
        view.findViewById(R.id.imageViewLogo).setVisibility(View.GONE);
        // Set before the addCard and add...View calls below.
        mInflater = inflater;
        mLinearLayoutInformation = (LinearLayout) view.findViewById(R.id.linearLayoutInformation);
        boolean appointment = mMail.getType().equals(Mail.TYPE_APPOINTMENT);
        getBaseActivity().configureActionBar(ResourceManager.getString(appointment ? R.string.appointment : R.string.meeting));

        ((TextView) view.findViewById(R.id.textViewTitle)).setText(mMail.getName());
        // An appointment has no one to confirm it: only a meeting shows its status.
        ((TextView) view.findViewById(R.id.textViewSubtitle)).setText(appointment ? "" : statusText(mMail.getStatus()));

        LinearLayout whenCard = addCard();
        // The when card is always shown with its alarm toggle; the place and the about card are
        // added only when they are not empty.
        addAlarmView(whenCard, mMail.getStartDate(), mMail.getEndDate(), mMail.hasAlarm(), new AlarmOnClickListener(getActivity(), mMail, mScreenName));
        if (!TextUtils.isEmpty(mMail.getLocal())) addSimpleTextView(whenCard, ResourceManager.getString(R.string.meeting_local), mMail.getLocal());
        if (!TextUtils.isEmpty(mMail.getInfo())) addAboutCard(mMail.getInfo());

        if (!appointment) {
            LinearLayout peopleCard = addCard(ResourceManager.getString(R.string.meeting_invite_to));
            // People are added group by group, in the order of each list.
            for (List<Person> persons : mMail.getPersons().values()) {
                for (Person person : persons) addPersonView(peopleCard, person.getType(), person.getName(), person.getId(), false);
            }
        }
        addActions(appointment);
        return view;
    }

    private void addActions(boolean appointment) {
        if (appointment) {
            addButton(addCard(), R.drawable.icon_reject, R.color.alarm_on, ResourceManager.getString(R.string.comment_delete), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The screen closes right after the delete request, without waiting for its
                    // result.
                    RequestsManager.deleteAppointment(mMail.getId());
                    getBaseActivity().getSupportFragmentManager().popBackStack();
                }
            });
        } else if (!mMail.isSender() && mMail.getStatus() == Mail.STATUS_PENDING) {
            // Reached only for a meeting the user did not send that is still pending. A stored
            // answer from the user (non-zero id) means they already replied, so no buttons are
            // added.
            Mail response = Mail.retrieveMeetingResponse(User.getParticipantId(AppgradeApplication.getEventSlugWithUnifiedLogin()), mMail.getId());
            if (response.getId() != 0) return;
            LinearLayout card = addCard();
            addButton(card, R.drawable.icon_accept, R.color.list_section_color, ResourceManager.getString(R.string.yes), reply(Mail.STATUS_CONFIRMED));
            addButton(card, R.drawable.icon_reject, R.color.alarm_on, ResourceManager.getString(R.string.no), reply(Mail.STATUS_DECLINED));
        }
    }

    /**
     * Each button fixes its own status; the answer points to the meeting as parent and goes only
     * to its sender, mMail.getFrom().
     */
    private View.OnClickListener reply(final int status) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetingResponse response = new MeetingResponse();
                response.parent = mMail.getId();
                response.status = status;
                response.from_person = User.getParticipantId(AppgradeApplication.getEventSlugWithUnifiedLogin());
                response.person = new ArrayList<>();
                response.person.add(mMail.getFrom());
                // Dismissed by mResponseReceiver when the answer broadcast arrives.
                getBaseActivity().showProgressDialog(ResourceManager.getString(R.string.loading_message));
                RequestsManager.replyMeeting(response);
            }
        };
    }

    /**
     * Any other status, pending among them, yields "", so no subtitle or toast text is shown.
     */
    private String statusText(int status) {
        switch (status) {
            case Mail.STATUS_CONFIRMED:
                return ResourceManager.getString(R.string.meeting_status_confirmed_message);
            case Mail.STATUS_DECLINED:
                return ResourceManager.getString(R.string.meeting_status_declined_message);
            case Mail.STATUS_CANCELLED:
                return ResourceManager.getString(R.string.meeting_status_cancelled_message);
            default:
                return "";
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mResponseReceiver,
                new IntentFilter(ReplyMeetingCallback.SEND_MEETING_RESPONSE_BROADCAST));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mResponseReceiver);
        super.onPause();
    }

    /**
     * The answer to the meeting came back: a stored answer closes the screen, none reports it.
     */
    private final BroadcastReceiver mResponseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getBaseActivity().dismissProgressDialog();
            // An _ID of 0, or a missing one, means no answer was stored; the error toast is shown
            // and the screen stays open so the user can try again.
            if (intent.getLongExtra(android.provider.BaseColumns._ID, 0) == 0) {
                Toast.makeText(getActivity(), ResourceManager.getString(R.string.mail_send_error_content), Toast.LENGTH_LONG).show();
                return;
            }
            // Reports the returned status, read as 0 when the extra is missing, then closes the
            // screen.
            Toast.makeText(getActivity(), statusText(intent.getIntExtra("status", 0)), Toast.LENGTH_SHORT).show();
            getBaseActivity().getSupportFragmentManager().popBackStack();
        }
    };

    @Override
    protected String getPageName() {
        return mScreenName;
    }
}
