/*
 * Second exhibitor step: it collects a password for the credential ID that
 * LoginExhibitorCredentialFragment passed in its arguments. onCreate reads that ID. onCreateView
 * binds the layout and keeps the login button disabled until the password field holds text. On
 * click, connect builds a User from the ID and password and calls the inherited doRequest, or
 * shows a warning if either value is empty.
 */
package net.lanranor.appgrade.login;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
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
import net.lanranor.model.User;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessButton;

public class LoginExhibitorPasswordFragment extends FormCallbackFragment {

    @Bind(net.lanranor.smwsp.R.id.overlaid) LinearLayout mOverlaid;
    @Bind(R.id.login_exhibitor_button) BorderlessButton mLoginButton;
    @Bind(R.id.login_message_title) TextView mLoginTitle;
    @Bind(R.id.login_exhibitor_password_hint) TextView mPasswordHint;
    @Bind(R.id.login_message_description) TextView mLoginDescription;
    @Bind(R.id.login_exhibitor_password) EditText mPassword;
    private String mCredentialId;

    public LoginExhibitorPasswordFragment() {}

    @OnClick(R.id.login_exhibitor_button)
    protected void configLoginButtonListener() {
        KeyboardResources.hideKeyboard(getActivity());
        connect();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getBaseActivity().configureActionBar("");
        // The arguments Bundle must have been set, as the credential step does. Without it,
        // getArguments() returns null and this line throws.
        mCredentialId = getArguments().getString(LoginExhibitorCredentialFragment.PARAM_CREDENTIAL_ID);
        // mEventSlug and mUser are not declared here; they are inherited fields that this class
        // fills in.
        mEventSlug = AppgradeApplication.getCurrentEventSlug();
    }

    @Override
    public View onCreateView(LayoutInflater li, ViewGroup vg,
                             Bundle savedInstanceState) {
        KeyboardResources.showKeyboard(getActivity());
        View view = li.inflate(R.layout.fragment_login_exhibitor_password,
                vg, false);
        ButterKnife.bind(this, view);
        mOverlaid.setBackgroundColor(AppgradeApplication.mainColor);
        mLoginTitle.setText(ResourceManager.getString(
                R.string.login_exhibitor_password_title));
        mLoginDescription.setText(ResourceManager.getString(
                R.string.login_exhibitor_password_description));
        mLoginButton.setText(ResourceManager.getString(
                R.string.login_form_continue_button));
        // Starts disabled because the watcher added below only reacts to later edits.
        mLoginButton.setEnabled(false);
        mPasswordHint.setText(ResourceManager.getString(
                R.string.login_exhibitor_password));
        mPassword.setHint(ResourceManager.getString(
                R.string.login_exhibitor_password_hint));
        mPassword.requestFocus();
        onPasswordInputChange();
        return view;
    }

    private void connect() {
        // A new User is built on every click, so it always carries the current password text.
        mUser = new User();
        mUser.setName(mCredentialId);
        mUser.setPassword(mPassword.getText().toString());
        // The request is sent only when both name and password are non-empty, as checked with
        // TextUtils.isEmpty. Otherwise the user sees the form-empty message.
        if (isDataFilled()) {
            doRequest();
        } else {
            showWarningDialog();
        }
    }

    private boolean isDataFilled() {
        return !TextUtils.isEmpty(mUser.getName()) &&
                !TextUtils.isEmpty(mUser.getPassword());
    }

    private void showWarningDialog() {
        // The neutral button has no listener, so tapping it only closes the dialog.
        new AlertDialog.Builder(getActivity()).setMessage(
                ResourceManager.getString(R.string.login_error_form_empty))
                .setNeutralButton(android.R.string.yes, null).show();
    }

    private void onPasswordInputChange() {
        mPassword.addTextChangedListener(new TextWatcher() {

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
        // A single typed character is enough to enable the button.
        boolean enable = (mPassword.getText().toString().length() >= 1);
        mLoginButton.setEnabled(enable);
    }

}
