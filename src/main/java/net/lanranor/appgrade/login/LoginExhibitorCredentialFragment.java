/*
 * Asks an exhibitor for a credential ID and hands it on to the password step. onCreateView
 * inflates and binds the layout, fills its texts from ResourceManager and adds a watcher that
 * enables the continue button once the input has at least six characters. On click, the input may
 * first be trimmed by formatExhibitorCredential, depending on a flag. If exactly six characters
 * remain, they go to a new LoginExhibitorPasswordFragment in its arguments Bundle. Otherwise a
 * dialog offers to move to FormLoginFragment instead.
 */
package net.lanranor.appgrade.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessButton;

public class LoginExhibitorCredentialFragment extends FormCallbackFragment {

    protected static final String EVENT_SLUG = "event_slug";
    /**
     * Bundle key under which the credential reaches LoginExhibitorPasswordFragment, whose onCreate
     * reads it back.
     */
    protected static final String PARAM_CREDENTIAL_ID = "param_credential_id";

    @Bind(net.lanranor.smwsp.R.id.overlaid) LinearLayout mOverlaid;
    @Bind(R.id.login_exhibitor_continue_button) BorderlessButton mLoginExhibitorContinueButton;
    @Bind(R.id.login_exhibitor_message_title) TextView mLoginExhibitorTitle;
    @Bind(R.id.login_exhibitor_message_description) TextView mLoginExhibitorDescription;
    @Bind(R.id.login_exhibitor_credential_hint) TextView mLoginExhibitorCredentialHint;
    @Bind(R.id.login_exhibitor_credential_tip) TextView mLoginExhibitorCredentialTip;
    @Bind(R.id.login_exhibitor_credential) EditText mExhibitorCredential;

    public LoginExhibitorCredentialFragment() {}

    /**
     * Runs on continue-button clicks through the binder's debounced listener. The check uses the
     * formatted value, not the raw text.
     */
    @OnClick(R.id.login_exhibitor_continue_button)
    protected void configLoginButtonListener() {
        KeyboardResources.hideKeyboard(getActivity());
        String credential = formatExhibitorCredential(mExhibitorCredential.getText().toString());
        // With trimming on, "001234567" becomes "123456" and passes. "0123456" becomes "12345" and
        // opens the dialog instead. Any other length, such as a seven-character input with no
        // leading zero, also opens the dialog.
        if (credential.length() == 6) {
            Bundle arguments = new Bundle();
            arguments.putString(PARAM_CREDENTIAL_ID, credential);
            LoginExhibitorPasswordFragment loginExhibitorPasswordFragment =
                    new LoginExhibitorPasswordFragment();
            loginExhibitorPasswordFragment.setArguments(arguments);
            getBaseActivity().switchContent(loginExhibitorPasswordFragment);
        } else {
            showVisitorCredentialDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater li, ViewGroup vg,
                             Bundle savedInstanceState) {
        setActionBarTitle();
        KeyboardResources.showKeyboard(getActivity());
        View view = li.inflate(R.layout.fragment_login_exhibitor_credential,
                vg, false);
        // Binding must come before the field accesses below; otherwise every bound field is still
        // null.
        ButterKnife.bind(this, view);
        mOverlaid.setBackgroundColor(AppgradeApplication.mainColor);
        mLoginExhibitorTitle.setText(ResourceManager.getString(
                R.string.login_exhibitor_credential_title));
        mLoginExhibitorDescription.setText(ResourceManager.getString(
                R.string.login_exhibitor_credential_description));
        mLoginExhibitorCredentialHint.setText(ResourceManager.getString(
                R.string.login_form_credential_id));
        mLoginExhibitorContinueButton.setText(ResourceManager.getString(
                R.string.login_form_continue_button));
        mLoginExhibitorCredentialTip.setText(ResourceManager.getString(
                R.string.login_exhibitor_credential_tip));
        mExhibitorCredential.requestFocus();
        // A new watcher is attached to each newly inflated view. It runs only on later text
        // changes, so the button's starting state comes from the layout.
        onCredentialInputChange();
        return view;
    }

    // Strips leading zeros and the trailing character when trimming is enabled
    private String formatExhibitorCredential(String exhibitorCredential) {
        // With the flag off, the input is passed through untouched, and only its length decides
        // the outcome.
        if (!ResourceManager.getFlag("trim_credential_enable"))
            return exhibitorCredential;
        // The second test skips inputs made only of zeros. Any input that passes it keeps at least
        // one non-zero character after the leading zeros are stripped, so the substring below
        // never works on an empty string.
        if (exhibitorCredential.startsWith("0") &&
                !exhibitorCredential.replace("0","").isEmpty()) {
            exhibitorCredential = exhibitorCredential.replaceFirst(
                    "^0*", "");
            // Drops the last character after the leading zeros are gone: "001234567" becomes
            // "1234567" and then "123456".
            exhibitorCredential = exhibitorCredential.substring(0,
                    exhibitorCredential.length() - 1);
        }
        return exhibitorCredential;
    }

    private void onCredentialInputChange() {
        mExhibitorCredential.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                enableContinueButton();
            }
        });
    }

    private void enableContinueButton() {
        // The button is enabled at six or more raw characters, because trimming can still reduce a
        // longer input to the six that configLoginButtonListener requires.
        boolean enable = (mExhibitorCredential.getText().toString().length() >= 6);
        mLoginExhibitorContinueButton.setEnabled(enable);
    }



    protected void setActionBarTitle() {
        getBaseActivity().configureActionBar(
                ResourceManager.getString(R.string.login_title));
    }

    private void showVisitorCredentialDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(ResourceManager.getString(
                R.string.login_error_credential_visitor_title));
        dialogBuilder.setMessage(ResourceManager.getString(
                R.string.login_error_credential_visitor_description))
                .setPositiveButton(ResourceManager.getString(
                        R.string.login_error_visitor_redirect_button),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // Pops the top back-stack entry before the login form is shown, so
                                // the form replaces the current step rather than stacking on top
                                // of it. Cancel only dismisses the dialog and leaves the typed
                                // credential for editing.
                                getFragmentManager().popBackStack();
                                getBaseActivity().switchContent(new FormLoginFragment());
                            }
                        })
                        .setNegativeButton(ResourceManager.getString(
                                R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }

                        );
        dialogBuilder.show();
    }

}
