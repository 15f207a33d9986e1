/*
 * Fragment that shows one advertisement image, looked up by id in the local database, as a
 * full-size center-cropped ImageView. Tapping it logs an analytics event and navigates with the
 * row's mode and link. The cursor opened in onCreateView stays open for the click handler and is
 * closed in onDestroyView.
 */
package net.lanranor.appgrade.banner;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.Placeholder;

public class HeaderBannerFragment extends Fragment {

    private static final String ADVERTISEMENT_ID = "advertisementId";
    private long mAdvertisementId;
    private Cursor mCursor;

    public static HeaderBannerFragment newInstance(Long advertisementId) {
        HeaderBannerFragment fragment = new HeaderBannerFragment();
        Bundle args = new Bundle();
        args.putLong(ADVERTISEMENT_ID, advertisementId);
        fragment.setArguments(args);
        return fragment;
    }

    public HeaderBannerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to -1 when no arguments were given, and that id is still passed to the
        // database query.
        mAdvertisementId =
                getArguments() != null
                        ? getArguments().getLong(ADVERTISEMENT_ID)
                        : -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ImageView imageView = new ImageView(getActivity());
        // Kept in a field instead of being closed here, because the click listener reads mode and
        // link from it later.
        mCursor = AppgradeDatabase.getInstance().retrieveAdvertisementById(mAdvertisementId);
        // With no matching row, the result is a bare ImageView with no image and no click handler.
        if (mCursor.getCount() > 0) {

            mCursor.moveToFirst();
            String imageSource = mCursor.getString(mCursor.getColumnIndex("photo"));

            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // A null or empty photo value shows the empty-thumbnail placeholder, as does a failed
            // load.
            DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(Placeholder.loadingThumbnailImage())
                    .showImageOnFail(Placeholder.emptyThumbnailImage())
                    .showImageForEmptyUri(Placeholder.emptyThumbnailImage())
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();

            ImageLoader.getInstance().displayImage(imageSource,
                    imageView, imageOptions);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The cursor is still on the first row from moveToFirst.
                    String mode = mCursor.getString(mCursor.getColumnIndex("mode"));
                    String link = mCursor.getString(mCursor.getColumnIndex("link"));

                    String action = "HomeBanner";
                    String category = "Banner";
                    // The label joins mode and link, so mode "A" with link "B" gives "A - B".
                    Analytics.sendEvent("Home", category, action, mode + " - " + link);

                    NavigationManager.open((BaseActivity)getActivity(), mode, link);
                }
            });
        }

        return imageView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mCursor != null) {
            mCursor.close();
            // Nulling the field lets a later onCreateView open a fresh cursor and keeps the closed
            // one from being closed twice.
            mCursor = null;
        }
    }
}
