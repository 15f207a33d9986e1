/*
 * Connects FormLoginFragment's annotated view fields to the views of its inflated layout and
 * clears them again. bind looks up each view by resource id through the Finder, casts it to the
 * field's type and stores it on the target. It also attaches debounced click listeners that
 * forward the login and register-site buttons to the fragment's handler methods. unbind sets every
 * bound field back to null, so the fragment keeps no view references once its views are gone.
 */
package net.lanranor.appgrade.login;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

public class FormLoginFragment$$ViewBinder<T extends net.lanranor.appgrade.login.FormLoginFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required: if an id is absent from source, the Finder throws with the quoted
   * description, which names the field (and handler) whose view is missing.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.login_email_title, "field 'mEmailTitle'");
    target.mEmailTitle = finder.castView(view, R.id.login_email_title, "field 'mEmailTitle'");
    view = finder.findRequiredView(source, R.id.login_email_field, "field 'mEmailField'");
    target.mEmailField = finder.castView(view, R.id.login_email_field, "field 'mEmailField'");
    view = finder.findRequiredView(source, R.id.login_password_title, "field 'mPasswordTitle'");
    target.mPasswordTitle = finder.castView(view, R.id.login_password_title, "field 'mPasswordTitle'");
    view = finder.findRequiredView(source, R.id.login_password_field, "field 'mPasswordField'");
    target.mPasswordField = finder.castView(view, R.id.login_password_field, "field 'mPasswordField'");
    view = finder.findRequiredView(source, R.id.showPasswordButton, "field 'showPasswordButton'");
    target.showPasswordButton = finder.castView(view, R.id.showPasswordButton, "field 'showPasswordButton'");
    // The same view is both the mLoginButton field and the click source for
    // configLoginButtonListener, so its description names both.
    view = finder.findRequiredView(source, R.id.loginButton, "field 'mLoginButton' and method 'configLoginButtonListener'");
    target.mLoginButton = finder.castView(view, R.id.loginButton, "field 'mLoginButton'");
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        // DebouncingOnClickListener drops a click that arrives before the main thread has finished
        // handling the previous one, so a rapid double tap starts only one login attempt.
        @Override public void doClick(
          View p0
        ) {
          target.configLoginButtonListener();
        }
      });
    view = finder.findRequiredView(source, R.id.recoverText, "field 'mRecoverPasswordButton'");
    target.mRecoverPasswordButton = finder.castView(view, R.id.recoverText, "field 'mRecoverPasswordButton'");
    view = finder.findRequiredView(source, R.id.loginRedirectText, "field 'mLoginRedirectText'");
    target.mLoginRedirectText = finder.castView(view, R.id.loginRedirectText, "field 'mLoginRedirectText'");
    view = finder.findRequiredView(source, R.id.redirect_register_site_button, "field 'mRedirectRegisterSiteButton' and method 'redirectRegisterSiteOnClickListener'");
    target.mRedirectRegisterSiteButton = finder.castView(view, R.id.redirect_register_site_button, "field 'mRedirectRegisterSiteButton'");
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.redirectRegisterSiteOnClickListener();
        }
      });
  }

  /**
   * Only the fields are cleared; the click listeners set in bind stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.mEmailTitle = null;
    target.mEmailField = null;
    target.mPasswordTitle = null;
    target.mPasswordField = null;
    target.showPasswordButton = null;
    target.mLoginButton = null;
    target.mRecoverPasswordButton = null;
    target.mLoginRedirectText = null;
    target.mRedirectRegisterSiteButton = null;
  }
}
