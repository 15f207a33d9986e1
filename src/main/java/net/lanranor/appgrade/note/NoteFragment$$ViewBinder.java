/*
 * Binds a NoteFragment to its layout. bind looks up the list, the four empty-state views and the
 * floating button by id, stores the views in the target's fields, and sends button clicks to
 * newNoteOnClickListener. unbind clears the stored fields. Every lookup is required, so a layout
 * missing one of these ids fails in bind, with the field or method name in the message.
 */
package net.lanranor.appgrade.note;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

/**
 * Binds the note list, its empty state and the new-note button.
 */
public class NoteFragment$$ViewBinder<T extends net.lanranor.appgrade.note.NoteFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.empty_layout, "field 'mEmptyLayout'");
    target.mEmptyLayout = finder.castView(view, R.id.empty_layout, "field 'mEmptyLayout'");
    view = finder.findRequiredView(source, R.id.empty_image, "field 'mEmptyImage'");
    target.mEmptyImage = finder.castView(view, R.id.empty_image, "field 'mEmptyImage'");
    view = finder.findRequiredView(source, R.id.empty_title, "field 'mEmptyTitle'");
    target.mEmptyTitle = finder.castView(view, R.id.empty_title, "field 'mEmptyTitle'");
    view = finder.findRequiredView(source, R.id.empty_description, "field 'mEmptyDescription'");
    target.mEmptyDescription = finder.castView(view, R.id.empty_description, "field 'mEmptyDescription'");
    view = finder.findRequiredView(source, R.id.fab, "method 'newNoteOnClickListener'");
    // The debouncing listener drops a click that arrives right after another, so one quick double
    // tap does not call newNoteOnClickListener twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.newNoteOnClickListener();
        }
      });
  }

  /**
   * Only the fields are cleared; the click listener stays on the button view.
   */
  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mEmptyLayout = null;
    target.mEmptyImage = null;
    target.mEmptyTitle = null;
    target.mEmptyDescription = null;
  }
}
