/*
 * Abstract list screen that inflates a list view, an empty-state layout and a swipe-refresh
 * container. It starts with the list shown. showEmptyView hides the list and fills the empty
 * layout with text and an image. It chooses these by priority: an active search first, then the
 * favourites mode, then resources named after mListType.
 */
package net.lanranor.framework.app;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.lanranor.R;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;

public abstract class ListFragment extends ContentFragment {

    protected ListView mListView;
    protected LinearLayout mEmptyView;
    protected String mListEntity;
    protected String mListType;
    protected boolean mIsFavorite = false;
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_list, null, false);
        mListView = (ListView) view.findViewById(R.id.listView);
        mEmptyView = (LinearLayout) view.findViewById(R.id.empty_layout);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        // The list starts visible and the empty layout hidden; nothing in this class shows the
        // list again after showEmptyView.
        mListView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
        return view;
    }

    /**
     * The search case takes priority over mIsFavorite. mListType must be set before this runs,
     * because the last branch and the mail check call methods on it.
     */
    protected void showEmptyView(boolean isSearchActive) {
        mListView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
        String mEmptyTitleText = "";
        String mEmptyDescriptionText = "";
        int mEmptyDrawable = R.drawable.no_content_image;
        if (isSearchActive) {
            mEmptyTitleText = ResourceManager.getString(R.string.search_empty_title);
            mEmptyDescriptionText = ResourceManager
                    .getString(R.string.search_empty_description);
            mEmptyDrawable = R.drawable.search_empty_image;
        } else if (mIsFavorite) {
            mEmptyTitleText = ResourceManager.getString(R.string.favorite_empty_title);
            mEmptyDescriptionText = ResourceManager
                    .getString(R.string.favorite_empty_description);
            mEmptyDrawable = R.drawable.favorite_empty_image;
        } else {
            // Resource keys are built from the list type; for example, type "mail" gives
            // "mail_empty_title". This branch keeps the default no_content_image drawable.
            mEmptyTitleText = ResourceManager.getString(mListType + "_empty_title");
            mEmptyDescriptionText = ResourceManager.getString(mListType
                    + "_empty_description");
        }
        ((ColoredTextView) mEmptyView.findViewById(R.id.empty_title)).setText(mEmptyTitleText);
        ((TextView) mEmptyView.findViewById(R.id.empty_description))
                .setText(mEmptyDescriptionText);
        ((ColoredImageView) mEmptyView.findViewById(R.id.empty_image)).setImageResource(mEmptyDrawable);

        // For the "message" and "mail" types the image is hidden in every branch, including the
        // search and favourite cases.
        if(mListType.equals("message") || mListType.equals("mail")) {
            mEmptyView.findViewById(R.id.empty_image).setVisibility(View.GONE);
        }
    }
}
