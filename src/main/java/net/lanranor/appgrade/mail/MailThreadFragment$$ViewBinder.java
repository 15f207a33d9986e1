/*
 * Connects the mail thread screen's view fields to the views in its inflated layout, wires two
 * click handlers, and clears those fields again on unbind. bind finds each view by id, casts it to
 * the field's declared type and assigns it to the target. The quoted text on each lookup names the
 * field or method it serves, for use in error messages. unbind clears only the stored fields and
 * leaves the click listeners on the views.
 */
package net.lanranor.appgrade.mail;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;
import net.lanranor.views.ColoredImageView;

public class MailThreadFragment$$ViewBinder<T extends MailThreadFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the field when the layout has no view with this
    // id, so every id here must exist in the layout being bound.
    view = finder.findRequiredView(source, R.id.mail_layout_header, "field 'mHeader'");
    target.mHeader = finder.castView(view, R.id.mail_layout_header, "field 'mHeader'");
    view = finder.findRequiredView(source, R.id.mail_header_person_list_label, "field 'mHeaderTitle'");
    target.mHeaderTitle = finder.castView(view, R.id.mail_header_person_list_label, "field 'mHeaderTitle'");
    view = finder.findRequiredView(source, R.id.mail_header_person_list, "field 'mHeaderPersonList'");
    target.mHeaderPersonList = finder.castView(view, R.id.mail_header_person_list, "field 'mHeaderPersonList'");
    // One lookup serves both the field and its click handler, so the cast and the listener below
    // act on the same view.
    view = finder.findRequiredView(source, R.id.mail_header_add_person, "field 'mHeaderIconMeeting' and method 'showParticipantList'");
    target.mHeaderIconMeeting = finder.castView(view, R.id.mail_header_add_person, "field 'mHeaderIconMeeting'");
    // The debouncing listener filters rapid repeated clicks, so one quick double tap does not open
    // the participant list twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.showParticipantList();
      }
    });
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerList'");
    target.mRecyclerList = finder.castView(view, R.id.recycler_view, "field 'mRecyclerList'");
    view = finder.findRequiredView(source, R.id.mail_thread_new_message_text, "field 'mNewMessageTextView'");
    target.mNewMessageTextView = finder.castView(view, R.id.mail_thread_new_message_text, "field 'mNewMessageTextView'");
    view = finder.findRequiredView(source, R.id.mail_thread_new_message_icon, "field 'mNewMessageIconView'");
    target.mNewMessageIconView = finder.castView(view, R.id.mail_thread_new_message_icon, "field 'mNewMessageIconView'");
    // The new message card has a click handler but no field, so it is looked up only to attach the
    // listener and is never stored on the target.
    view = finder.findRequiredView(source, R.id.mail_thread_new_message_card, "method 'sendNewMessage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.sendNewMessage();
      }
    });
  }

  /**
   * Nulls the seven stored view fields so the target keeps no references to the views after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.mHeader = null;
    target.mHeaderTitle = null;
    target.mHeaderPersonList = null;
    target.mHeaderIconMeeting = null;
    target.mRecyclerList = null;
    target.mNewMessageTextView = null;
    target.mNewMessageIconView = null;
  }
}
