/*
 * Fills and clears the one text field of a MailThreadAdapter.MeetingResponseViewHolder by finding
 * meeting_response_text in the source and casting it to TextView.
 */
package net.lanranor.appgrade.mail;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.lanranor.R;

// Generated code from Butter Knife. Do not modify!
public class MailThreadAdapter$MeetingResponseViewHolder$$ViewBinder<T extends MailThreadAdapter.MeetingResponseViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.meeting_response_text, "field 'mailTextView'");
    target.mailTextView = finder.castView(view, R.id.meeting_response_text, "field 'mailTextView'");
  }

  /**
   * Leaves the field null, so it must not be read after unbind.
   */
  @Override public void unbind(T target) {
    target.mailTextView = null;
  }
}
