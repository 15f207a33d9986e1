/*
 * Connects FormRegisterUserFragment's view fields and click handlers to the views of an inflated
 * layout, and clears those fields again. bind looks up each view by resource id through the
 * Finder, casts it to the field's type and stores it on the target. Three of the views also get
 * debounced click listeners that call back into the target. unbind nulls the same eleven fields
 * but leaves the listeners on the views. The fragment calls ButterKnife.bind from onCreateView, so
 * binding happens once the layout has been inflated.
 */
package net.lanranor.appgrade.login;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;
import net.lanranor.views.BorderlessButton;
import net.lanranor.views.ColoredTextView;

public class FormRegisterUserFragment$$ViewBinder<T extends net.lanranor.appgrade.login.FormRegisterUserFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The one local view is reused for every lookup, so each setOnClickListener must follow its
    // own lookup directly or it would attach to the wrong view.
    View view;
    // findRequiredView fails when the id is not in source, and the quoted text names the field
    // (and method) in that error, so a layout without any of these ids cannot be bound.
    view = finder.findRequiredView(source, R.id.login_linkedin_layout, "field 'mLinkedInLayout'");
    target.mLinkedInLayout = finder.castView(view, R.id.login_linkedin_layout, "field 'mLinkedInLayout'");
    view = finder.findRequiredView(source, R.id.login_linkedin_button, "field 'mLinkedInButton' and method 'registerWithLinkedInOnClickListener'");
    target.mLinkedInButton = finder.castView(view, R.id.login_linkedin_button, "field 'mLinkedInButton'");
    // DebouncingOnClickListener ignores repeated clicks in quick succession, so a double tap does
    // not start the LinkedIn sign-in twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registerWithLinkedInOnClickListener();
      }
    });
    view = finder.findRequiredView(source, R.id.register_name_title, "field 'mRegisterNameTitle'");
    target.mRegisterNameTitle = finder.castView(view, R.id.register_name_title, "field 'mRegisterNameTitle'");
    view = finder.findRequiredView(source, R.id.register_name, "field 'mRegisterName'");
    target.mRegisterName = finder.castView(view, R.id.register_name, "field 'mRegisterName'");
    view = finder.findRequiredView(source, R.id.register_email_title, "field 'mRegisterEmailTitle'");
    target.mRegisterEmailTitle = finder.castView(view, R.id.register_email_title, "field 'mRegisterEmailTitle'");
    view = finder.findRequiredView(source, R.id.register_email, "field 'mRegisterEmail'");
    target.mRegisterEmail = finder.castView(view, R.id.register_email, "field 'mRegisterEmail'");
    view = finder.findRequiredView(source, R.id.register_password_title, "field 'mRegisterPasswordTitle'");
    target.mRegisterPasswordTitle = finder.castView(view, R.id.register_password_title, "field 'mRegisterPasswordTitle'");
    view = finder.findRequiredView(source, R.id.register_password, "field 'mRegisterPassword'");
    target.mRegisterPassword = finder.castView(view, R.id.register_password, "field 'mRegisterPassword'");
    view = finder.findRequiredView(source, R.id.register_button, "field 'mRegisterButton' and method 'registerUserOnClickListener'");
    target.mRegisterButton = finder.castView(view, R.id.register_button, "field 'mRegisterButton'");
    // The register button runs validation and the next step, and debouncing keeps a double tap
    // from submitting the form twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registerUserOnClickListener();
      }
    });
    view = finder.findRequiredView(source, R.id.register_login_terms_description, "field 'mRegisterLoginTermsDescription'");
    target.mRegisterLoginTermsDescription = finder.castView(view, R.id.register_login_terms_description, "field 'mRegisterLoginTermsDescription'");
    view = finder.findRequiredView(source, R.id.register_login_terms_site, "field 'mRegisterLoginTermsSite' and method 'openTermsOfUseSite'");
    target.mRegisterLoginTermsSite = finder.castView(view, R.id.register_login_terms_site, "field 'mRegisterLoginTermsSite'");
    // The terms link switches to a web view, and debouncing keeps a quick double tap from pushing
    // it twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openTermsOfUseSite();
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners stay on the views and still hold the target.
   */
  @Override
  public void unbind(T target) {
    target.mLinkedInLayout = null;
    target.mLinkedInButton = null;
    target.mRegisterNameTitle = null;
    target.mRegisterName = null;
    target.mRegisterEmailTitle = null;
    target.mRegisterEmail = null;
    target.mRegisterPasswordTitle = null;
    target.mRegisterPassword = null;
    target.mRegisterButton = null;
    target.mRegisterLoginTermsDescription = null;
    target.mRegisterLoginTermsSite = null;
  }
}
