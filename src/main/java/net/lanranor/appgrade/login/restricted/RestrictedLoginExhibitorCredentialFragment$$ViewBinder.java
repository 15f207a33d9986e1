/*
 * Wires RestrictedLoginExhibitorCredentialFragment to its layout after the parent binder has run.
 * It assigns the credential EditText to mExhibitorCredential and routes taps on the continue
 * button to configLoginButtonListener. unbind clears that field after the parent unbinds.
 */
package net.lanranor.appgrade.login.restricted;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;
import net.lanranor.appgrade.login.LoginExhibitorCredentialFragment$$ViewBinder;

public class RestrictedLoginExhibitorCredentialFragment$$ViewBinder<T extends RestrictedLoginExhibitorCredentialFragment> extends LoginExhibitorCredentialFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails with the quoted description if the id is missing from source, so a
    // layout without this view cannot be bound.
    view = finder.findRequiredView(source, R.id.login_exhibitor_credential, "field 'mExhibitorCredential'");
    target.mExhibitorCredential = finder.castView(view, R.id.login_exhibitor_credential, "field 'mExhibitorCredential'");
    view = finder.findRequiredView(source, R.id.login_exhibitor_continue_button, "method 'configLoginButtonListener'");
    // DebouncingOnClickListener ignores a click that follows another too closely, so a double tap
    // does not switch screens twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.configLoginButtonListener();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Drops the reference to the EditText so the fragment no longer holds the view after
    // unbinding.
    target.mExhibitorCredential = null;
  }
}
