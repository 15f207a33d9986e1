package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for MaterialShowcaseView (not served by any registry): an overlay in the mask colour
 * over the whole activity, with the title, the content and a dismiss text under its target.
 */
public class MaterialShowcaseView extends FrameLayout {
    View mTarget;
    boolean mDismissOnTouch;
    Runnable mOnDismissed;
    private final TextView mTitle, mContent, mDismiss;
    private final LinearLayout mTexts;

    MaterialShowcaseView(Activity activity) {
        super(activity);
        setClickable(true);
        LinearLayout texts = mTexts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(48, 48, 48, 48);
        mTitle = addText(texts, 22);
        mContent = addText(texts, 16);
        mDismiss = addText(texts, 18);
        mDismiss.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        addView(texts, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private TextView addText(LinearLayout parent, int size) {
        TextView text = new TextView(getContext());
        text.setTextColor(Color.WHITE);
        text.setTextSize(size);
        parent.addView(text);
        return text;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDismissOnTouch && event.getAction() == MotionEvent.ACTION_UP) hide();
        return true;
    }

    /**
     * No shape is cut out of the mask to highlight the target, as the library does. Here the
     * target only decides where the texts go.
     */
    void show(Activity activity) {
        // The texts stand just under the target.
        if (mTarget != null) {
            int[] location = new int[2];
            mTarget.getLocationInWindow(location);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP);
            params.topMargin = location[1] + mTarget.getHeight();
            mTexts.setLayoutParams(params);
        }
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    void hide() {
        if (getParent() == null) return;
        ((ViewGroup) getParent()).removeView(this);
        if (mOnDismissed != null) mOnDismissed.run();
    }

    public static class Builder {
        private final MaterialShowcaseView mView;

        public Builder(Activity activity) {
            mView = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            mView.mTarget = target;
            return this;
        }

        public Builder setTitleText(String text) {
            mView.mTitle.setText(text);
            return this;
        }

        public Builder setContentText(String text) {
            mView.mContent.setText(text);
            return this;
        }

        public Builder setDismissText(String text) {
            mView.mDismiss.setText(text);
            return this;
        }

        public Builder setMaskColour(int colour) {
            mView.setBackgroundColor(colour);
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            mView.mDismissOnTouch = dismissOnTouch;
            return this;
        }

        public MaterialShowcaseView build() {
            return mView;
        }
    }
}
