/*
 * Shows a tab strip over a view pager built from a list of Tab models, or leaves an empty-state
 * hook when that list is empty. setTabs has to run before onCreateView, which reads the list size.
 * Changing the page logs a tracked page view for tabs that have a track name and rebuilds the
 * options menu. Subclasses customize the screen through inflateView, showEmptyView,
 * clickFloatingButton and configActionButton, which do nothing here. The action bar is set up only
 * when the fragment is not nested in a ViewPagerFragment.
 */
package net.lanranor.framework.app;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.framework.model.Tab;
import net.lanranor.util.CustomViewPager;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.TabPagerAdapter;
import net.lanranor.util.ViewPagerFragment;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.FloatingActionButton;

public class TabFragment extends ContentFragment {

    @Bind(R.id.tabs)
    protected TabLayout mTabLayout;
    @Bind(R.id.viewPager)
    protected CustomViewPager mViewPager;
    @Bind(R.id.empty_layout)
    protected LinearLayout mEmptyLayout;
    @Bind(R.id.empty_title)
    protected ColoredTextView mEmptyTitle;
    @Bind(R.id.empty_description)
    protected TextView mEmptyDescription;
    @Bind(R.id.empty_image)
    protected ColoredImageView mEmptyImage;
    @Bind(R.id.tab_floating_button)
    protected FloatingActionButton mFloatingButton;

    /**
     * Must be non-null before the view is created; onCreateView calls size() on it.
     */
    private ArrayList<Tab> mTabs;

    protected String mEntityName = "";
    protected String mEntityType = "";
    protected String mScreenName = "";
    /**
     * Passed to CustomViewPager.setPagingEnabled when the tabs are configured.
     */
    protected boolean mPagingEnabled = true;

    @OnClick(R.id.tab_floating_button)
    public void openFloatingButton() {
        clickFloatingButton();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateView(inflater, container);
        // Binding has to follow inflation and come before configureTabs, which uses the bound
        // fields.
        ButterKnife.bind(this, view);

        if (mTabs.size() != 0) {
            configureTabs();
        } else {
            showEmptyView();
        }
        configActionBar();

        // Capitalizes the first letter, so "session" becomes "Session". mEntityType must be
        // non-empty here, since charAt(0) on "" throws.
        mScreenName = Character.toUpperCase(mEntityType.charAt(0)) + mEntityType.substring(1);
        return view;
    }

    /**
     * Any replacement layout must still contain every id bound in TabFragment$$ViewBinder, because
     * each lookup there is required.
     */
    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_tab_pager, container, false);
    }

    protected void configActionBar() {
        // When nested inside a ViewPagerFragment, the outer fragment owns the options menu and the
        // action bar title.
        if (!(getParentFragment() instanceof ViewPagerFragment)) {
            setHasOptionsMenu(true);
            getBaseActivity().setBannerBehavior(0);
            getBaseActivity().configureActionBar(ResourceManager.getTitle(mEntityType));
        }
    }

    protected void configActionButton() {
        // empty on purpose
    }

    private void configureTabs() {
        mEmptyLayout.setVisibility(View.GONE);
        mViewPager.setPagingEnabled(mPagingEnabled);

        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        tabPagerAdapter.setTabs(getTabs());
        mViewPager.setAdapter(tabPagerAdapter);
        mTabLayout.setBackgroundColor(AppgradeApplication.mainColor);
        mTabLayout.setupWithViewPager(mViewPager);
        // Runs the same setup again on a later pass of the UI thread, after the current view work
        // has finished.
        mTabLayout.post(new Runnable() {
            @Override
            public void run() {
                mTabLayout.setupWithViewPager(mViewPager);
            }
        });

        // With one tab the strip is hidden; three or more tabs switch it to scrolling mode, while
        // exactly two stay fixed.
        if (mTabs.size() <= 1) {
            mTabLayout.setVisibility(View.GONE);
        }

        if (mTabs.size() > 2) {
            mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                trackTab(position);
                // Rebuilds the options menu on each page change, so menu items can depend on the
                // selected tab.
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // onPageSelected does not fire for the page shown at start, so the first tab is tracked
        // explicitly.
        trackTab(0);
    }

    protected void showEmptyView() {
        // empty on purpose
    }

    private void trackTab(int position) {
        // The position indexes the tab list directly; tabs without a track name produce no page
        // view.
        if (getTabs().get(position).getTrackName() != null) {
            trackPage(getTabs().get(position).getTrackName());
        }
    }

    public ArrayList<Tab> getTabs() {
        return mTabs;
    }

    public void setTabs(ArrayList<Tab> mTabs) {
        this.mTabs = mTabs;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard so it does not stay open after the screen loses focus.
        KeyboardResources.hideKeyboard(getBaseActivity());
    }

    protected void clickFloatingButton() {
        // empty on purpose
    }
}
