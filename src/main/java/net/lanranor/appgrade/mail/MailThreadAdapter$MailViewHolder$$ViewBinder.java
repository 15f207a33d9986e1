/*
 * Wires the seven widgets of a mail card into a MailThreadAdapter.MailViewHolder and clears them
 * again: bind finds each view id in the source, casts it to the field's declared type and stores
 * it, and unbind nulls the same fields. The holder's constructor calls ButterKnife.bind, which
 * reaches bind, so all fields are set before any subclass constructor uses them.
 */
package net.lanranor.appgrade.mail;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.lanranor.R;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.PersonCircleImageView;

// Generated code from Butter Knife. Do not modify!
public class MailThreadAdapter$MailViewHolder$$ViewBinder<T extends MailThreadAdapter.MailViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup pairs a layout id with the field it fills, and the quoted text names that field so
   * a failed lookup or cast can report which one. The card layout must contain all seven ids.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.message_person_image, "field 'personImageView'");
    target.personImageView = finder.castView(view, R.id.message_person_image, "field 'personImageView'");
    view = finder.findRequiredView(source, R.id.message_person_name, "field 'personNameView'");
    target.personNameView = finder.castView(view, R.id.message_person_name, "field 'personNameView'");
    view = finder.findRequiredView(source, R.id.message_create_date, "field 'mailDateView'");
    target.mailDateView = finder.castView(view, R.id.message_create_date, "field 'mailDateView'");
    view = finder.findRequiredView(source, R.id.message_text, "field 'mailTextView'");
    target.mailTextView = finder.castView(view, R.id.message_text, "field 'mailTextView'");
    view = finder.findRequiredView(source, R.id.message_invite, "field 'mailInviteView'");
    target.mailInviteView = finder.castView(view, R.id.message_invite, "field 'mailInviteView'");
    view = finder.findRequiredView(source, R.id.message_meeting_date, "field 'mailDateMeeting'");
    target.mailDateMeeting = finder.castView(view, R.id.message_meeting_date, "field 'mailDateMeeting'");
    view = finder.findRequiredView(source, R.id.text_send_button, "field 'mailButtonView'");
    target.mailButtonView = finder.castView(view, R.id.text_send_button, "field 'mailButtonView'");
  }

  /**
   * Nulls every field bound above so the holder drops its view references; any field read after
   * this call is null.
   */
  @Override public void unbind(T target) {
    target.personImageView = null;
    target.personNameView = null;
    target.mailDateView = null;
    target.mailTextView = null;
    target.mailInviteView = null;
    target.mailDateMeeting = null;
    target.mailButtonView = null;
  }
}
