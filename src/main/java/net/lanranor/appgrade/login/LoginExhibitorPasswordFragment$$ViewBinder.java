/*
 * Binds the password fragment's layout views to its fields and connects its login button to
 * configLoginButtonListener. The fragment calls bind from onCreateView, before it sets any texts,
 * and unbind clears the same six fields.
 */
package net.lanranor.appgrade.login;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.smwsp.R;
import net.lanranor.views.BorderlessButton;

public class LoginExhibitorPasswordFragment$$ViewBinder<T extends net.lanranor.appgrade.login.LoginExhibitorPasswordFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each required lookup throws if its ID is missing from the layout, and each castView throws if
   * the view's type does not match the field. The quoted field names appear in those errors.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The overlay uses the net.lanranor.smwsp R class. The remaining IDs come from net.lanranor.R.
    view = finder.findRequiredView(source, R.id.overlaid, "field 'mOverlaid'");
    target.mOverlaid = finder.castView(view, R.id.overlaid, "field 'mOverlaid'");
    view = finder.findRequiredView(source, net.lanranor.R.id.login_exhibitor_button, "field 'mLoginButton' and method 'configLoginButtonListener'");
    target.mLoginButton = finder.castView(view, net.lanranor.R.id.login_exhibitor_button, "field 'mLoginButton'");
    // Attached while view still holds the login button, before the variable is reused for the
    // title. The debouncing listener lets one click through and drops repeats that arrive before
    // it is handled.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.configLoginButtonListener();
        }
      });
    view = finder.findRequiredView(source, net.lanranor.R.id.login_message_title, "field 'mLoginTitle'");
    target.mLoginTitle = finder.castView(view, net.lanranor.R.id.login_message_title, "field 'mLoginTitle'");
    view = finder.findRequiredView(source, net.lanranor.R.id.login_exhibitor_password_hint, "field 'mPasswordHint'");
    target.mPasswordHint = finder.castView(view, net.lanranor.R.id.login_exhibitor_password_hint, "field 'mPasswordHint'");
    view = finder.findRequiredView(source, net.lanranor.R.id.login_message_description, "field 'mLoginDescription'");
    target.mLoginDescription = finder.castView(view, net.lanranor.R.id.login_message_description, "field 'mLoginDescription'");
    view = finder.findRequiredView(source, net.lanranor.R.id.login_exhibitor_password, "field 'mPassword'");
    target.mPassword = finder.castView(view, net.lanranor.R.id.login_exhibitor_password, "field 'mPassword'");
  }

  /**
   * Nulls every field that bind assigned, so the fragment keeps no references to the inflated
   * views.
   */
  @Override public void unbind(T target) {
    target.mOverlaid = null;
    target.mLoginButton = null;
    target.mLoginTitle = null;
    target.mPasswordHint = null;
    target.mLoginDescription = null;
    target.mPassword = null;
  }
}
