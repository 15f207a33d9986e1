/*
 * Binds FormRecoveryPasswordFragment's annotated fields to the views of its inflated layout and
 * routes debounced taps on the send button to configForgotPasswordButtonListener. unbind nulls the
 * fields again.
 */
package net.lanranor.appgrade.login;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

public class FormRecoveryPasswordFragment$$ViewBinder<T extends net.lanranor.appgrade.login.FormRecoveryPasswordFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.login_message_title, "field 'mLoginTitle'");
    target.mLoginTitle = finder.castView(view, R.id.login_message_title, "field 'mLoginTitle'");
    view = finder.findRequiredView(source, R.id.login_message_description, "field 'mLoginDescription'");
    target.mLoginDescription = finder.castView(view, R.id.login_message_description, "field 'mLoginDescription'");
    // This view is both the mLoginButton field and the click source, so a missing id is reported
    // with both names.
    view = finder.findRequiredView(source, R.id.loginButton, "field 'mLoginButton' and method 'configForgotPasswordButtonListener'");
    target.mLoginButton = finder.castView(view, R.id.loginButton, "field 'mLoginButton'");
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.configForgotPasswordButtonListener();
        }
      });
    // The overlay id comes from a different R class than the other views, matching the field's
    // annotation; the layout must still contain it, or binding throws.
    view = finder.findRequiredView(source, net.lanranor.smwsp.R.id.overlaid, "field 'mOverlaid'");
    target.mOverlaid = finder.castView(view, net.lanranor.smwsp.R.id.overlaid, "field 'mOverlaid'");
    view = finder.findRequiredView(source, R.id.login_email, "field 'mEmail'");
    target.mEmail = finder.castView(view, R.id.login_email, "field 'mEmail'");
  }

  /**
   * Only fields are cleared; the click listener stays on the view.
   */
  @Override public void unbind(T target) {
    target.mLoginTitle = null;
    target.mLoginDescription = null;
    target.mLoginButton = null;
    target.mOverlaid = null;
    target.mEmail = null;
  }
}
