/*
 * Shows one mail thread: it loads the thread's messages, participant ids and participant names for
 * a parent id, fills a header, lists the messages, and marks the thread as read. The parent id
 * arrives as a fragment argument set in newInstance and is read back in onCreate. onCreateView
 * loads all thread data before it binds the views, so the two click handlers can rely on it. Those
 * handlers open a reply screen or the participant list using the ids and names collected here.
 * Several steps read mMails.get(0), so the thread must contain at least one mail.
 */
package net.lanranor.appgrade.mail;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.Calendar;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.person.PersonListFragment;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.Mail;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredImageView;

public class  MailThreadFragment extends ContentFragment {

    @Bind(R.id.mail_layout_header)
    LinearLayout mHeader;
    @Bind(R.id.mail_header_person_list_label)
    TextView mHeaderTitle;
    @Bind(R.id.mail_header_person_list)
    TextView mHeaderPersonList;
    @Bind(R.id.mail_header_add_person)
    ImageView mHeaderIconMeeting;
    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerList;
    @Bind(R.id.mail_thread_new_message_text)
    TextView mNewMessageTextView;
    @Bind(R.id.mail_thread_new_message_icon)
    ColoredImageView mNewMessageIconView;

    /**
     * Argument key under which newInstance stores the parent id and onCreate reads it back.
     */
    private static final String PARENT_ID = "parent_id";
    private static final String EVENT_SLUG = "event_slug";

    private long mParentId;
    private long[] mPersonsId;
    private String mPersonsName = "";
    private String mEventSlug = AppgradeApplication.getEventSlugWithUnifiedLogin();

    /**
     * Mails of the thread as returned by retrieveThread; the first entry supplies the thread's
     * name and type and is the item that gets marked as read.
     */
    private List<Mail> mMails;

    @OnClick(R.id.mail_thread_new_message_card)
    public void sendNewMessage() {
        // Passes the participant ids, the joined names, the parent id, and the first mail's name
        // and type, so the new message screen has everything it needs for this thread.
        getBaseActivity().switchContent(NewMessageFragment.newInstance(mPersonsId, mPersonsName, mParentId, mMails.get(0).getName(), mMails.get(0).getType()));
    }

    @OnClick(R.id.mail_header_add_person)
    public void showParticipantList() {
        PersonListFragment personListFragment = PersonListFragment.newInstance("participant");
        personListFragment.setPersonIds(mPersonsId);
        getBaseActivity().switchContent(personListFragment);
    }

    public static MailThreadFragment newInstance(long parentId) {
        MailThreadFragment fragment = new MailThreadFragment();
        Bundle args = new Bundle();
        args.putLong(PARENT_ID, parentId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent id is read from the arguments, which Android keeps when it recreates the
        // fragment, instead of being passed directly to the constructor.
        mParentId = getArguments().getLong(PARENT_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMails = Mail.retrieveThread(mParentId, AppgradeApplication.getEventSlugWithUnifiedLogin());
        mPersonsId = Mail.retrievePersonsIdInThread(mParentId, AppgradeApplication.getEventSlugWithUnifiedLogin());

        // Called after the lookups above so that mPersonsName is filled before the header text is
        // set further down.
        getPersonsName();

        // A thread whose first mail is of type "match" gets an event-specific action bar title;
        // every other type gets the generic message title.
        if(mMails.get(0).getType().equals("match"))
            getBaseActivity().configureActionBar(ResourceManager.getString(R.string.mail_match_title, AppgradeApplication.getAppEventSlug()));
        else
            getBaseActivity().configureActionBar(ResourceManager.getString(R.string.message));

        View view = inflater.inflate(R.layout.fragment_mail_thread, container, false);
        // Binding has to come after inflation; otherwise the view fields used below would still be
        // null.
        ButterKnife.bind(this, view);

        MailThreadAdapter mailThreadAdapter = new MailThreadAdapter(getBaseActivity(), mMails);
        mRecyclerList.setLayoutManager(new LinearLayoutManager(mRecyclerList.getContext()));
        mRecyclerList.setAdapter(mailThreadAdapter);
        // Scrolls to the last item so the newest mail is visible first; for example, with 5 mails
        // the list shows position 4.
        mRecyclerList.scrollToPosition(mMails.size() - 1);

        mHeader.setBackgroundColor(ResourceManager.getColor(R.color.main_bar_color));
        // The header title depends on the first mail's type: "meeting" puts a prefix before the
        // thread name, "match" uses the event description, and any other type shows the plain
        // name.
        if(mMails.get(0).getType().equals("meeting"))
            mHeaderTitle.setText(ResourceManager.getString(R.string.mail_meeting_prefix) + " " + mMails.get(0).getName());
        else if (mMails.get(0).getType().equals("match")){
            mHeaderTitle.setText(ResourceManager.getString(R.string.mail_match_description, AppgradeApplication.getAppEventSlug()));
        }
        else
            mHeaderTitle.setText(mMails.get(0).getName());


        mNewMessageTextView.setHint(ResourceManager.getString(R.string.mail_description_hint));

        mHeaderPersonList.setText(mPersonsName);
        mHeaderIconMeeting.setImageDrawable(getResources().getDrawable(R.drawable.icon_organization));

        // Runs every time the view is created, so reopening the thread records another read
        // action.
        markThreadAsRead();

        return view;
    }

    private void markThreadAsRead() {
        // Converts milliseconds to whole seconds; for example, 12345678 ms becomes 12345.
        long timestamp = Calendar.getInstance().getTimeInMillis() / 1000L;
        BookmarkManager.saveActionAsync(mMails.get(0), "read", "", timestamp, 1);
    }

    /**
     * Joins the participant names with ", ". For example, ["A", "B"] first builds "A, B, ", which
     * the trim below turns into "A, B". An empty list leaves the result as "".
     */
    private void getPersonsName() {
        mPersonsName = "";
        List<String> names = Mail.retrievePersonsNameInThread(mParentId, mEventSlug);
        for(String name : names) {
            mPersonsName += name + ", ";
        }
        // drop the trailing ", " separator
        if (mPersonsName.length() >= 2) {
            mPersonsName = mPersonsName.substring(0, mPersonsName.length() - 2);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the activity's banner while the thread is shown; onPause in this class does not
        // show it again.
        getBaseActivity().setBannerBehavior(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
