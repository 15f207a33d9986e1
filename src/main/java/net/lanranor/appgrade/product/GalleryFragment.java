/*
 * Shows a product's images full screen in a swipeable pager, opened at a given index. newInstance
 * stores that index and the product id as arguments. onCreateView hides the banner and reads the
 * product's image sources into a list. It then builds a black ViewPager whose adapter makes one
 * ImageView per source and leaves loading to the shared ImageLoader. The list is read once, at
 * view creation, and both the page count and each page's image come from it.
 */
package net.lanranor.appgrade.product;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.Product;

/**
 * A product's images on the whole screen, swiped one by one, starting at the one tapped.
 */
public class GalleryFragment extends ContentFragment {
    /**
     * Argument keys: newInstance writes them and onCreateView reads them back, so the two must
     * stay the same.
     */
    private static final String POSITION = "position";
    private static final String PRODUCT_ID = "product_id";

    public static GalleryFragment newInstance(int position, long productId) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putInt(POSITION, position);
        args.putLong(PRODUCT_ID, productId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes View.GONE to the activity's banner so it is not shown while this pager is on
        // screen.
        getBaseActivity().setBannerBehavior(View.GONE);
        final List<String> images = new ArrayList<>();
        // Each cursor row's "source" column becomes one page, in cursor order, so row 0 is page 0.
        // The cursor is closed once every row has been read.
        Cursor cursor = Product.retrieveProductImages(getArguments().getLong(PRODUCT_ID));
        while (cursor.moveToNext()) images.add(cursor.getString(cursor.getColumnIndex("source")));
        cursor.close();

        ViewPager pager = new ViewPager(getActivity());
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page's key, so the pager
                // matches a view to its page by identity.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A new view is made for each page the pager asks for; pages are not reused.
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The loader fills the view from the source string, so the page appears at once
                // and shows the image when it is ready.
                ImageLoader.getInstance().displayImage(images.get(position), imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages the pager drops are taken out of the container; without this, every page
                // ever shown would stay attached to it.
                container.removeView((View) object);
            }
        });
        // Set after the adapter so the index can be checked against the count. ViewPager clamps
        // it, so an index of 5 with 3 images opens the last image.
        pager.setCurrentItem(getArguments().getInt(POSITION));
        return pager;
    }
}
