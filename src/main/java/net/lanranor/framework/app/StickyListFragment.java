/*
 * Builds a list screen with sticky section headers whose empty-state panel lives inside the list
 * as a non-selectable header, so the message scrolls with the list instead of replacing it. A
 * tapped row hides the keyboard, logs an analytics event when the list shows recommendations, and
 * opens the row's adapter id through NavigationManager with the list entity and event slug.
 * Subclasses fill in the list type, entity and flags before showEmptyView or a click uses them.
 * setSearch calls update() only when the query text really changes.
 */
package net.lanranor.framework.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * A list fragment with sticky headers, to be extended and configured depending on the provided entity.
 */
public abstract class StickyListFragment extends ContentFragment {

    protected static final String LIST_TYPE = "list_type";

    protected StickyListHeadersListView mListView;
    private View mEmptyView;

    protected String mListType;
    protected String mListEntity;
    /**
     * Read once when the fragment object is constructed, not when its view is built, so a later
     * change of the current event does not reach an existing instance.
     */
    protected String mEventSlug = AppgradeApplication.getCurrentEventSlug();
    protected boolean mIsRecommendation = false;
    protected boolean mIsFavorite = false;
    /**
     * Starts empty rather than null, so the first call to setSearch with a non-empty query counts
     * as a change and triggers update().
     */
    protected String mSearch = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticky_list, container, false);
        mListView = (StickyListHeadersListView) view.findViewById(R.id.listView);
        // Inflated with no parent, so it carries no layout params of its own; they are assigned a
        // few lines below.
        mEmptyView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_layout, null);

        // ListView headers need AbsListView.LayoutParams; wrapping the panel in a FrameLayout that
        // has them lets the panel collapse or show without detaching the header.
        FrameLayout headerLayout = new FrameLayout(getActivity());
        AbsListView.LayoutParams paramsFl = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerLayout.setLayoutParams(paramsFl);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mEmptyView.setLayoutParams(params);
        headerLayout.addView(mEmptyView);
        // Passing false for isSelectable keeps the empty panel from being clicked or focused like
        // a data row.
        mListView.addHeaderView(headerLayout, null, false);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's row id serves both as the analytics label and as the navigation
                // target; for example, id 42 sends "42" and opens item 42 of mListEntity.
                if (mIsRecommendation) {                           // Recommendations Analytics
                    Analytics.sendRecommendation(mListType, "Clicked detail " + mListType, String.valueOf(id));
                }
                KeyboardResources.hideKeyboard(getActivity());
                NavigationManager.open(getBaseActivity(), mListEntity, id, mEventSlug);
            }
        });

        getBaseActivity().setBannerBehavior(0);
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * An active filter takes priority over favorites, which take priority over the generic case.
     * In the generic case the strings are looked up by name built from mListType, so a type of
     * "talks" needs resources named "talks_empty_title" and "talks_empty_description".
     */
    protected void showEmptyView(boolean isFilterActive, boolean hasRecommendations) {
        String mEmptyTitleText;
        String mEmptyDescriptionText;
        int mEmptyDrawable;

        if (isFilterActive) {
            mEmptyTitleText = ResourceManager.getString(R.string.search_empty_title);
            mEmptyDescriptionText = ResourceManager.getString(R.string.search_empty_description);
            mEmptyDrawable = R.drawable.search_empty_image;
        } else {
            if (mIsFavorite) {
                mEmptyTitleText = ResourceManager.getString(R.string.favorite_empty_title);
                mEmptyDescriptionText = ResourceManager.getString(R.string.favorite_empty_description);
                mEmptyDrawable = R.drawable.favorite_empty_image;
            } else {
                mEmptyTitleText = ResourceManager.getString(mListType + "_empty_title");
                mEmptyDescriptionText = ResourceManager.getString(mListType + "_empty_description");
                mEmptyDrawable = R.drawable.no_content_image;
            }
        }

        mEmptyView.setVisibility(View.VISIBLE);
        ((ColoredTextView) mEmptyView.findViewById(R.id.empty_title)).setText(mEmptyTitleText);
        ((TextView) mEmptyView.findViewById(R.id.empty_description)).setText(mEmptyDescriptionText);
        ((ColoredImageView) mEmptyView.findViewById(R.id.empty_image)).setImageResource(mEmptyDrawable);

        // The recommendation heading is only ever made visible here; a later call with false
        // leaves it as it was.
        if (hasRecommendations) {
            ColoredTextView mRecommendationListTitle = (ColoredTextView) mEmptyView.findViewById(R.id.empty_recommendation_list_title);
            mRecommendationListTitle.setVisibility(View.VISIBLE);
            mRecommendationListTitle.setText(ResourceManager.getString(R.string.favorite_empty_recommendation_header));
        }
    }

    protected void hideEmptyView() {
        // GONE rather than INVISIBLE, so the header takes no height and the first real row sits at
        // the top.
        mEmptyView.setVisibility(View.GONE);
    }

    public void setSearch(String search) {
        // Skips a reload when the same query arrives twice, such as on repeated text-change
        // events.
        if (!mSearch.equals(search)) {
            mSearch = search;
            update();
        }
    }

    public boolean isFavorite() {
        return mIsFavorite;
    }

    public void setFavorite(boolean isFavorite) {
        mIsFavorite = isFavorite;
    }
}
