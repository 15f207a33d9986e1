/*
 * Shows a paged, filterable list of products, loading each page on a background AsyncTask and
 * appending it when the user scrolls to the end. onCreate restores the filters and starts the
 * first load; loadItems restarts from page 0 while loadMoreItems moves to the next page, and each
 * creates a new ProductTask whose result goes through updateProductList. When page 0 comes back
 * empty, the task switches to a fallback query and keeps using it for the following pages. The
 * scroll listener reads mIsLoading and mHasMoreItems, which the task and updateProductList set, to
 * decide whether another page may be requested.
 */
package net.lanranor.appgrade.product;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.ArrayList;

import net.lanranor.framework.app.StickyListFragment;
import net.lanranor.model.Product;
import net.lanranor.views.LoadingView;

public class ProductListFragment extends StickyListFragment {
    private boolean mIsPremium = false;
    private String mCategoryIds;

    private ProductAdapter mListAdapter;
    private LoadingView mLoadingView;
    private View mView;

    private long mCurrentPage;
    private boolean mRecommendationList;
    private ArrayList<Product> mProducts = new ArrayList<>();
    private ProductTask mProductTask = new ProductTask();
    protected boolean mIsLoading;
    protected boolean mHasMoreItems;

    /**
     * Puts the list type into the fragment arguments, which onCreate reads into mListType.
     */
    public static ProductListFragment newInstance(String listType) {
        ProductListFragment listFragment = new ProductListFragment();

        Bundle args = new Bundle();
        args.putString("list_type", listType);
        listFragment.setArguments(args);

        return listFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLoadingView = new LoadingView(getContext());
        mListEntity = "product";
        mListType = getArguments().getString("list_type");
        mListAdapter = new ProductAdapter(getActivity(), mProducts);
        // Restores the filters saved in onSaveInstanceState before the first load. A missing key
        // keeps the current value.
        if (savedInstanceState != null) {
            mCategoryIds = savedInstanceState.getString("mCategoryIds", mCategoryIds);
            mIsFavorite = savedInstanceState.getBoolean("mIsFavorite", mIsFavorite);
            mIsRecommendation = savedInstanceState.getBoolean("mIsRecommendation", mIsRecommendation);
        }
        loadItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = super.onCreateView(inflater, container, savedInstanceState);

        configureList();
        hideEmptyView();

        return mView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mCategoryIds", mCategoryIds);
        outState.putBoolean("mIsFavorite", mIsFavorite);
        outState.putBoolean("mIsRecommendation", mIsRecommendation);
    }

    /**
     * Returns extra SQL conditions, each starting with " AND ", so they can follow earlier
     * conditions; with a search text and premium on, the result is " AND product.search_ascii LIKE
     * ?  AND product.premium = 1 ", and with neither it is an empty string. mSearch is passed
     * alongside to retrieveAllData.
     */
    private String configureQuery() {
        String query = "";
        if (!TextUtils.isEmpty(mSearch)) {
            query += " AND product.search_ascii LIKE ? ";
        }
        if (mIsPremium) {
            query += " AND product.premium = 1 ";
        }
        return query;
    }

    private void configureList() {
        mListView.setFastScrollEnabled(true);
        mListView.setAdapter(mListAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Paging starts when the last visible row reaches the total count, for example
                // first 10 plus 8 visible equals a total of 18.
                int lastVisibleItem = firstVisibleItem + visibleItemCount;
                if (!mIsLoading && mHasMoreItems && lastVisibleItem == totalItemCount) {
                    loadMoreItems();
                }
            }
        });

        // The loading footer shows only while the adapter is still empty, as it is before the
        // first page has arrived.
        if (mListAdapter.getCount() == 0) {
            mListView.addFooterView(mLoadingView);
        } else {
            mListView.removeFooterView(mLoadingView);
        }
    }

    @Override
    protected void update() {
        // Removing before adding keeps the footer from being attached twice when update runs while
        // it is already shown.
        mListView.removeFooterView(mLoadingView);
        mListView.addFooterView(mLoadingView);
        loadItems();
    }

    public void setCategoryIds(String categoryIds) {
        mCategoryIds = categoryIds;
    }

    public void setPremium(boolean isPremium) {
        mIsPremium = isPremium;
    }

    public void setRecommendation(boolean isRecommendation) {
        mIsRecommendation = isRecommendation;
    }

    private void loadItems() {
        // An unfinished task is cancelled so its old page is not appended after the reset; a
        // cancelled AsyncTask skips onPostExecute.
        if (mIsLoading) {
            mProductTask.cancel(true);
        }
        mCurrentPage = 0;
        mProducts.clear();
        mListAdapter.updateData(mProducts);
        // A fresh task is needed on every load because an AsyncTask can execute only once.
        mProductTask = new ProductTask();
        mProductTask.execute();
    }

    protected void loadMoreItems() {
        mCurrentPage++;
        mProductTask = new ProductTask();
        mProductTask.execute();
    }

    private void updateProductList(ArrayList<Product> products) {
        mListView.removeFooterView(mLoadingView);
        // A full page of 20 means more may follow: 20 results keep the footer and paging on, 13
        // stop it. When the total is an exact multiple of 20, one extra empty page is fetched.
        mHasMoreItems = products.size() == 20;
        if (mHasMoreItems) {
            mListView.addFooterView(mLoadingView);
        }
        if (products.size() > 0) {
            mProducts.addAll(products);
            mListAdapter.updateData(mProducts);
        }
        // The first argument is true when a search or category filter is set; the second is true
        // only when fallback items are being shown, and false when nothing at all was found.
        if (mRecommendationList && mProducts.size() > 0) {
            showEmptyView(!TextUtils.isEmpty(mSearch) || !TextUtils.isEmpty(mCategoryIds), true);
        } else if (mProducts.size() == 0) {
            showEmptyView(!TextUtils.isEmpty(mSearch) || !TextUtils.isEmpty(mCategoryIds), false);
        } else {
            hideEmptyView();
        }
    }

    private class ProductTask extends AsyncTask<Void, Void, ArrayList<Product>> {
        @Override
        protected void onPreExecute() {
            // The fallback flag is cleared on the first page. doInBackground sets it again only
            // when page 0 comes back empty, and it holds for the pages that follow.
            if (mCurrentPage == 0) {
                mRecommendationList = false;
            }
            mIsLoading = true;
        }

        @Override
        protected ArrayList<Product> doInBackground(Void... params) {
            // The second argument is false once the fallback has been chosen.
            ArrayList<Product> products = Product.retrieveAllData(mCurrentPage,
                    !mRecommendationList, mListType, configureQuery(), mIsFavorite,
                    mIsRecommendation, mCategoryIds, mSearch);
            // Nothing on the first page: fall back to the recommendation list
            if (mCurrentPage == 0 && products.size() == 0) {
                mRecommendationList = true;
                products = Product.retrieveAllData(mCurrentPage, false, mListType, configureQuery(),
                        mIsFavorite, mIsRecommendation, mCategoryIds, mSearch);
            }
            return products;
        }

        @Override
        protected void onPostExecute(final ArrayList<Product> products) {
            updateProductList(products);
            // Cleared only after the list has been updated, so the scroll listener cannot ask for
            // the next page before this one is added.
            mIsLoading = false;
        }
    }
}
