/*
 * Binds the register-about layout's views to the fragment's fields and wires the register button's
 * click to the fragment. bind looks up each view by id and casts it to the field's type. unbind
 * clears the same nine fields so the fragment stops holding the views.
 */
package net.lanranor.appgrade.login;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;
import net.lanranor.views.BorderlessButton;

public class FormRegisterAboutFragment$$ViewBinder<T extends FormRegisterAboutFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.register_phone_title, "field 'mRegisterPhoneTitle'");
    target.mRegisterPhoneTitle = finder.castView(view, R.id.register_phone_title, "field 'mRegisterPhoneTitle'");
    view = finder.findRequiredView(source, R.id.register_phone, "field 'mRegisterPhone'");
    target.mRegisterPhone = finder.castView(view, R.id.register_phone, "field 'mRegisterPhone'");
    view = finder.findRequiredView(source, R.id.register_info_title, "field 'mRegisterInfoTitle'");
    target.mRegisterInfoTitle = finder.castView(view, R.id.register_info_title, "field 'mRegisterInfoTitle'");
    view = finder.findRequiredView(source, R.id.register_info, "field 'mRegisterInfo'");
    target.mRegisterInfo = finder.castView(view, R.id.register_info, "field 'mRegisterInfo'");
    view = finder.findRequiredView(source, R.id.register_job_title_title, "field 'mRegisterJobTitleTitle'");
    target.mRegisterJobTitleTitle = finder.castView(view, R.id.register_job_title_title, "field 'mRegisterJobTitleTitle'");
    view = finder.findRequiredView(source, R.id.register_job_title, "field 'mRegisterJobTitle'");
    target.mRegisterJobTitle = finder.castView(view, R.id.register_job_title, "field 'mRegisterJobTitle'");
    view = finder.findRequiredView(source, R.id.register_company_title, "field 'mRegisterCompanyTitle'");
    target.mRegisterCompanyTitle = finder.castView(view, R.id.register_company_title, "field 'mRegisterCompanyTitle'");
    view = finder.findRequiredView(source, R.id.register_company, "field 'mRegisterCompany'");
    target.mRegisterCompany = finder.castView(view, R.id.register_company, "field 'mRegisterCompany'");
    // The button's description names both the field and the click method because this one lookup
    // feeds both the field assignment and the listener below.
    view = finder.findRequiredView(source, R.id.register_button, "field 'mRegisterButton' and method 'registerUserOnClickListener'");
    target.mRegisterButton = finder.castView(view, R.id.register_button, "field 'mRegisterButton'");
    // The listener is set on the looked-up view, which is the same object stored in
    // mRegisterButton. DebouncingOnClickListener passes clicks to doClick and drops rapid repeat
    // clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registerUserOnClickListener();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mRegisterPhoneTitle = null;
    target.mRegisterPhone = null;
    target.mRegisterInfoTitle = null;
    target.mRegisterInfo = null;
    target.mRegisterJobTitleTitle = null;
    target.mRegisterJobTitle = null;
    target.mRegisterCompanyTitle = null;
    target.mRegisterCompany = null;
    target.mRegisterButton = null;
  }
}
