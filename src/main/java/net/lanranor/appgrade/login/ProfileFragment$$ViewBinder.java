/*
 * Connects ProfileFragment's view fields to the views of its inflated layout and routes taps on
 * the logout button to the fragment's logoutOnClickListener. bind must run after the layout exists
 * and before any field is read. unbind clears the same fields again, so after it the fragment
 * holds no references into that layout.
 */
package net.lanranor.appgrade.login;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;
import net.lanranor.views.BorderlessButton;
import net.lanranor.views.PersonCircleImageView;

/**
 * The type parameter allows the same binder to fill subclasses of ProfileFragment, because each
 * field is assigned through the target's declared type.
 */
public class ProfileFragment$$ViewBinder<T extends ProfileFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is found in source by its resource id and then cast to the type of the field it
   * fills. The description string names the field, so a missing view or a wrong type produces an
   * error that points at that field. The fields are package-visible, which lets this class in the
   * same package assign them directly.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.profile_layout_user_accredited, "field 'mProfileUserAccreditedView'");
    // castView converts the plain View to the field's declared type, such as LinearLayout,
    // TextView, ImageView or one of the app's own view classes.
    target.mProfileUserAccreditedView = finder.castView(view, R.id.profile_layout_user_accredited, "field 'mProfileUserAccreditedView'");
    view = finder.findRequiredView(source, R.id.profile_layout_user_view, "field 'mProfileUserView'");
    target.mProfileUserView = finder.castView(view, R.id.profile_layout_user_view, "field 'mProfileUserView'");
    view = finder.findRequiredView(source, R.id.profile_layout_message, "field 'mProfileMessageButton'");
    target.mProfileMessageButton = finder.castView(view, R.id.profile_layout_message, "field 'mProfileMessageButton'");
    view = finder.findRequiredView(source, R.id.profile_layout_agenda, "field 'mProfileAgendaButton'");
    target.mProfileAgendaButton = finder.castView(view, R.id.profile_layout_agenda, "field 'mProfileAgendaButton'");
    view = finder.findRequiredView(source, R.id.profile_name, "field 'mProfileName'");
    target.mProfileName = finder.castView(view, R.id.profile_name, "field 'mProfileName'");
    view = finder.findRequiredView(source, R.id.profile_photo, "field 'mProfilePhoto'");
    target.mProfilePhoto = finder.castView(view, R.id.profile_photo, "field 'mProfilePhoto'");
    view = finder.findRequiredView(source, R.id.profile_icon, "field 'mProfileIcon'");
    target.mProfileIcon = finder.castView(view, R.id.profile_icon, "field 'mProfileIcon'");
    view = finder.findRequiredView(source, R.id.profile_title, "field 'mProfileTitle'");
    target.mProfileTitle = finder.castView(view, R.id.profile_title, "field 'mProfileTitle'");
    view = finder.findRequiredView(source, R.id.profile_agenda_title, "field 'mProfileCalendarTitle'");
    target.mProfileCalendarTitle = finder.castView(view, R.id.profile_agenda_title, "field 'mProfileCalendarTitle'");
    view = finder.findRequiredView(source, R.id.profile_mail_title, "field 'mProfileMailTitle'");
    target.mProfileMailTitle = finder.castView(view, R.id.profile_mail_title, "field 'mProfileMailTitle'");
    view = finder.findRequiredView(source, R.id.profile_agenda_count, "field 'mProfileAgendaCount'");
    target.mProfileAgendaCount = finder.castView(view, R.id.profile_agenda_count, "field 'mProfileAgendaCount'");
    view = finder.findRequiredView(source, R.id.profile_mail_unread, "field 'mProfileMailUnreadCount'");
    target.mProfileMailUnreadCount = finder.castView(view, R.id.profile_mail_unread, "field 'mProfileMailUnreadCount'");
    // This one view feeds both a field and a click method, so its description names both for the
    // error message.
    view = finder.findRequiredView(source, R.id.profile_button_logout, "field 'mProfileButtonLogout' and method 'logoutOnClickListener'");
    target.mProfileButtonLogout = finder.castView(view, R.id.profile_button_logout, "field 'mProfileButtonLogout'");
    // The debouncing listener ignores rapid repeat taps, so a double tap does not stack two logout
    // confirmation dialogs.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.logoutOnClickListener();
        }
      });
  }

  /**
   * Sets all thirteen fields that bind assigned back to null. Any click listener stays on the view
   * itself, but the fragment no longer points into the old layout.
   */
  @Override public void unbind(T target) {
    target.mProfileUserAccreditedView = null;
    target.mProfileUserView = null;
    target.mProfileMessageButton = null;
    target.mProfileAgendaButton = null;
    target.mProfileName = null;
    target.mProfilePhoto = null;
    target.mProfileIcon = null;
    target.mProfileTitle = null;
    target.mProfileCalendarTitle = null;
    target.mProfileMailTitle = null;
    target.mProfileAgendaCount = null;
    target.mProfileMailUnreadCount = null;
    target.mProfileButtonLogout = null;
  }
}
