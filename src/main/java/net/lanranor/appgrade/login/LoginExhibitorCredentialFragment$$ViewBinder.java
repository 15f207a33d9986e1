/*
 * Binds the credential fragment's layout views to its fields and routes clicks on the continue
 * button to its click handler. bind runs when the fragment calls ButterKnife.bind on its inflated
 * layout, and it must finish before any bound field is used. unbind clears the same seven fields
 * again.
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

public class LoginExhibitorCredentialFragment$$ViewBinder<T extends net.lanranor.appgrade.login.LoginExhibitorCredentialFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is found by ID in source and then cast to the field's declared type. ButterKnife's
   * findRequiredView throws if the ID is absent from the layout, and castView throws if the view's
   * class does not match the field. The quoted text names the field in that error message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The overlay ID comes from net.lanranor.smwsp.R, matching the fragment's annotation. The other
    // IDs use net.lanranor.R.
    view = finder.findRequiredView(source, R.id.overlaid, "field 'mOverlaid'");
    target.mOverlaid = finder.castView(view, R.id.overlaid, "field 'mOverlaid'");
    view = finder.findRequiredView(source, net.lanranor.R.id.login_exhibitor_continue_button, "field 'mLoginExhibitorContinueButton' and method 'configLoginButtonListener'");
    target.mLoginExhibitorContinueButton = finder.castView(view, net.lanranor.R.id.login_exhibitor_continue_button, "field 'mLoginExhibitorContinueButton'");
    // The listener has to be attached here, while view still refers to the continue button. The
    // next lookup reuses the same variable for the title view. DebouncingOnClickListener ignores a
    // second click that arrives before the first one has been handled, so a double tap calls
    // configLoginButtonListener only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.configLoginButtonListener();
        }
      });
    view = finder.findRequiredView(source, net.lanranor.R.id.login_exhibitor_message_title, "field 'mLoginExhibitorTitle'");
    target.mLoginExhibitorTitle = finder.castView(view, net.lanranor.R.id.login_exhibitor_message_title, "field 'mLoginExhibitorTitle'");
    view = finder.findRequiredView(source, net.lanranor.R.id.login_exhibitor_message_description, "field 'mLoginExhibitorDescription'");
    target.mLoginExhibitorDescription = finder.castView(view, net.lanranor.R.id.login_exhibitor_message_description, "field 'mLoginExhibitorDescription'");
    view = finder.findRequiredView(source, net.lanranor.R.id.login_exhibitor_credential_hint, "field 'mLoginExhibitorCredentialHint'");
    target.mLoginExhibitorCredentialHint = finder.castView(view, net.lanranor.R.id.login_exhibitor_credential_hint, "field 'mLoginExhibitorCredentialHint'");
    view = finder.findRequiredView(source, net.lanranor.R.id.login_exhibitor_credential_tip, "field 'mLoginExhibitorCredentialTip'");
    target.mLoginExhibitorCredentialTip = finder.castView(view, net.lanranor.R.id.login_exhibitor_credential_tip, "field 'mLoginExhibitorCredentialTip'");
    view = finder.findRequiredView(source, net.lanranor.R.id.login_exhibitor_credential, "field 'mExhibitorCredential'");
    target.mExhibitorCredential = finder.castView(view, net.lanranor.R.id.login_exhibitor_credential, "field 'mExhibitorCredential'");
  }

  /**
   * Clears every field that bind set, so the target no longer holds references to the inflated
   * views after unbinding.
   */
  @Override public void unbind(T target) {
    target.mOverlaid = null;
    target.mLoginExhibitorContinueButton = null;
    target.mLoginExhibitorTitle = null;
    target.mLoginExhibitorDescription = null;
    target.mLoginExhibitorCredentialHint = null;
    target.mLoginExhibitorCredentialTip = null;
    target.mExhibitorCredential = null;
  }
}
