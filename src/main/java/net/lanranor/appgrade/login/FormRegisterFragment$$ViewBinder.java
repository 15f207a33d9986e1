/*
 * Connects the registration fragment's fields to the views of its inflated layout and wires up its
 * two click handlers. bind looks up each view by resource id in the given source, casts it to the
 * field's declared type and stores it on the target. The LinkedIn and register buttons also get
 * listeners that forward to methods on the target. unbind sets the same twenty fields back to
 * null, so bind must run before the target touches any of them, and the target must not read them
 * after unbind.
 */
package net.lanranor.appgrade.login;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;
import net.lanranor.views.BorderlessButton;

/**
 * Because T is bounded by FormRegisterFragment, subclasses of that fragment can use this binder
 * too, since every assignment goes through fields declared on that class.
 */
public class FormRegisterFragment$$ViewBinder<T extends FormRegisterFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails with an error naming the quoted field text when the id is
   * absent from source, so binding stops at that view and the fields before it stay assigned.
   * castView then requires the view to match the field type; for example, login_linkedin_layout
   * must be a RelativeLayout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.login_linkedin_layout, "field 'mLinkedInLayout'");
    target.mLinkedInLayout = finder.<RelativeLayout>castView(view, R.id.login_linkedin_layout, "field 'mLinkedInLayout'");
    // One view lookup feeds both the mLinkedInButton field and its click listener, which is why
    // the description names the method as well.
    view = finder.findRequiredView(source, R.id.login_linkedin_button, "field 'mLinkedInButton' and method 'registerWithLinkedInOnClickListener'");
    target.mLinkedInButton = finder.<TextView>castView(view, R.id.login_linkedin_button, "field 'mLinkedInButton'");
    // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap starts the LinkedIn
    // flow only once; the clicked view p0 is not used.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.registerWithLinkedInOnClickListener();
      }
    });
    view = finder.findRequiredView(source, R.id.register_name_title, "field 'mNameTitle'");
    target.mNameTitle = finder.<TextView>castView(view, R.id.register_name_title, "field 'mNameTitle'");
    view = finder.findRequiredView(source, R.id.register_name_field, "field 'mNameField'");
    target.mNameField = finder.<EditText>castView(view, R.id.register_name_field, "field 'mNameField'");
    view = finder.findRequiredView(source, R.id.register_info_title, "field 'mInfoTitle'");
    target.mInfoTitle = finder.<TextView>castView(view, R.id.register_info_title, "field 'mInfoTitle'");
    view = finder.findRequiredView(source, R.id.register_info_field, "field 'mInfoField'");
    target.mInfoField = finder.<EditText>castView(view, R.id.register_info_field, "field 'mInfoField'");
    view = finder.findRequiredView(source, R.id.register_company_title, "field 'mCompanyTitle'");
    target.mCompanyTitle = finder.<TextView>castView(view, R.id.register_company_title, "field 'mCompanyTitle'");
    view = finder.findRequiredView(source, R.id.register_company_field, "field 'mCompanyField'");
    target.mCompanyField = finder.<EditText>castView(view, R.id.register_company_field, "field 'mCompanyField'");
    view = finder.findRequiredView(source, R.id.register_job_title, "field 'mJobTitle'");
    target.mJobTitle = finder.<TextView>castView(view, R.id.register_job_title, "field 'mJobTitle'");
    view = finder.findRequiredView(source, R.id.register_job_field, "field 'mJobField'");
    target.mJobField = finder.<EditText>castView(view, R.id.register_job_field, "field 'mJobField'");
    view = finder.findRequiredView(source, R.id.register_phone_title, "field 'mPhoneTitle'");
    target.mPhoneTitle = finder.<TextView>castView(view, R.id.register_phone_title, "field 'mPhoneTitle'");
    view = finder.findRequiredView(source, R.id.register_phone_field, "field 'mPhoneField'");
    target.mPhoneField = finder.<EditText>castView(view, R.id.register_phone_field, "field 'mPhoneField'");
    view = finder.findRequiredView(source, R.id.register_email_title, "field 'mEmailTitle'");
    target.mEmailTitle = finder.<TextView>castView(view, R.id.register_email_title, "field 'mEmailTitle'");
    view = finder.findRequiredView(source, R.id.register_email_field, "field 'mEmailField'");
    target.mEmailField = finder.<EditText>castView(view, R.id.register_email_field, "field 'mEmailField'");
    // The password CardView is bound from the generic card_view id; configFields hides it with
    // GONE when an existing account is being edited.
    view = finder.findRequiredView(source, R.id.card_view, "field 'mCardViewPassword'");
    target.mCardViewPassword = finder.<CardView>castView(view, R.id.card_view, "field 'mCardViewPassword'");
    view = finder.findRequiredView(source, R.id.register_password_title, "field 'mPasswordTitle'");
    target.mPasswordTitle = finder.<TextView>castView(view, R.id.register_password_title, "field 'mPasswordTitle'");
    view = finder.findRequiredView(source, R.id.register_password_field, "field 'mPasswordField'");
    target.mPasswordField = finder.<EditText>castView(view, R.id.register_password_field, "field 'mPasswordField'");
    view = finder.findRequiredView(source, R.id.register_password2_title, "field 'mPassword2Title'");
    target.mPassword2Title = finder.<TextView>castView(view, R.id.register_password2_title, "field 'mPassword2Title'");
    view = finder.findRequiredView(source, R.id.register_password2_field, "field 'mPassword2Field'");
    target.mPassword2Field = finder.<EditText>castView(view, R.id.register_password2_field, "field 'mPassword2Field'");
    // The register button follows the LinkedIn pattern: one lookup, a typed field and a debounced
    // listener that calls registerUserOnClickListener.
    view = finder.findRequiredView(source, R.id.register_button, "field 'mRegisterButton' and method 'registerUserOnClickListener'");
    target.mRegisterButton = finder.<BorderlessButton>castView(view, R.id.register_button, "field 'mRegisterButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.registerUserOnClickListener();
      }
    });
  }

  /**
   * Only the field references are cleared; the listeners set in bind stay attached to their views,
   * and the views themselves are left untouched.
   */
  @Override public void unbind(T target) {
    target.mLinkedInLayout = null;
    target.mLinkedInButton = null;
    target.mNameTitle = null;
    target.mNameField = null;
    target.mInfoTitle = null;
    target.mInfoField = null;
    target.mCompanyTitle = null;
    target.mCompanyField = null;
    target.mJobTitle = null;
    target.mJobField = null;
    target.mPhoneTitle = null;
    target.mPhoneField = null;
    target.mEmailTitle = null;
    target.mEmailField = null;
    target.mCardViewPassword = null;
    target.mPasswordTitle = null;
    target.mPasswordField = null;
    target.mPassword2Title = null;
    target.mPassword2Field = null;
    target.mRegisterButton = null;
  }
}
