/*
 * Opens a sub-event chosen in the main screen. When unified login is enabled and the user is
 * logged in to the app's event, it re-authenticates against the sub-event with the stored login
 * and pass hash, then handles the result broadcast. Otherwise it switches directly if the
 * sub-event is unrestricted or already logged in. For a restricted sub-event it instead requests
 * that sub-event's config, and the registered ConfigBroadcastReceiver handles the
 * "config_broadcast" result.
 */
package net.lanranor.contentmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.subevent.ConfigBroadcastReceiver;
import net.lanranor.contentmanager.callback.post.UserAttendeePasshashCallback;
import net.lanranor.contentmanager.callback.post.jsonbody.UserPasshash;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.model.Subevent;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;

public class SubeventManager {

    private Subevent mSubevent;
    private BaseActivity mBaseActivity;
    private ConfigBroadcastReceiver mConfigReceiver;

    /**
     * The activity is cast to MainActivity here and in accessEvent, so passing any other
     * BaseActivity throws ClassCastException.
     */
    public static SubeventManager init(Subevent subevent, BaseActivity baseActivity) {
        SubeventManager subeventManager = new SubeventManager();
        subeventManager.mSubevent = subevent;
        subeventManager.mBaseActivity = baseActivity;
        subeventManager.mConfigReceiver = new ConfigBroadcastReceiver((MainActivity)baseActivity);
        return subeventManager;
    }

    public void access() {
        if (isLoggedInAndIsUnifiedLogin()) {
            accessUnifiedEvent();
        } else {
            accessEvent();
        }
    }

    /**
     * Both the flag and the login state are read for the app's main event slug, not the
     * sub-event's.
     */
    private boolean isLoggedInAndIsUnifiedLogin() {
        String eventSlug = AppgradeApplication.getAppEventSlug();
        return ResourceManager.getFlag("event_unified_login_enable", eventSlug) && User.isLoggedIn(eventSlug);
    }

    /**
     * The receiver is registered before the request starts, so the result broadcast cannot arrive
     * unheard. The client's base path and params.eventSlug are both built from the sub-event slug,
     * so the pass hash is checked against that sub-event.
     */
    private void accessUnifiedEvent() {
        LocalBroadcastManager.getInstance(mBaseActivity).registerReceiver(mLoginReceiver, new IntentFilter("form_login_unified_broadcast"));

        mBaseActivity.showProgressDialog(ResourceManager.getString(R.string.subevent_loading));

        UserPasshash data = new UserPasshash();
        String eventSlug = AppgradeApplication.getAppEventSlug();

        data.name = User.getLogin(eventSlug);
        data.pass_hash = User.getPassHash(eventSlug);

        RalfRequest request = RestManager.createRalfClient("https://api.example/api/v1_1/event/" + mSubevent.getSlug(), 120);
        RequestParams params = new RequestParams(request, false);
        params.eventSlug = mSubevent.getSlug();

        params.request.userAttendeePasshash(data, true, params.source, new UserAttendeePasshashCallback(params, data));
    }

    /**
     * Switches immediately when the sub-event is unrestricted, already logged in, or covered by
     * unified login; only otherwise is the config loaded.
     */
    private void accessEvent() {
        if (mSubevent.getRestricted() == 0 || User.isLoggedIn(mSubevent.getSlug()) || isLoggedInAndIsUnifiedLogin()) {
            ((MainActivity) mBaseActivity).prepareToChangeEvent(mSubevent.getSlug());
        } else {
            loadDataAndOpenFragment();
        }
    }

    /**
     * The receiver is registered and given the slug before the config update starts, so the
     * "config_broadcast" result reaches it with the right event.
     */
    private void loadDataAndOpenFragment() {
        LocalBroadcastManager.getInstance(mBaseActivity).registerReceiver(mConfigReceiver, new IntentFilter("config_broadcast"));

        mConfigReceiver.setEventSlug(mSubevent.getSlug());

        ContentManager contentManager = new ContentManager(mSubevent.getSlug());
        contentManager.updateEntity("config");

        mBaseActivity.showProgressDialog(ResourceManager.getString(R.string.subevent_loading));
    }

    /**
     * Unregisters itself first, so each login attempt is handled once. A missing "error" extra
     * reads as 0 and counts as success. Any error closes the progress dialog. Error 8 on an
     * unrestricted sub-event still proceeds, restricted ones show an unauthorized dialog, and
     * other codes show a connection error.
     */
    private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(mBaseActivity).unregisterReceiver(mLoginReceiver);

            int error = intent.getIntExtra("error", 0);
            if (error > 0) {
                mBaseActivity.dismissProgressDialog();

                // 8: login rejected as unauthorized
                if (error == 8) {
                    if (mSubevent.getRestricted() == 0) {
                        accessEvent();
                    } else {
                        new AlertDialog.Builder(mBaseActivity)
                                .setTitle(ResourceManager.getString(R.string.subevent_unauthorized_error_title))
                                .setMessage(ResourceManager.getString(R.string.subevent_unauthorized_error))
                                .setNeutralButton(android.R.string.yes, null)
                                .show();
                    }
                } else {
                    new AlertDialog.Builder(mBaseActivity)
                            .setTitle(ResourceManager.getString(R.string.subevent_no_connection_error_title))
                            .setMessage(ResourceManager.getString(R.string.subevent_no_connection_error))
                            .setNeutralButton(android.R.string.yes, null)
                            .show();
                }
            } else {
                // Unified login still holds here, so accessEvent takes its direct-switch branch.
                accessEvent();
            }
        }
    };
}
