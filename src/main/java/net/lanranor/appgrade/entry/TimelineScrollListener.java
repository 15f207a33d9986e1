/*
 * Handles scrolling for the timeline list in two ways. When scrolling stops, it requests bookmark
 * counts for the visible entries, but only if the interaction flag is on and the login-disable
 * flag is off. While scrolling, it asks the fragment to load more once the last row is visible. It
 * reads the fragment's mIsLoading and mHasMoreItems directly.
 */
package net.lanranor.appgrade.entry;

import android.widget.AbsListView;

import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.util.ResourceManager;

public class TimelineScrollListener implements AbsListView.OnScrollListener {

    private final EntryFragment mFragment;
    private final int mHeaderCount;
    private final EntryAdapter mAdapter;

    /**
     * Both flags are read once here, so later changes take effect only in a new listener.
     */
    private final boolean mFlagEntryInteractionEnable;
    private final boolean mEventLoginDisable;

    public TimelineScrollListener(EntryFragment fragment, int headerCount, EntryAdapter adapter) {
        mFragment = fragment;
        mHeaderCount = headerCount;
        mAdapter = adapter;

        mFlagEntryInteractionEnable = ResourceManager.getFlag("entry_interaction_enable");
        mEventLoginDisable = ResourceManager.getFlag("event_login_disable");
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if (mEventLoginDisable || !mFlagEntryInteractionEnable) {
            return;
        }
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // List positions include the header rows; subtracting mHeaderCount turns them into
            // adapter indexes. With one header and position 0 visible, firstEntryVisible is -1.
            int firstEntryVisible = absListView.getFirstVisiblePosition() - mHeaderCount;
            int lastEntryVisible = absListView.getLastVisiblePosition() - mHeaderCount;
            // If any visible row falls outside the adapter range, for example the header, no
            // counts are requested at all for that stop.
            if (firstEntryVisible >= 0 && lastEntryVisible < mAdapter.getCount()) {
                for (int i = firstEntryVisible; i <= lastEntryVisible; i++) {
                    if (mAdapter.getItem(i) != null) {
                        RequestsManager.getBookmarkCount("entry", mAdapter.getItem(i), i);
                    }
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // lastItem is one past the last visible row. With first 10, 5 visible and total 15,
        // lastItem is 15 and matches the total, which triggers a load. Repeat calls while at the
        // bottom are held back only by mIsLoading and mHasMoreItems.
        final int lastItem = firstVisibleItem + visibleItemCount;
        if (!mFragment.mIsLoading && mFragment.mHasMoreItems) {
            if (lastItem == totalItemCount) {
                mFragment.loadMoreItems();
            }
        }
    }

}
