package net.lanranor.framework.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import net.lanranor.R;

/**
 * An activity with a content frame that shows the app's screens, an action bar, a bottom banner and
 * one progress dialog.
 */
public class BaseActivity extends AppCompatActivity {
    private ProgressDialog mProgressDialog;
    private Fragment mFragmentToShow;

    /**
     * Shows a screen over the current one; Back returns to it.
     */
    public void switchContent(Fragment fragment) {
        // Once the activity is finishing, the fragment is dropped and no transaction is started.
        if (isFinishing()) return;
        // commitAllowingStateLoss lets this run after the state is saved, but then the switch can
        // be lost if the activity is recreated.
        getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.content_frame, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    public void configureActionBar(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setTitle(title);
    }

    public void setBannerBehavior(int visibility) {
        View banner = findViewById(R.id.bottom_banner);
        if (banner != null) banner.setVisibility(visibility);
    }

    public Dialog showProgressDialog(String message) {
        return showProgressDialog(message, false);
    }

    public Dialog showProgressDialog(String message, boolean cancelable) {
        // Any earlier dialog is dismissed first, so only one is ever held and none is left showing
        // without a reference.
        dismissProgressDialog();
        mProgressDialog = ProgressDialog.show(this, null, message, true, cancelable);
        return mProgressDialog;
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
        // Cleared even when the dialog was not showing, so a second call does nothing.
        mProgressDialog = null;
    }

    /**
     * A screen to show once the activity resumes (a result arrives before a transaction may run).
     */
    public void setReturningWithResult(boolean returningWithResult, Fragment fragment) {
        // Passing false clears any screen still waiting to be shown.
        mFragmentToShow = returningWithResult ? fragment : null;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (mFragmentToShow != null) {
            Fragment fragment = mFragmentToShow;
            // Cleared before switching, so a later resume does not show the same screen again.
            mFragmentToShow = null;
            switchContent(fragment);
        }
    }
}
