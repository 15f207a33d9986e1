/*
 * Base list fragment that builds a banner header: a ViewPager of "skin" advertisements with a
 * circle indicator and optional timed rotation. configureBannerImages builds it and only arms
 * rotation. setTimerHandler starts the rotation; it runs from onResume and when a touch ends. The
 * timer stops in onPause and while the pager is touched. A single Runnable moves to the next page,
 * wraps to the first and reposts itself on mBannerImageHandler.
 */
package net.lanranor.appgrade.banner;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.framework.app.ListFragment;
import net.lanranor.model.Advertisement;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;

public class HeaderBannerListFragment extends ListFragment {


    protected boolean mIsFirstMenuItem;

    /**
     * Set only when rotation is configured. setTimerHandler does nothing while it is false.
     */
    protected boolean mIsBannerRotating = false;

    /**
     * Index of the page shown now. The runnable and page selections both update it, so rotation
     * continues from a page the user swiped to.
     */
    protected int mCurrentBannerImageIndex = 0;
    protected View mHeaderView;
    protected ViewPager mPagerBanner;

    private static final float BANNER_IMAGE_SIZE_WIDTH = 960f;
    private static final float BANNER_IMAGE_SIZE_HEIGHT = 510f;

    protected int mRotationInterval;

    protected ArrayList<Long> mAdvertisementIds;

    protected Handler mBannerImageHandler;
    /**
     * Moves one page per interval and reposts itself, so with 3 ads the index goes 0, 1, 2, 0. It
     * stops only when its callbacks are removed.
     */
    protected Runnable mRunnableBannerRotation = new Runnable() {
        @Override
        public void run() {
            mCurrentBannerImageIndex++;

            if (mCurrentBannerImageIndex == mAdvertisementIds.size()) {
                mCurrentBannerImageIndex = 0;
            }

            mPagerBanner.setCurrentItem(mCurrentBannerImageIndex, true);

            mBannerImageHandler.postDelayed(mRunnableBannerRotation, mRotationInterval);
        }
    };

    protected void configureBannerImages() {

        // Inflated once and reused on later calls.
        if (mHeaderView == null) {
            mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.header_banner, null);
        }

        mAdvertisementIds = Advertisement.retrieveIds("skin");

        // With no ads, the pager is not set up and a placeholder replaces the banner.
        if (mAdvertisementIds.size() > 0){

            HeaderBannerPagerAdapter headerAdapter = new HeaderBannerPagerAdapter(getChildFragmentManager());
            headerAdapter.setAdvertisementIds(mAdvertisementIds);

            mPagerBanner = (ViewPager) mHeaderView.findViewById(R.id.pager);
            mPagerBanner.setAdapter(headerAdapter);
            mPagerBanner.setOnTouchListener(new ViewPagerTouchEvents());

            mPagerBanner.setBackground(null);

            // Needs mPagerBanner, which is assigned just above.
            setBannerImageSizeProportion();

            CirclePageIndicator indicator = (CirclePageIndicator) mHeaderView.findViewById(R.id.indicator);
            indicator.setViewPager(mPagerBanner);

            configBannerRotationTimer(indicator);
        }else{
            removeBannerView();
        }

    }

    private void setBannerImageSizeProportion(){

        WindowManager w = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();

        Point point = new Point();
        d.getSize(point);
        int width = point.x;
        // Banner height / width (510 / 960)
        float bannerImageProportion = 0.53125f;
        float newHeight = width * bannerImageProportion;

        // A 1080 px wide screen gives 573.75, which the cast cuts down to 573.
        mPagerBanner.getLayoutParams().height = (int) newHeight;
        mPagerBanner.requestLayout();

    }

    /**
     * Hides the header's buttons, post card and empty layout.
     */
    protected void hideViews() {
        mHeaderView.findViewById(R.id.layout_buttons).setVisibility(View.GONE);
        mHeaderView.findViewById(R.id.card_post).setVisibility(View.GONE);
        mHeaderView.findViewById(R.id.empty_layout).setVisibility(View.GONE);
    }

    protected void showEmptyView() {

    }

    private void removeBannerView() {
        // The placeholder is built from AppgradeApplication.mainColor, so configureColors must
        // have run first.
        LinearLayout header = (LinearLayout)mHeaderView.findViewById(R.id.header_image_view);
        header.setVisibility(View.GONE);
        ImageView imgHeader = (ImageView)mHeaderView.findViewById(R.id.header_placeholder);
        imgHeader.setImageDrawable(Placeholder.loadingThumbnailImage(AppgradeApplication.mainColor));
        imgHeader.setVisibility(View.VISIBLE);
    }

    protected void configBannerRotationTimer(CirclePageIndicator indicator) {

        // The value is in seconds, and rotation needs a positive value and more than one ad. For
        // example, "5" gives 5000 ms. An empty string leaves rotation off.
        String timerValue = ResourceManager.getString("banner_rotation_time_interval");
        if ((!TextUtils.isEmpty(timerValue)) && (Integer.parseInt(timerValue) > 0) && (mAdvertisementIds.size() > 1)) {

            mIsBannerRotating = true;

            mRotationInterval = Integer.parseInt(timerValue) * 1000;

            // Resets the index so the first tick moves to page 1.
            mCurrentBannerImageIndex = 0;

            // The listener goes on the indicator because setViewPager gave it the pager's
            // page-change listener.
            indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {

                }

                @Override
                public void onPageSelected(int i) {
                    mCurrentBannerImageIndex = i;
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        }
    }

    private void setTimerHandler() {
        if (mIsBannerRotating) {
            // Creates the handler on first use, on the calling thread. Later calls first remove
            // any pending tick, so only one is ever queued.
            if (mBannerImageHandler == null) {
                mBannerImageHandler = new Handler();
            } else {
                mBannerImageHandler.removeCallbacks(mRunnableBannerRotation);
            }

            // The first tick comes one full interval after resume or touch release.
            mBannerImageHandler.postDelayed(mRunnableBannerRotation,
                    mRotationInterval);
        }
    }

    private void removeTimerHandler() {
        // Before any timer has started, the handler is null and there is nothing to remove.
        if (mBannerImageHandler != null) {
            mBannerImageHandler.removeCallbacks(mRunnableBannerRotation);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the ticks while the fragment is paused.
        removeTimerHandler();
    }

    @Override
    public void onResume() {
        super.onResume();

        setTimerHandler();
    }

    /**
     * Pauses rotation while a finger is down or moving, and restarts the full interval on release
     * or cancel.
     */
    class ViewPagerTouchEvents implements View.OnTouchListener{

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            int action = event.getAction();

            switch (action) {

                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    removeTimerHandler();
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    setTimerHandler();
                    break;
            }

            // Returning false leaves the event to the ViewPager, so swiping still works.
            return false;
        }
    }

}
