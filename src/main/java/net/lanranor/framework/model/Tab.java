package net.lanranor.framework.model;

import android.support.v4.app.Fragment;

/**
 * A tab of a tabbed screen: its title, its page and the name it is tracked under (null: not tracked).
 */
public class Tab {
    private final String title;
    private final Fragment fragment;
    private final String trackName;

    /**
     * trackName may be null for an untracked tab; title and fragment are not checked here.
     */
    public Tab(String title, Fragment fragment, String trackName) {
        this.title = title;
        this.fragment = fragment;
        this.trackName = trackName;
    }

    public String getTitle() {
        return title;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public String getTrackName() {
        return trackName;
    }
}
