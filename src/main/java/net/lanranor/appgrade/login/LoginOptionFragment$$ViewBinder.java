/*
 * Binds the login-choice screen's overlay, texts and two buttons to LoginOptionFragment's fields,
 * and routes each button to its own handler. bind runs from the fragment's onCreateView and unbind
 * clears the five fields.
 */
package net.lanranor.appgrade.login;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.smwsp.R;
import net.lanranor.views.BorderlessButton;

public class LoginOptionFragment$$ViewBinder<T extends net.lanranor.appgrade.login.LoginOptionFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.overlaid, "field 'mOverlaid'");
    target.mOverlaid = finder.castView(view, R.id.overlaid, "field 'mOverlaid'");
    view = finder.findRequiredView(source, net.lanranor.R.id.login_button_visitor, "field 'mButtonLoginVisitor' and method 'configLoginVisitorScreen'");
    target.mButtonLoginVisitor = finder.castView(view, net.lanranor.R.id.login_button_visitor, "field 'mButtonLoginVisitor'");
    // Attached before view is reassigned, so it lands on the visitor button. Debouncing drops
    // repeat clicks that arrive before the first is handled.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.configLoginVisitorScreen();
        }
      });
    // The exhibitor button's handler is configLoginExpositorScreen, so the field name and the
    // method name differ here.
    view = finder.findRequiredView(source, net.lanranor.R.id.login_button_exhibitor, "field 'mButtonLoginExhibitor' and method 'configLoginExpositorScreen'");
    target.mButtonLoginExhibitor = finder.castView(view, net.lanranor.R.id.login_button_exhibitor, "field 'mButtonLoginExhibitor'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.configLoginExpositorScreen();
        }
      });
    view = finder.findRequiredView(source, net.lanranor.R.id.login_message_title, "field 'mLoginMessageTitle'");
    target.mLoginMessageTitle = finder.castView(view, net.lanranor.R.id.login_message_title, "field 'mLoginMessageTitle'");
    view = finder.findRequiredView(source, net.lanranor.R.id.login_message_description, "field 'mLoginMessageDescription'");
    target.mLoginMessageDescription = finder.castView(view, net.lanranor.R.id.login_message_description, "field 'mLoginMessageDescription'");
  }

  /**
   * Clears all five fields set by bind.
   */
  @Override public void unbind(T target) {
    target.mOverlaid = null;
    target.mButtonLoginVisitor = null;
    target.mButtonLoginExhibitor = null;
    target.mLoginMessageTitle = null;
    target.mLoginMessageDescription = null;
  }
}
