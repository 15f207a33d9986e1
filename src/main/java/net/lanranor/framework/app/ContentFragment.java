package net.lanranor.framework.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import net.lanranor.framework.app.analytics.Analytics;

/**
 * A screen of the app, shown in the content frame of a BaseActivity. A screen that names its page
 * is tracked each time it resumes. Screens add their items to the action bar's menu.
 */
public abstract class ContentFragment extends Fragment {

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    public void trackPage(String screenName) {
        Analytics.trackPage(screenName);
    }

    /**
     * Reloads what the screen shows.
     */
    protected void update() {
    }

    protected String getPageName() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the screen's items are never added to the action bar's menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        String pageName = getPageName();
        // A null or empty page name means the screen is not tracked.
        if (!TextUtils.isEmpty(pageName)) trackPage(pageName);
    }
}
