/*
 * Feeds a view pager one page per tab, taking each page's fragment and title from the tab at that
 * position; setTabs replaces the whole list and tells the pager to refresh its pages.
 */
package net.lanranor.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import net.lanranor.framework.model.Tab;

/**
 * The pages of a tabbed screen, one per tab, titled as the tabs.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    /**
     * Starts empty, so the pager sees zero pages until setTabs is called.
     */
    private ArrayList<Tab> mTabs = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void setTabs(ArrayList<Tab> tabs) {
        // The caller's list is kept as is, so later edits to it reach the pager only after another
        // notifyDataSetChanged.
        mTabs = tabs;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return mTabs.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabs.get(position).getTitle();
    }
}
