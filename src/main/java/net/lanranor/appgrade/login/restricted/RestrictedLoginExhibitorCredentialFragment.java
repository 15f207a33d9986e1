/*
 * Exhibitor credential screen of the restricted login. A tap on continue hides the keyboard and
 * normalises the typed credential. If the result has exactly six characters, it opens
 * RestrictedLoginExhibitorPasswordFragment with the credential under "param_credential_id". Any
 * other length shows a dialog that can send the user to the visitor login form instead.
 */
package net.lanranor.appgrade.login.restricted;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import net.lanranor.R;
import net.lanranor.appgrade.login.FormLoginFragment;
import net.lanranor.appgrade.login.LoginExhibitorCredentialFragment;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;

public class RestrictedLoginExhibitorCredentialFragment extends LoginExhibitorCredentialFragment {

    @Bind(R.id.login_exhibitor_credential) EditText mExhibitorCredential;

    @OnClick(R.id.login_exhibitor_continue_button)
    @Override
    protected void configLoginButtonListener() {
        // hide the keyboard
        KeyboardResources.hideKeyboard(getActivity());

        String formattedCredential = formatExhibitorCredential(mExhibitorCredential.getText().toString());

        // Only exactly six characters pass. Shorter or longer input, including empty input, shows
        // the dialog.
        if (formattedCredential.length() == 6) {
            // set argument for next fragment
            Bundle args = new Bundle();
            args.putString("param_credential_id", formattedCredential);

            RestrictedLoginExhibitorPasswordFragment loginExhibitorPassword = new RestrictedLoginExhibitorPasswordFragment();
            loginExhibitorPassword.setArguments(args);
            getBaseActivity().switchContent(loginExhibitorPassword);
        } else {
            showVisitorCredentialDialog();
        }
    }

    /**
     * With the "trim_credential_enable" flag off, the input is returned unchanged. With it on,
     * "01234567" loses its leading zero to give "1234567", then its last character to give
     * "123456", which passes the six-character check. "00123456" ends as "12345" and is rejected.
     */
    private String formatExhibitorCredential(String credential) {
        if (ResourceManager.getFlag("trim_credential_enable")) {
            // Input made only of zeros is left as typed, so the substring call never runs on an
            // empty string.
            if (credential.startsWith("0") && !credential.replace("0", "").isEmpty()) {
                credential = credential.replaceFirst("^0*", "");
                credential = credential.substring(0, credential.length() - 1);
            }
        }
        return credential;
    }

    private void showVisitorCredentialDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(ResourceManager.getString(R.string.login_error_credential_visitor_title))
                .setMessage(ResourceManager.getString(R.string.login_error_credential_visitor_description))
                .setPositiveButton(ResourceManager.getString(R.string.login_error_visitor_redirect_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // The current screen is popped off the back stack before the visitor login
                        // form is shown.
                        getFragmentManager().popBackStack();
                        getBaseActivity().switchContent(new FormLoginFragment());
                    }
                })
                .setNegativeButton(ResourceManager.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        builder.show();
    }
}
