package net.lanranor.appgrade;

import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.lanranor.framework.app.ContentFragment;

/**
 * A picture on the whole screen that can be zoomed with two fingers and moved with one.
 */
public class ZoomImageViewFragment extends ContentFragment {
    private static final String IMAGE_URL = "imageUrl";
    private static final float MIN_SCALE = 1f, MAX_SCALE = 5f;

    private final Matrix mMatrix = new Matrix();
    private float mScale = 1f;
    private float mLastX, mLastY;

    public static ZoomImageViewFragment newInstance(String imageUrl) {
        ZoomImageViewFragment fragment = new ZoomImageViewFragment();
        Bundle args = new Bundle();
        args.putString(IMAGE_URL, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getBaseActivity().configureActionBar("");
        getBaseActivity().setBannerBehavior(View.GONE);
        final ImageView imageView = new ImageView(getActivity());
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoader.getInstance().displayImage(getArguments().getString(IMAGE_URL), imageView);

        final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getActivity(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
                float factor = scale / mScale;
                mScale = scale;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (imageView.getScaleType() != ImageView.ScaleType.MATRIX) {
                    mMatrix.set(imageView.getImageMatrix());
                    imageView.setScaleType(ImageView.ScaleType.MATRIX);
                }
                scaleDetector.onTouchEvent(event);
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress() && mScale > MIN_SCALE) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                }
                mLastX = event.getX();
                mLastY = event.getY();
                imageView.setImageMatrix(mMatrix);
                return true;
            }
        });
        return imageView;
    }
}
