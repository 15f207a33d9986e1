/*
 * Binds EntryPostFragment's four views from the inflated layout and connects its image and send
 * buttons to the fragment's click handlers. bind looks up each view by id, casts it into the
 * matching target field, and gives the two buttons a listener that calls back into the target.
 * unbind clears the same four fields, so it belongs after a bind on the same target.
 */
package net.lanranor.appgrade.entry;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;
import net.lanranor.views.BorderlessButton;

public class EntryPostFragment$$ViewBinder<T extends EntryPostFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description only labels the error raised when a required view is missing from the
    // layout.
    view = finder.findRequiredView(source, R.id.timeline_post_content_text_view, "field 'mContentTextView'");
    target.mContentTextView = finder.castView(view, R.id.timeline_post_content_text_view, "field 'mContentTextView'");
    view = finder.findRequiredView(source, R.id.timeline_post_image_view, "field 'mImageView'");
    target.mImageView = finder.castView(view, R.id.timeline_post_image_view, "field 'mImageView'");
    view = finder.findRequiredView(source, R.id.timeline_post_image_button, "field 'mImageButton' and method 'imageOnClickListener'");
    target.mImageButton = finder.castView(view, R.id.timeline_post_image_button, "field 'mImageButton'");
    // The listener goes on the found view, the same object just stored in mImageButton. The
    // debouncing base class keeps a quick double tap from running the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.imageOnClickListener();
      }
    });
    view = finder.findRequiredView(source, R.id.timeline_post_send_button, "field 'mSendButton' and method 'sendOnClickListener'");
    target.mSendButton = finder.castView(view, R.id.timeline_post_send_button, "field 'mSendButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.sendOnClickListener();
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.mContentTextView = null;
    target.mImageView = null;
    target.mImageButton = null;
    target.mSendButton = null;
  }
}
