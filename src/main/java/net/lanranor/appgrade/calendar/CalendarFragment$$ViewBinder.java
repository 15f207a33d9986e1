/*
 * Butter Knife view binder for CalendarFragment. bind looks up each required view in the inflated
 * layout by id, casts it to the field's type and stores it in the fragment's package-private
 * fields. It also attaches debounced click listeners that call addNewAppointment and addNewMeeting
 * on the fragment. unbind only clears those fields, so the fragment must not touch them after
 * unbind.
 */
package net.lanranor.appgrade.calendar;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

public class CalendarFragment$$ViewBinder<T extends net.lanranor.appgrade.calendar.CalendarFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws with the given description if an id is absent from the layout, so
   * every id listed here must exist in fragment_calendar. The same description text is reused in
   * the cast error message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.weekView, "field 'mWeekView'");
    target.mWeekView = finder.castView(view, R.id.weekView, "field 'mWeekView'");
    view = finder.findRequiredView(source, R.id.calendar_add, "field 'mAddButton'");
    target.mAddButton = finder.castView(view, R.id.calendar_add, "field 'mAddButton'");
    view = finder.findRequiredView(source, R.id.calendar_add_appointment, "field 'mAddAppointmentButton' and method 'addNewAppointment'");
    target.mAddAppointmentButton = finder.castView(view, R.id.calendar_add_appointment, "field 'mAddAppointmentButton'");
    // The debouncing listener drops a second click that arrives before the first has been
    // dispatched, so a double tap opens only one flow.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.addNewAppointment();
      }
    });
    view = finder.findRequiredView(source, R.id.calendar_add_meeting, "field 'mAddMeetingButton' and method 'addNewMeeting'");
    target.mAddMeetingButton = finder.castView(view, R.id.calendar_add_meeting, "field 'mAddMeetingButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.addNewMeeting();
      }
    });
    view = finder.findRequiredView(source, R.id.calendar_header, "field 'mHeader'");
    target.mHeader = finder.castView(view, R.id.calendar_header, "field 'mHeader'");
    view = finder.findRequiredView(source, R.id.calendar_header_text, "field 'mHeaderText'");
    target.mHeaderText = finder.castView(view, R.id.calendar_header_text, "field 'mHeaderText'");
    view = finder.findRequiredView(source, R.id.calendar_person_list, "field 'mHeaderParticipantNames'");
    target.mHeaderParticipantNames = finder.castView(view, R.id.calendar_person_list, "field 'mHeaderParticipantNames'");
    view = finder.findRequiredView(source, R.id.tv_msg_offline_title, "field 'mOfflineMsgTitle'");
    target.mOfflineMsgTitle = finder.castView(view, R.id.tv_msg_offline_title, "field 'mOfflineMsgTitle'");
    view = finder.findRequiredView(source, R.id.tv_msg_offline_content, "field 'mOfflineMsgContent'");
    target.mOfflineMsgContent = finder.castView(view, R.id.tv_msg_offline_content, "field 'mOfflineMsgContent'");
    view = finder.findRequiredView(source, R.id.frame_layout, "field 'frameLayout'");
    target.frameLayout = finder.castView(view, R.id.frame_layout, "field 'frameLayout'");
  }

  /**
   * Only the field references are cleared. The click listeners set in bind stay attached to the
   * views.
   */
  @Override public void unbind(T target) {
    target.mWeekView = null;
    target.mAddButton = null;
    target.mAddAppointmentButton = null;
    target.mAddMeetingButton = null;
    target.mHeader = null;
    target.mHeaderText = null;
    target.mHeaderParticipantNames = null;
    target.mOfflineMsgTitle = null;
    target.mOfflineMsgContent = null;
    target.frameLayout = null;
  }
}
