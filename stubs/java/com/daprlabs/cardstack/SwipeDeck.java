package com.daprlabs.cardstack;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Stand-in for SwipeDeck (not served by any registry): stacks its adapter's cards, the top one
 * last. Dragging the top card past a third of the width, or swipeTopCardLeft/Right, removes it and
 * reports its position; cardsDepleted follows the last card.
 */
public class SwipeDeck extends FrameLayout {
    private static final int VISIBLE_CARDS = 3;

    public interface SwipeEventCallback {
        void cardSwipedLeft(int position);

        void cardSwipedRight(int position);

        void cardsDepleted();

        void cardActionDown();

        void cardActionUp();
    }

    private Adapter mAdapter;
    private SwipeEventCallback mCallback;
    private int mTopPosition;
    private float mDownX;

    public SwipeDeck(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        mTopPosition = 0;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                fill();
            }
        });
        fill();
    }

    public void setEventCallback(SwipeEventCallback callback) {
        mCallback = callback;
    }

    /**
     * The duration argument is ignored, here and in swipeTopCardRight. The top card is removed at
     * once, whereas the SwipeDeck library animates the card off over that many milliseconds.
     */
    public void swipeTopCardLeft(int duration) {
        swipe(false);
    }

    public void swipeTopCardRight(int duration) {
        swipe(true);
    }

    private void fill() {
        removeAllViews();
        int last = Math.min(mAdapter.getCount(), mTopPosition + VISIBLE_CARDS);
        for (int position = last - 1; position >= mTopPosition; position--) {
            addView(mAdapter.getView(position, null, this));
        }
    }

    private void swipe(boolean right) {
        if (mAdapter == null || mTopPosition >= mAdapter.getCount()) return;
        int position = mTopPosition++;
        fill();
        if (mCallback == null) return;
        if (right) mCallback.cardSwipedRight(position);
        else mCallback.cardSwipedLeft(position);
        if (mTopPosition >= mAdapter.getCount()) mCallback.cardsDepleted();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            if (mCallback != null) mCallback.cardActionDown();
        }
        return event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - mDownX) > getWidth() / 10f;
    }

    /**
     * The card never moves with the finger. Only the distance measured when the finger lifts
     * decides the swipe, whereas the library drags the card along as the finger moves.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (mCallback != null) mCallback.cardActionUp();
            float distance = event.getX() - mDownX;
            if (Math.abs(distance) > getWidth() / 3f) swipe(distance > 0);
        }
        return true;
    }
}
