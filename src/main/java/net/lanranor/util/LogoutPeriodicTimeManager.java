/*
 * Logs the user out when the app returns to the main screen after spending at least a set number
 * of seconds in the background. Started and stopped activity counts decide visibility: when a stop
 * leaves them equal, the current time is written to SharedPreferences named by the event slug. On
 * each resume that time is compared with the event's "logout_periodic_time" setting. On
 * MainActivity, with a logged-in user and an elapsed period, it switches the event, logs out and
 * opens LoginActivity in a cleared task.
 */
package net.lanranor.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import net.lanranor.AppgradeApplication;
import net.lanranor.appgrade.main.LoginActivity;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.model.User;

public class LogoutPeriodicTimeManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Both counts only increase; the app counts as visible while started exceeds stopped. Going
     * from A to B starts B (2) before A stops (1), so the app stays visible.
     */
    private int stopped = 0, started = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        ++started;
    }

    @Override
    public void onActivityResumed(Activity activity) {

        String eventSlug = AppgradeApplication.getAppEventSlug();
        String eventSlugConfig = ResourceManager.getString("logout_periodic_time", eventSlug);

        SharedPreferences sharedPreferences = AppgradeApplication.getContext().getSharedPreferences(eventSlug, Context.MODE_PRIVATE);
        long timeLeaves = sharedPreferences.getLong("app_enters_background_timestamp", 0);

        // An empty setting gives 0, which turns the logout off. Example: "300" with the app
        // leaving at 1000000 ms and returning at 1300000 gives 300000 >= 300000, so it is time to
        // log out.
        int logoutPeriodicTime = TextUtils.isEmpty(eventSlugConfig) ? 0 : Integer.parseInt(eventSlugConfig);
        boolean isTimeToLogout = (timeLeaves != 0) && (System.currentTimeMillis() - timeLeaves) >= logoutPeriodicTime * 1000;

        // logout the user if this activity is visible, the user is logged, logoutPeriodicTime greater than 0 and isTimeToLogout.
        if (activity instanceof MainActivity && isApplicationVisible() && User.isLoggedIn(eventSlug) && logoutPeriodicTime > 0 && isTimeToLogout) {

            AppgradeApplication.setCurrentEventSlug(eventSlug);

            MainActivity mainActivity = (MainActivity) activity;
            mainActivity.changeEvent();

            openLoginActivity(activity);
        }

        // A return within the period clears the time, so a later resume of the main screen does
        // not read it; a time past the period stays until the main screen logs out.
        if (timeLeaves != 0 && !isTimeToLogout) {
            setBackgroundTimestamp(0);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    /**
     * The time is cleared on every stop and written again only when no activity is left started,
     * so moving between screens never leaves a stale time behind.
     */
    @Override
    public void onActivityStopped(Activity activity) {

        ++stopped;
        setBackgroundTimestamp(0);

        if (!isApplicationVisible()) {
            setBackgroundTimestamp(System.currentTimeMillis());
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Clears the stored time after logging out so the next resume does not trigger another logout.
     */
    private void openLoginActivity(Activity activity) {

        User.logout();

        changeToLoginActivity(activity);

        setBackgroundTimestamp(0);
    }

    private void setBackgroundTimestamp(long timestamp) {
        SharedPreferences sharedPreferences = AppgradeApplication.getContext().getSharedPreferences(AppgradeApplication.getAppEventSlug(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("app_enters_background_timestamp", timestamp);
        // commit writes synchronously, so the value is stored before the callback returns.
        editor.commit();
    }

    private void changeToLoginActivity(Activity activity) {
        Intent intent = new Intent().setClass(activity, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes the existing activities, so Back cannot return to
        // screens from the logged-out session.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        activity.startActivity(intent);
    }

    public boolean isApplicationVisible() {
        return started > stopped;
    }
}
