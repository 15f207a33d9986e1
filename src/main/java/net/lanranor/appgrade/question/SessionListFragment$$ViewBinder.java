/*
 * Connects SessionListFragment's empty-state views: the redirect button, the title, the
 * description and the list description. A tap on the button calls goToOnGoing through a debounced
 * listener. unbind sets all four fields back to null.
 */
package net.lanranor.appgrade.question;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

/**
 * Binds the empty state of the session list and its button to the agenda.
 */
public class SessionListFragment$$ViewBinder<T extends net.lanranor.appgrade.question.SessionListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The same view is both stored in the field and given the click listener, so both refer to one
    // button.
    view = finder.findRequiredView(source, R.id.button_sessions_redirect, "field 'mEmptyButton' and method 'goToOnGoing'");
    target.mEmptyButton = finder.castView(view, R.id.button_sessions_redirect, "field 'mEmptyButton'");
    // The debouncing listener drops a tap that comes too soon after another, so goToOnGoing is not
    // run twice by one quick double press.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.goToOnGoing();
        }
      });
    // All four ids are required; if any is missing from the layout, bind throws and names the
    // field.
    view = finder.findRequiredView(source, R.id.session_title, "field 'mEmptyTitle'");
    target.mEmptyTitle = finder.castView(view, R.id.session_title, "field 'mEmptyTitle'");
    view = finder.findRequiredView(source, R.id.session_description, "field 'mEmptyDescription'");
    target.mEmptyDescription = finder.castView(view, R.id.session_description, "field 'mEmptyDescription'");
    view = finder.findRequiredView(source, R.id.on_going_list_description, "field 'mEmptylistDesc'");
    target.mEmptylistDesc = finder.castView(view, R.id.on_going_list_description, "field 'mEmptylistDesc'");
  }

  /**
   * Clearing the fields lets the views go once the fragment is done with them.
   */
  @Override public void unbind(T target) {
    target.mEmptyButton = null;
    target.mEmptyTitle = null;
    target.mEmptyDescription = null;
    target.mEmptylistDesc = null;
  }
}
