/*
 * Connects WebViewFragment's views by id: the web view, the progress bar and the bottom bar. It
 * also binds the reload, back and forward buttons, each wired to its own fragment method through a
 * debounced click listener. All six ids are required. unbind sets every field back to null.
 */
package net.lanranor.appgrade.webview;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

/**
 * Binds the web view, its progress bar and its bottom bar of buttons.
 */
public class WebViewFragment$$ViewBinder<T extends net.lanranor.appgrade.webview.WebViewFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id makes findRequiredView throw with the field named in the message; castView
    // casts to the field's type.
    view = finder.findRequiredView(source, R.id.webview, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.webview, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.progressbar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progressbar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.navigation, "field 'mBottomBar'");
    target.mBottomBar = finder.castView(view, R.id.navigation, "field 'mBottomBar'");
    // The view variable still holds the reload button here, so the listener is set on the same
    // view stored in the field.
    view = finder.findRequiredView(source, R.id.reload_button, "field 'mReloadButton' and method 'reloadButtonOnClickListener'");
    target.mReloadButton = finder.castView(view, R.id.reload_button, "field 'mReloadButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.reloadButtonOnClickListener();
        }
      });
    // The back button is bound in the same way and calls backButtonOnClickListener.
    view = finder.findRequiredView(source, R.id.back_button, "field 'mBackButton' and method 'backButtonOnClickListener'");
    target.mBackButton = finder.castView(view, R.id.back_button, "field 'mBackButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.backButtonOnClickListener();
        }
      });
    // The forward button is bound in the same way and calls forwardButtonOnClickListener.
    view = finder.findRequiredView(source, R.id.forward_button, "field 'mForwardButton' and method 'forwardButtonOnClickListener'");
    target.mForwardButton = finder.castView(view, R.id.forward_button, "field 'mForwardButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.forwardButtonOnClickListener();
        }
      });
  }

  /**
   * Clears all six references so the fragment stops holding views it no longer shows.
   */
  @Override public void unbind(T target) {
    target.mWebView = null;
    target.mProgressBar = null;
    target.mBottomBar = null;
    target.mReloadButton = null;
    target.mBackButton = null;
    target.mForwardButton = null;
  }
}
