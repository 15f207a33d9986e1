/*
 * Shows the sign-in screen of a restricted event and hands over to MainActivity once a sign-in
 * broadcast arrives. onCreate puts either the option screen or the login form in the content
 * frame, then listens for the local "login_broadcast". The receiver finishes this screen and
 * starts MainActivity. The receiver is registered in onCreate and unregistered in onDestroy, so it
 * lives exactly as long as the activity.
 */
package net.lanranor.appgrade.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.R;
import net.lanranor.appgrade.login.restricted.RestrictedFormAuthFragment;
import net.lanranor.appgrade.login.restricted.RestrictedLoginOptionFragment;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.util.ResourceManager;

/**
 * The entrance of a restricted event: its sign-in (visitor or exhibitor) and registration, which
 * go on to MainActivity.
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The flag "login_exhibitor_enable" picks the option screen over the plain form. After a
        // restore, the fragment the fragment manager brought back is kept instead of being
        // replaced.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, ResourceManager.getFlag("login_exhibitor_enable")
                            ? new RestrictedLoginOptionFragment() : new RestrictedFormAuthFragment())
                    .commit();
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(mLoginReceiver, new IntentFilter("login_broadcast"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLoginReceiver);
        super.onDestroy();
    }

    /**
     * A sign-in that ends on the plain login form goes on to the event.
     */
    private final BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishing removes this screen from the task, so Back from MainActivity does not
            // return to the sign-in.
            finish();
            startActivity(new Intent().setClass(LoginActivity.this, MainActivity.class));
        }
    };
}
