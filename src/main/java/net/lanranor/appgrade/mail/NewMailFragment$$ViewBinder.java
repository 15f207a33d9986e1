/*
 * Wires each view of the new-mail screen into the matching field of a NewMailFragment and attaches
 * click handlers to the participant, date, start-time and end-time controls. bind looks each view
 * up by its resource id in the given source, casts it to the field's declared type and stores it
 * on the target. Four of those views also get a listener that forwards taps to a fragment method.
 * unbind clears every field that bind set, so the fragment stops referring to the views. bind has
 * to run before any of these fields are read.
 */
package net.lanranor.appgrade.mail;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

/**
 * Typed on T so the same binder can fill a NewMailFragment or any subclass of it. It writes the
 * fragment's package-private fields directly, so it has to stay in the same package as the
 * fragment.
 */
public class NewMailFragment$$ViewBinder<T extends net.lanranor.appgrade.mail.NewMailFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every pair of steps follows one pattern. findRequiredView fails with the quoted description
   * when the id is absent from source. castView then converts the found View to the field's type
   * and fails with the same description on a type mismatch. One local view variable is reused for
   * every lookup, so a listener has to be attached before the variable is pointed at the next id.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mail_layout_header, "field 'mHeader'");
    target.mHeader = finder.castView(view, R.id.mail_layout_header, "field 'mHeader'");
    view = finder.findRequiredView(source, R.id.mail_header_person_list_label, "field 'mHeaderPersonListLabel'");
    target.mHeaderPersonListLabel = finder.castView(view, R.id.mail_header_person_list_label, "field 'mHeaderPersonListLabel'");
    view = finder.findRequiredView(source, R.id.mail_header_person_list, "field 'mHeaderPersonList'");
    target.mHeaderPersonList = finder.castView(view, R.id.mail_header_person_list, "field 'mHeaderPersonList'");
    view = finder.findRequiredView(source, R.id.card_content, "field 'cardContent'");
    target.cardContent = finder.castView(view, R.id.card_content, "field 'cardContent'");
    view = finder.findRequiredView(source, R.id.meeting_local_cell, "field 'mLocalCell'");
    target.mLocalCell = finder.castView(view, R.id.meeting_local_cell, "field 'mLocalCell'");
    view = finder.findRequiredView(source, R.id.meeting_subject_cell, "field 'mSubjectCell'");
    target.mSubjectCell = finder.castView(view, R.id.meeting_subject_cell, "field 'mSubjectCell'");
    view = finder.findRequiredView(source, R.id.meeting_description_cell, "field 'mDetailsCell'");
    target.mDetailsCell = finder.castView(view, R.id.meeting_description_cell, "field 'mDetailsCell'");
    view = finder.findRequiredView(source, R.id.meeting_info_title, "field 'mInfoCardTitle'");
    target.mInfoCardTitle = finder.castView(view, R.id.meeting_info_title, "field 'mInfoCardTitle'");
    view = finder.findRequiredView(source, R.id.meeting_date_label, "field 'mDateLabel'");
    target.mDateLabel = finder.castView(view, R.id.meeting_date_label, "field 'mDateLabel'");
    view = finder.findRequiredView(source, R.id.meeting_date_text, "field 'mDateText'");
    target.mDateText = finder.castView(view, R.id.meeting_date_text, "field 'mDateText'");
    view = finder.findRequiredView(source, R.id.meeting_start_time_label, "field 'mTimeStartLabel'");
    target.mTimeStartLabel = finder.castView(view, R.id.meeting_start_time_label, "field 'mTimeStartLabel'");
    view = finder.findRequiredView(source, R.id.meeting_end_time_label, "field 'mTimeEndLabel'");
    target.mTimeEndLabel = finder.castView(view, R.id.meeting_end_time_label, "field 'mTimeEndLabel'");
    view = finder.findRequiredView(source, R.id.meeting_local_label, "field 'mLocalLabel'");
    target.mLocalLabel = finder.castView(view, R.id.meeting_local_label, "field 'mLocalLabel'");
    view = finder.findRequiredView(source, R.id.meeting_local_text, "field 'mLocalText'");
    target.mLocalText = finder.castView(view, R.id.meeting_local_text, "field 'mLocalText'");
    view = finder.findRequiredView(source, R.id.meeting_subject_label, "field 'mSubjectLabel'");
    target.mSubjectLabel = finder.castView(view, R.id.meeting_subject_label, "field 'mSubjectLabel'");
    view = finder.findRequiredView(source, R.id.meeting_subject_text, "field 'mSubjectText'");
    target.mSubjectText = finder.castView(view, R.id.meeting_subject_text, "field 'mSubjectText'");
    view = finder.findRequiredView(source, R.id.meeting_description_label, "field 'mDescriptionLabel'");
    target.mDescriptionLabel = finder.castView(view, R.id.meeting_description_label, "field 'mDescriptionLabel'");
    view = finder.findRequiredView(source, R.id.meeting_description_text, "field 'mDescriptionText'");
    target.mDescriptionText = finder.castView(view, R.id.meeting_description_text, "field 'mDescriptionText'");
    view = finder.findRequiredView(source, R.id.meeting_start_time_text, "field 'mStartTimeText'");
    target.mStartTimeText = finder.castView(view, R.id.meeting_start_time_text, "field 'mStartTimeText'");
    view = finder.findRequiredView(source, R.id.meeting_end_time_text, "field 'mEndTimeText'");
    target.mEndTimeText = finder.castView(view, R.id.meeting_end_time_text, "field 'mEndTimeText'");
    view = finder.findRequiredView(source, R.id.meeting_send_button, "field 'mSendButton'");
    target.mSendButton = finder.castView(view, R.id.meeting_send_button, "field 'mSendButton'");
    view = finder.findRequiredView(source, R.id.meeting_date_icon, "field 'mDateIcon'");
    target.mDateIcon = finder.castView(view, R.id.meeting_date_icon, "field 'mDateIcon'");
    view = finder.findRequiredView(source, R.id.meeting_start_time_icon, "field 'mStartTimeIcon'");
    target.mStartTimeIcon = finder.castView(view, R.id.meeting_start_time_icon, "field 'mStartTimeIcon'");
    view = finder.findRequiredView(source, R.id.meeting_end_time_icon, "field 'mEndTimeIcon'");
    target.mEndTimeIcon = finder.castView(view, R.id.meeting_end_time_icon, "field 'mEndTimeIcon'");
    // This view both fills a field and triggers a method, which is why its description names both.
    // The listener below is attached to it before view is reassigned.
    view = finder.findRequiredView(source, R.id.mail_header_add_person, "field 'mAddParticipantsButton' and method 'openParticipantList'");
    target.mAddParticipantsButton = finder.castView(view, R.id.mail_header_add_person, "field 'mAddParticipantsButton'");
    // DebouncingOnClickListener suppresses further taps until the current one has been handled, so
    // a fast double tap runs openParticipantList once instead of twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        // The final target is captured here, so each tap calls the fragment instance that was
        // bound, not one looked up at click time.
        @Override
        public void doClick(View view) {
          target.openParticipantList();
        }
      });
    // Same field-plus-method pattern for the date cell. The fragment may later mark this cell
    // non-clickable, and then taps no longer reach configDatePicker.
    view = finder.findRequiredView(source, R.id.meeting_date_cell, "field 'mMeetingDateCell' and method 'configDatePicker'");
    target.mMeetingDateCell = finder.castView(view, R.id.meeting_date_cell, "field 'mMeetingDateCell'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.configDatePicker();
        }
      });
    // Start-time cell; its tap opens the picker tagged "start", which onTimeSet uses to decide
    // which calendar to change.
    view = finder.findRequiredView(source, R.id.meeting_start_time_cell, "field 'mMeetingStartTimeCell' and method 'configStartTimePicker'");
    target.mMeetingStartTimeCell = finder.castView(view, R.id.meeting_start_time_cell, "field 'mMeetingStartTimeCell'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.configStartTimePicker();
        }
      });
    // End-time cell; its tap opens the picker tagged "end".
    view = finder.findRequiredView(source, R.id.meeting_end_time_cell, "field 'mMeetingEndTimeCell' and method 'configEndTimePicker'");
    target.mMeetingEndTimeCell = finder.castView(view, R.id.meeting_end_time_cell, "field 'mMeetingEndTimeCell'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.configEndTimePicker();
        }
      });
  }

  /**
   * Clears only the fragment's references, in the same order bind set them. The views and their
   * listeners are left as they are, and any field read after this returns null.
   */
  @Override public void unbind(T target) {
    target.mHeader = null;
    target.mHeaderPersonListLabel = null;
    target.mHeaderPersonList = null;
    target.cardContent = null;
    target.mLocalCell = null;
    target.mSubjectCell = null;
    target.mDetailsCell = null;
    target.mInfoCardTitle = null;
    target.mDateLabel = null;
    target.mDateText = null;
    target.mTimeStartLabel = null;
    target.mTimeEndLabel = null;
    target.mLocalLabel = null;
    target.mLocalText = null;
    target.mSubjectLabel = null;
    target.mSubjectText = null;
    target.mDescriptionLabel = null;
    target.mDescriptionText = null;
    target.mStartTimeText = null;
    target.mEndTimeText = null;
    target.mSendButton = null;
    target.mDateIcon = null;
    target.mStartTimeIcon = null;
    target.mEndTimeIcon = null;
    target.mAddParticipantsButton = null;
    target.mMeetingDateCell = null;
    target.mMeetingStartTimeCell = null;
    target.mMeetingEndTimeCell = null;
  }
}
