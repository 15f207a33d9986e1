/*
 * Shows one product image filling its page and, once that image has loaded, opens the product
 * gallery at the same position when tapped. newInstance stores the image source, position and
 * product id in the fragment arguments. onCreateView reads them back, builds the ImageView and
 * starts the load through the shared ImageLoader, with thumbnail placeholders and memory and disk
 * caching.
 */
package net.lanranor.appgrade.product;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import net.lanranor.framework.app.ContentFragment;
import net.lanranor.util.Placeholder;

public class ImageTopFragment extends ContentFragment {

    public static final String KEY_SOURCE = "source";
    public static final String PRODUCT_ID = "product_id";
    public static final String POSITION = "position";

    /**
     * Fragment arguments are kept when the fragment is re-created, so the three values are stored
     * in a Bundle rather than in fields.
     */
    public static Fragment newInstance(String source, int position, long productId) {
        Fragment bannerFragment = new ImageTopFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SOURCE, source);
        bundle.putInt(POSITION, position);
        bundle.putLong(PRODUCT_ID, productId);
        bannerFragment.setArguments(bundle);
        return bannerFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ImageView imageView = new ImageView(getActivity().getApplicationContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Disabled until a real bitmap arrives, so taps on the loading or fallback placeholder do
        // nothing.
        imageView.setEnabled(false);

        Bundle bundle = getArguments();
        final String source = bundle.getString(KEY_SOURCE);
        // getLong yields 0 when the key is missing; the value is boxed and captured by the click
        // listener below.
        final Long product_id = bundle.getLong(PRODUCT_ID);
        final int position = bundle.getInt(POSITION);

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(Placeholder.emptyThumbnailImage())
                .showImageOnFail(Placeholder.emptyThumbnailImage())
                .showImageOnLoading(Placeholder.loadingThumbnailImage())
                .cacheInMemory(true)
                .cacheOnDisk(true).build();
        // onLoadingComplete is the only callback overridden, so a failed or cancelled load leaves
        // the image disabled and without a click handler.
        ImageLoader.getInstance().displayImage(source, imageView, options, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The click handler is only attached if the fragment is still added when loading
                // finishes (a cached image finishes at once, before the view is shown), because a
                // detached fragment has no activity to switch content in.
                if (isAdded() && loadedImage != null) {
                    imageView.setEnabled(true);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getBaseActivity().switchContent(GalleryFragment.newInstance(position, product_id));
                        }
                    });
                }
            }

        });
        return imageView;
    }
}
