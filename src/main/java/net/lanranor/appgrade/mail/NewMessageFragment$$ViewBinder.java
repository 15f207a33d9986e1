/*
 * Copies each of the fragment's ten bound views from the inflated layout into its fields and wires
 * the add-person and send views to the fragment's openParticipantList and sendMessage. bind looks
 * up each view by id, casts it to the field's declared type and assigns it. It must run on a
 * freshly inflated fragment_new_message view before the fragment touches any field. unbind nulls
 * the same fields so the fragment no longer holds the view hierarchy, but it leaves the click
 * listeners attached to the views.
 */
package net.lanranor.appgrade.mail;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;
import net.lanranor.views.BorderlessButton;

// Generated code from Butter Knife. Do not modify!
public class NewMessageFragment$$ViewBinder<T extends net.lanranor.appgrade.mail.NewMessageFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required. If any id is missing from the layout, Butter Knife fails binding and
   * uses the quoted text to name the field in its error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mail_layout_header, "field 'mHeader'");
    target.mHeader = finder.castView(view, R.id.mail_layout_header, "field 'mHeader'");
    view = finder.findRequiredView(source, R.id.mail_header_person_list_label, "field 'mHeaderPersonListLabel'");
    target.mHeaderPersonListLabel = finder.castView(view, R.id.mail_header_person_list_label, "field 'mHeaderPersonListLabel'");
    view = finder.findRequiredView(source, R.id.mail_header_person_list, "field 'mHeaderPersonList'");
    target.mHeaderPersonList = finder.castView(view, R.id.mail_header_person_list, "field 'mHeaderPersonList'");
    // A single view both fills mHeaderAddPerson and receives the click listener below, so the
    // local variable is reused before it is reassigned.
    view = finder.findRequiredView(source, R.id.mail_header_add_person, "field 'mHeaderAddPerson' and method 'openParticipantList'");
    target.mHeaderAddPerson = finder.castView(view, R.id.mail_header_add_person, "field 'mHeaderAddPerson'");
    // Butter Knife's debouncing listener ignores a repeat click that arrives before the previous
    // one has been handled, so a double tap opens the participant list once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.openParticipantList();
      }
    });
    view = finder.findRequiredView(source, R.id.message_subject_label, "field 'mSubjectLabel'");
    target.mSubjectLabel = finder.castView(view, R.id.message_subject_label, "field 'mSubjectLabel'");
    view = finder.findRequiredView(source, R.id.message_content_label, "field 'mContentLabel'");
    target.mContentLabel = finder.castView(view, R.id.message_content_label, "field 'mContentLabel'");
    view = finder.findRequiredView(source, R.id.message_subject_edit_text, "field 'mSubjectEditText'");
    target.mSubjectEditText = finder.castView(view, R.id.message_subject_edit_text, "field 'mSubjectEditText'");
    view = finder.findRequiredView(source, R.id.message_content_edit_text, "field 'mContentEditText'");
    target.mContentEditText = finder.castView(view, R.id.message_content_edit_text, "field 'mContentEditText'");
    view = finder.findRequiredView(source, R.id.message_send_button, "field 'sendButton' and method 'sendMessage'");
    target.sendButton = finder.castView(view, R.id.message_send_button, "field 'sendButton'");
    // Debouncing matters most here, since every accepted click on send can start a network
    // request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.sendMessage();
      }
    });
    view = finder.findRequiredView(source, R.id.message_content_layout, "field 'mContentLayout'");
    target.mContentLayout = finder.castView(view, R.id.message_content_layout, "field 'mContentLayout'");
  }

  /**
   * Only field references are cleared. The listeners installed in bind keep references to the
   * target through their closures until the views themselves are released.
   */
  @Override public void unbind(T target) {
    target.mHeader = null;
    target.mHeaderPersonListLabel = null;
    target.mHeaderPersonList = null;
    target.mHeaderAddPerson = null;
    target.mSubjectLabel = null;
    target.mContentLabel = null;
    target.mSubjectEditText = null;
    target.mContentEditText = null;
    target.sendButton = null;
    target.mContentLayout = null;
  }
}
