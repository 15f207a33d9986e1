/*
 * Turns a list of Mail objects into RecyclerView rows of four kinds: plain messages, meeting
 * invitations, matches and meeting responses. getItemViewType reads each mail's type string,
 * onCreateViewHolder inflates a layout and builds the matching holder, and onBindViewHolder hands
 * the mail at that position to that holder's own bind method. The first three kinds share one card
 * layout and a base holder that fills the sender, dates and photo, and each subclass then hides or
 * fills its own parts. Responses use a separate layout. Localized strings, date formats and image
 * options are built once in the constructor and shared by every holder.
 */
package net.lanranor.appgrade.mail;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.model.Mail;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.DateFormatter;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.PersonCircleImageView;

/**
 * Adapter that provides a view for each mail of a mail thread
 */
public class MailThreadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
  /**
   * Formats each card's creation date, while mYearFormat formats the meeting's start day. Both use
   * the device locale as it was when the adapter was built.
   */
  private final SimpleDateFormat mDateFormat;
  private final SimpleDateFormat mYearFormat;
  /**
   * Fill color for the rounded background of meeting-response rows, read from the application once
   * at construction.
   */
  private final int mListSectionColor;

  /**
   * Resolved once here so binding a row never looks up resources. The status strings serve meeting
   * responses and the description strings serve meeting invitations.
   */
  private final String mStringConfirmedMessage;
  private final String mStringDeclinedMessage;
  private final String mStringCancelledMessage;
  private final String mStringMeetingDetailButton;
  private final String mStringMeetingInviteDescription;
  private final String mStringMeetingYouInviteDescription;
  private final String mStringGroupMeetingInviteDescription;
  private final String mStringGroupMeetingYouInviteDescription;

  /**
   * Shows the loading placeholder while a photo downloads, and the empty person image when the URL
   * is empty or loading fails. Results are cached in memory and on disk.
   */
  private final DisplayImageOptions optionLoadingPhotoImage;

  /**
   * Internal codes returned by getItemViewType and tested in onCreateViewHolder.
   */
  private static final int TYPE_MESSAGE         = 1;
  private static final int TYPE_MEETING         = 2;
  private static final int TYPE_MEETING_RESPONSE= 3;
  private static final int TYPE_MATCH           = 4;
  /**
   * Read by position in every bind, type and id lookup, so it must match what the RecyclerView was
   * last notified about.
   */
  private List<Mail> mMailList;
  private final BaseActivity mBaseActivity;

  public MailThreadAdapter(BaseActivity baseActivity, List<Mail> mailList)
  {
    mMailList = mailList;
    mDateFormat = new SimpleDateFormat(ResourceManager.getString(R.string.date_format_complete), Locale.getDefault());
    mYearFormat = new SimpleDateFormat(ResourceManager.getString(R.string.date_format_year), Locale.getDefault());
    mListSectionColor = AppgradeApplication.listSectionColor;

    mStringConfirmedMessage = ResourceManager.getString(R.string.meeting_status_confirmed_message);
    mStringDeclinedMessage = ResourceManager.getString(R.string.meeting_status_declined_message);
    mStringCancelledMessage = ResourceManager.getString(R.string.meeting_status_cancelled_message);
    mStringMeetingDetailButton = ResourceManager.getString(R.string.meeting_detail_button);

    mStringMeetingInviteDescription = ResourceManager.getString(R.string.meeting_invited_you_description);
    mStringMeetingYouInviteDescription = ResourceManager.getString(R.string.meeting_you_invited_description);
    mStringGroupMeetingInviteDescription = ResourceManager.getString(R.string.meeting_invited_group_description);
    mStringGroupMeetingYouInviteDescription = ResourceManager.getString(R.string.meeting_you_invited_group_description);

    optionLoadingPhotoImage = new DisplayImageOptions.Builder()
      .showImageOnLoading(Placeholder.loadingPersonImage())
      .showImageOnFail(Placeholder.emptyPersonImage())
      .showImageForEmptyUri(Placeholder.emptyPersonImage())
      .cacheInMemory(true)
      .cacheOnDisk(true)
      .build();

    mBaseActivity = baseActivity;
  }

  public void updateData(List<Mail> mailList)
  {
    // Swaps the list reference without copying it and redraws every row. Changing a list in place
    // without calling this leaves the rows out of date.
    mMailList = mailList;
    notifyDataSetChanged();
  }

  // Create new views (invoked by the layout manager)
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    // Message, meeting and match rows inflate the same card and differ only in what their holder
    // hides or fills. Every other code falls to the meeting-response layout.
    RecyclerView.ViewHolder vh = null;
    if (viewType == TYPE_MESSAGE)
    {
      // create a new view
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_mail_thread_message, parent, false);
      vh = new MessageViewHolder(view);
    }
    else if (viewType == TYPE_MEETING)
    {
      // create a new view
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_mail_thread_message, parent, false);
      vh = new MeetingViewHolder(view);
    }
    else if (viewType == TYPE_MATCH)
    {
      // create a new view
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_mail_thread_message, parent, false);
      vh = new MatchViewHolder(view);
    }
    else
    {
      // create a new view
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_mail_thread_meeting_response, parent, false);
      vh = new MeetingResponseViewHolder(view);
    }

    return vh;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
  {
    // Each holder only receives rows of its own view type, so the instanceof chain picks the right
    // bind. The three card holders are siblings, so their order here does not matter, and anything
    // else is cast to MeetingResponseViewHolder.
    if (viewHolder instanceof MessageViewHolder) {
      ((MessageViewHolder)viewHolder).onBindViewHolder(mMailList.get(position));
    } else if (viewHolder instanceof MeetingViewHolder) {
      ((MeetingViewHolder)viewHolder).onBindViewHolder(mMailList.get(position));
    } else if (viewHolder instanceof MatchViewHolder) {
      ((MatchViewHolder)viewHolder).onBindViewHolder(mMailList.get(position));
    } else {
      ((MeetingResponseViewHolder)viewHolder).onBindViewHolder(mMailList.get(position));
    }
  }

  @Override
  public int getItemCount()
  {
    return mMailList.size();
  }


  @Override
  public int getItemViewType(int position) {
    int type;
    // A String switch compares with equals, so a null type throws NullPointerException. For
    // example, "meeting" yields 2, and any unlisted value yields 3.
    switch (mMailList.get(position).getType()) {
      case "message":
        type = TYPE_MESSAGE;
        break;
      case "meeting":
        type = TYPE_MEETING;
        break;
      case "match":
        type = TYPE_MATCH;
        break;
      default:
        type = TYPE_MEETING_RESPONSE;
        break;
    }
    return type;
  }

  @Override
  public long getItemId(int position)
  {
    // The mail's id doubles as the row id.
    return mMailList.get(position).getId();
  }

  // Provide a reference to the views for each data item
  // Complex data items may need more than one view per item, and
  // you provide access to all the views for a data item in a view holder
  class MailViewHolder extends RecyclerView.ViewHolder
  {
    /**
     * These fields are filled during the constructor's ButterKnife.bind call, so every id must
     * exist in card_mail_thread_message.
     */
    @Bind(R.id.message_person_image)
    PersonCircleImageView personImageView;

    @Bind(R.id.message_person_name)
    ColoredTextView personNameView;

    @Bind(R.id.message_create_date)
    TextView mailDateView;

    @Bind(R.id.message_text)
    TextView mailTextView;

    @Bind(R.id.message_invite)
    TextView mailInviteView;

    @Bind(R.id.message_meeting_date)
    TextView mailDateMeeting;

    @Bind(R.id.text_send_button)
    ColoredTextView mailButtonView;

    /**
     * Padded with a space on each side so the word sits between the start and end hours. Each
     * holder builds its own hour formatter from the time_format resource.
     */
    private final String STRING_MESSAGE_HOUR = " " + ResourceManager.getString(R.string.attraction_hour) + " ";
    SimpleDateFormat hourFormatter = new SimpleDateFormat(ResourceManager.getString(R.string.time_format), Locale.getDefault());

    MailViewHolder(View itemView)
    {
      super(itemView);
      // Must run before the subclass constructors, which change these fields' visibility right
      // after super returns.
      ButterKnife.bind(this, itemView);
    }

    public void onBindViewHolder(Mail mail)
    {
      personNameView.setText(mail.getFromPerson().getName());
      mailDateView.setText(mDateFormat.format(mail.getCreatedDate()));

      // Builds the meeting line from the start day, a dash, the start hour, the padded hour word
      // and the end hour. This runs for every card, even where the line is hidden, so every mail's
      // start and end dates are read.
      String startHour = DateFormatter.correctTime(hourFormatter.format(mail.getStartDate()));
      String endHour = DateFormatter.correctTime(hourFormatter.format(mail.getEndDate()));
      mailDateMeeting.setText(mYearFormat.format(mail.getStartDate()) + " - " + startHour + STRING_MESSAGE_HOUR + endHour);

      ImageLoader.getInstance().displayImage(mail.getFromPerson().getPhoto(), personImageView, optionLoadingPhotoImage);
      // A new listener is set on each bind so that a recycled holder opens the person of its
      // current mail, not of the one it showed before.
      personImageView.setOnClickListener(new PersonClickListener(mail.getFrom()));
    }

    /**
     * Implementation of the click listener for the person image
     */
    private class PersonClickListener implements View.OnClickListener
    {
      /**
       * A primitive long, so the Long passed in is unboxed and a null sender id throws
       * NullPointerException at construction.
       */
      private final long mParticipantId;

      public PersonClickListener(Long participantId) {
        mParticipantId = participantId;
      }

      @Override
      public void onClick(View v)
      {
        NavigationManager.open(mBaseActivity, "person", mParticipantId);
      }
    }
  }

  class MessageViewHolder extends MailViewHolder
  {
    MessageViewHolder(View itemView)
    {
      super(itemView);
      // Hidden once, in the constructor. A recycled holder only ever receives message rows, so
      // these settings hold for its lifetime.
      mailInviteView.setVisibility(View.GONE); // we don't want to show the title invite section
      mailButtonView.setVisibility(View.GONE); // we don't want to show the button
      mailDateMeeting.setVisibility(View.GONE); // we don't want to show the mail meeting date
    }

    @Override
    public void onBindViewHolder(Mail mail)
    {
      super.onBindViewHolder(mail);
      mailTextView.setText(mail.getInfo());
    }
  }

  class MeetingViewHolder extends MailViewHolder
  {
    MeetingViewHolder(View itemView)
    {
      super(itemView);
      mailInviteView.setVisibility(View.VISIBLE);
      mailButtonView.setVisibility(View.VISIBLE);
      // The button gets the detail label, the organization icon at its start and zero padding,
      // once per holder.
      mailButtonView.setText(mStringMeetingDetailButton);
      mailButtonView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_organization, 0, 0, 0);
      mailButtonView.setPadding(0,0,0,0);
    }

    @Override
    public void onBindViewHolder(final Mail mail)
    {
      super.onBindViewHolder(mail);
      String meetingTextDescription;
      // The current user sent the invitation when the sender id equals their participant id for
      // the unified-login event.
      if (mail.getFrom() == User.getParticipantId(AppgradeApplication.getEventSlugWithUnifiedLogin()))
      {
        // The participant count minus one is the number of other people. With 2 participants, 1
        // replaces %s in the you-invited text; with 4, 3 replaces %d in the group text. replace
        // substitutes literally and does not format.
        if (mail.getPersons().get("participant").size() <= 2)
        {
          meetingTextDescription = mStringMeetingYouInviteDescription.replace("%s", String.valueOf(mail.getPersons().get("participant").size() - 1));
        }
        else
        {
          meetingTextDescription = mStringGroupMeetingYouInviteDescription.replace("%d", String.valueOf(mail.getPersons().get("participant").size() - 1));
        }
      }
      else
      {
        // For a received invitation the sender's name leads the text. The one-to-one text takes no
        // number, while 5 participants put 4 into the group text.
        String infoMessage = (mail.getPersons().get("participant").size() <= 2)
          ? mStringMeetingInviteDescription
          : mStringGroupMeetingInviteDescription.replace("%d", String.valueOf(mail.getPersons().get("participant").size() - 1));
        meetingTextDescription = mail.getFromPerson().getName() + " " + infoMessage;
      }
      mailTextView.setText(meetingTextDescription);
      mailInviteView.setText(mail.getName());
      // Rebound each time so the button opens the detail of the mail now shown. The mail parameter
      // is final so the anonymous listener can capture it.
      mailButtonView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          mBaseActivity.switchContent(MailDetailFragment.newInstance(mail.getId()));
        }
      });
    }
  }

  class MatchViewHolder extends MailViewHolder {

    MatchViewHolder(View itemView) {
      super(itemView);
      // Only the title section is shown; the body text, meeting date and button stay hidden for
      // the holder's lifetime.
      mailInviteView.setVisibility(View.VISIBLE); // we show the title invite section
      mailButtonView.setVisibility(View.GONE);
      mailDateMeeting.setVisibility(View.GONE);
      mailTextView.setVisibility(View.GONE);
    }

    @Override
    public void onBindViewHolder(Mail mail) {
      super.onBindViewHolder(mail);

      // Starts as the sender's name and keeps it if every participant has the current user's id.
      String name = mail.getFromPerson().getName();
      String stringMatchMessage = ResourceManager.getString(R.string.mail_match_message);

      // we find the participant who is not us
      for (Person person : mail.getPersons().get("participant")) {
        if (person.getId() != User.getParticipantId(AppgradeApplication.getEventSlugWithUnifiedLogin())) {
          name = person.getName();
          break;
        }
      }

      personNameView.setText(name);
      // Literally replaces %s in the match message with the chosen name.
      mailInviteView.setText(stringMatchMessage.replace("%s", name));
    }
  }

  class MeetingResponseViewHolder extends RecyclerView.ViewHolder
  {
    @Bind(R.id.meeting_response_text)
    TextView mailTextView;

    MeetingResponseViewHolder(View itemView)
    {
      super(itemView);
      ButterKnife.bind(this, itemView);

      // The cast requires the text view's background in this layout to be a GradientDrawable, or a
      // ClassCastException is thrown. It is colored once because the color is fixed.
      GradientDrawable shape = (GradientDrawable)mailTextView.getBackground();
      shape.setColor(mListSectionColor);
    }

    public void onBindViewHolder(Mail mail)
    {
      // Sender name, a space and the status text. An unknown status leaves the name followed by a
      // lone space.
      mailTextView.setText(mail.getFromPerson().getName() + " " + getStatusMessage(mail.getStatus()));
    }

    private String getStatusMessage(int status)
    {
      String statusMessage;
      // Codes 1, 2 and 3 map to confirmed, declined and cancelled; any other value gives an empty
      // string.
      switch (status)
      {
        case 1:
          statusMessage = mStringConfirmedMessage;
          break;
        case 2:
          statusMessage = mStringDeclinedMessage;
          break;
        case 3:
          statusMessage = mStringCancelledMessage;
          break;
        default:
          statusMessage = "";
          break;
      };
      return statusMessage;
    }
  }
}
