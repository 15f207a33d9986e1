/*
 * Builds and shows a modal prompt telling the user that a login is needed. The positive button
 * replaces the activity's content with a login screen chosen by the login_exhibitor_enable flag;
 * the negative button cancels the dialog. Once the dialog is showing, both button texts get an
 * application-wide color.
 */
package net.lanranor.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.login.FormAuthFragment;
import net.lanranor.appgrade.login.LoginOptionFragment;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.views.ColoredTextView;

public class DialogUtils {

    public static void showLoginDialog(final BaseActivity baseActivity) {
        final LayoutInflater inflater = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the dialog hosts this title view, not an existing
        // view tree.
        View customTitleView = inflater.inflate(R.layout.required_login_custom_title, null);

        ColoredTextView loginTitle = (ColoredTextView) customTitleView.findViewById(R.id.login_title);
        loginTitle.setText(ResourceManager.getString(R.string.login_title));

        // Build an alert dialog asking the user to log in
        AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
        builder.setCustomTitle(customTitleView);
        builder.setTitle(ResourceManager.getString(R.string.login_required_title));
        builder.setMessage(ResourceManager.getString(R.string.login_required_description));
        // Back presses and outside taps don't close the dialog, so only the two buttons end it.
        builder.setCancelable(false);
        builder.setPositiveButton(ResourceManager.getString(R.string.login_open_button), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                // With the flag on, the user gets the login option screen; otherwise they go
                // straight to the form login screen.
                if (ResourceManager.getFlag("login_exhibitor_enable")) {
                    baseActivity.switchContent(new LoginOptionFragment());
                } else {
                    baseActivity.switchContent(new FormAuthFragment());
                }
            }
        });
        builder.setNegativeButton(ResourceManager.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // Show alert dialog
        AlertDialog alert = builder.create();
        alert.show();

        // getButton is called after show() because the dialog's buttons exist only then; before
        // that it would return null.
        Button negativeButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setTextColor(AppgradeApplication.listSectionColor);
        Button positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTextColor(AppgradeApplication.listSectionColor);
    }
}
