/*
 * Builds the login screen: it picks the event this screen belongs to, then inflates a layout with
 * an optional banner image and a tabbed pager holding a login page and, when allowed, a
 * registration page. onCreate must run before onCreateView, because configureTabs reads mEventSlug
 * for its strings and flags. The banner loads asynchronously with a placeholder and is resized to
 * a fixed proportion of the screen width, and an empty image string hides it. Subclasses can
 * supply different pages by overriding the two factory methods.
 */
package net.lanranor.appgrade.login;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.framework.model.Tab;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.TabPagerAdapter;

public class FormAuthFragment extends ContentFragment {

    @Bind(R.id.header)
    protected ImageView mHeader;
    @Bind(R.id.tabs)
    protected TabLayout mTabLayout;
    @Bind(R.id.pages)
    protected ViewPager mViewPager;

    private static final int BANNER_IMAGE_SIZE_WIDTH = 440, BANNER_IMAGE_SIZE_HEIGHT = 960;

    protected static final String EVENT_SLUG = "event_slug";

    protected String mEventSlug;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A slug passed in the arguments wins; otherwise the app's current event slug is used, so
        // a fragment created without arguments follows the active event.
        if (getArguments() != null && getArguments().containsKey(EVENT_SLUG)){
            mEventSlug = getArguments().getString(EVENT_SLUG);
        }else{
            mEventSlug = AppgradeApplication.getCurrentEventSlug();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getBaseActivity().configureActionBar("");

        View view = inflater.inflate(R.layout.fragment_form_auth, container, false);
        // Binding has to happen before configureHeader and configureTabs, because both use
        // mHeader, mTabLayout and mViewPager.
        ButterKnife.bind(this, view);

        configureHeader();

        configureTabs();

        return view;
    }

    private void configureHeader() {
        // Unlike the tab strings, this lookup passes no event slug.
        String imageResource = ResourceManager.getString(R.string.event_login_image);

        if(!TextUtils.isEmpty(imageResource)){
            // The placeholder shows while loading, on failure and for an empty URI, and loaded
            // images are cached in memory and on disk.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.drawable.menu_cover_placeholder)
                    .showImageOnLoading(R.drawable.menu_cover_placeholder)
                    .showImageForEmptyUri(R.drawable.menu_cover_placeholder)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            ImageLoader.getInstance().displayImage(imageResource, mHeader, options);
            // Only a visible banner is resized; the hidden branch leaves the layout params alone.
            setBannerImageSizeProportion();
        }else{
            mHeader.setVisibility(View.GONE);
        }
    }

    protected void configureTabs() {

        ArrayList<Tab> tabs = new ArrayList<>();

        // The register tab is added only when no registration site string is set for the event and
        // the login_register_disable flag is off. It is added before login, so when present it is
        // tab 0.
        if (TextUtils.isEmpty(ResourceManager.getString(R.string.login_registration_site, mEventSlug))) {
            if (!ResourceManager.getFlag("login_register_disable", mEventSlug)) {
                tabs.add(new Tab(ResourceManager.getString(R.string.register_title, mEventSlug), retrieveRegisterFragment(), ""));
            }
        }

        tabs.add(new Tab(ResourceManager.getString(R.string.login_title, mEventSlug), retrieveLoginFragment(), ""));

        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        tabPagerAdapter.setTabs(tabs);
        mViewPager.setAdapter(tabPagerAdapter);

        mTabLayout.setBackgroundColor(AppgradeApplication.mainColor);
        mTabLayout.setupWithViewPager(mViewPager);

        // With only the login tab there is nothing to switch between, so the strip is hidden while
        // the pager still shows the login page.
        if(tabs.size() <= 1){
            mTabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Override point for subclasses that need a different login page.
     */
    protected FormLoginFragment retrieveLoginFragment() {
        return new FormLoginFragment();
    }

    /**
     * Override point for subclasses that need a different registration page.
     */
    protected FormRegisterUserFragment retrieveRegisterFragment() {
        return new FormRegisterUserFragment();
    }

    private void setBannerImageSizeProportion() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Height is the screen width times 440/960; for example, a 1080-px-wide screen gives 1080
        // × 440 / 960 = 495 px, and the int cast truncates any fraction.
        float newHeight = size.x * ((float) BANNER_IMAGE_SIZE_WIDTH / (float) BANNER_IMAGE_SIZE_HEIGHT);
        mHeader.getLayoutParams().height = (int) newHeight;
        // Changing the params field alone is not applied until requestLayout schedules a new
        // layout pass.
        mHeader.requestLayout();
    }

}
