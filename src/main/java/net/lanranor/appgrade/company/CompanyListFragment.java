/*
 * Shows a paged list of companies, each page fetched by an AsyncTask. loadItems clears the list
 * and starts again at page 0, and the scroll listener calls loadMoreItems when the last row is
 * visible and more pages may exist. A page of exactly 20 rows counts as "maybe more". If the first
 * page comes back empty, the task re-queries for the recommendation list and keeps that mode for
 * later pages. The category, favorite and recommendation filters survive instance-state saves.
 */
package net.lanranor.appgrade.company;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.ArrayList;

import net.lanranor.framework.app.StickyListFragment;
import net.lanranor.model.Company;
import net.lanranor.views.LoadingView;

public class CompanyListFragment extends StickyListFragment {

	private LoadingView mLoadingView;
	protected boolean mIsLoading;
	protected boolean mHasMoreItems;

	private CompanyAdapter mListAdapter;
	private ArrayList<Company> mCompanies;

	private View mView;
	private CompanyTask mCompanyTask;
	private boolean mIsPremium;
	private String mCategoryIds;
	private boolean mRecommendationList;

	private long mCurrentPage;

	public static CompanyListFragment newInstance(String type) {
		CompanyListFragment fragment = new CompanyListFragment();
		Bundle b = new Bundle();
		b.putString("list_type", type);
		fragment.setArguments(b);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mLoadingView = new LoadingView(getContext());
		mCompanyTask = new CompanyTask();
		mCompanies = new ArrayList<Company>();
		mListEntity = "company";
		// The list type comes from the argument set in newInstance.
		mListType = this.getArguments().getString("list_type");
		mListAdapter = new CompanyAdapter(this.getActivity(), mCompanies);
		// Restores the filters before the first load, so the first query already uses them.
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
	 * Builds extra SQL clauses; with a search and premium on, both clauses are added, and the LIKE
	 * placeholder is bound from mSearch passed alongside.
	 */
	private String configureQuery() {
		String query = "";
		if (!TextUtils.isEmpty(mSearch)) {
			query += " AND company.search_ascii LIKE ? ";
		}
		if (mIsPremium) {
			query += " AND company.premium = 1 ";
		}
		return query;
	}

	private void configureList() {
		mListView.setFastScrollEnabled(true);
		mListView.setAdapter(mListAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// E.g. first 12 plus 8 visible gives 20, which equals a total of 20, so the end of
				// the list is reached.
				int lastVisibleItem = firstVisibleItem + visibleItemCount;
				// onScroll fires repeatedly, so mIsLoading stops a second request while a page is
				// in flight.
				if (!mIsLoading && mHasMoreItems && (lastVisibleItem == totalItemCount)) {
					loadMoreItems();
				}
			}
		});

		// An empty adapter means the first load is still pending, so the loading footer is shown.
		if (mListAdapter.getCount() == 0) {
			mListView.addFooterView(mLoadingView);
		} else {
			mListView.removeFooterView(mLoadingView);
		}
	}

	@Override
	protected void update() {
		// Removing before adding keeps a single loading footer.
		mListView.removeFooterView(mLoadingView);
		mListView.addFooterView(mLoadingView);
		loadItems();
	}

	public boolean isPremium() {
		return mIsPremium;
	}

	public void setPremium(boolean isPremium) {
		mIsPremium = isPremium;
	}

	public void setRecommendation(boolean isRecommendation) {
		mIsRecommendation = isRecommendation;
	}

	public void setCategoryIds(String categoryIds) {
		mCategoryIds = categoryIds;
	}

	private void loadItems() {
		if (mIsLoading) {
			// A cancelled AsyncTask skips onPostExecute, so its stale page is never appended and
			// mIsLoading stays true until the new task finishes.
			mCompanyTask.cancel(true);
		}

		mCurrentPage = 0;
		mCompanies.clear();
		mListAdapter.updateData(mCompanies);
		mCompanyTask = new CompanyTask();
		mCompanyTask.execute();
	}

	protected void loadMoreItems() {
		// The page is advanced before the task reads mCurrentPage on its background thread.
		mCurrentPage++;
		mCompanyTask = new CompanyTask();
		mCompanyTask.execute();
	}

	private class CompanyTask extends AsyncTask<Void, Void, ArrayList<Company>> {

		@Override
		protected void onPreExecute() {
			// Reset on the first page; a fallback holds for the pages that follow.
			if (mCurrentPage == 0) {
				// A new first page tries the normal list again before any fallback.
				mRecommendationList = false;
			}
			mIsLoading = true;
		}

		@Override
		protected ArrayList<Company> doInBackground(Void... params) {
			// The second argument is false once the recommendation fallback is active.
			ArrayList<Company> companies = Company.retrieveAllData(mCurrentPage, !mRecommendationList, mListType, configureQuery(), mIsFavorite, mIsRecommendation, mCategoryIds, mSearch);
			// Nothing on the first page: fall back to the recommendation list
			if (mCurrentPage == 0 && companies.size() == 0) {
				mRecommendationList = true;
				companies = Company.retrieveAllData(mCurrentPage, false, mListType, configureQuery(), mIsFavorite, mIsRecommendation, mCategoryIds, mSearch);
			}
			return companies;
		}

		@Override
		protected void onPostExecute(ArrayList<Company> companies) {
			updateCompanyList(companies);
			mIsLoading = false;
		}
	}

	private void updateCompanyList(ArrayList<Company> companies) {
		mListView.removeFooterView(mLoadingView);
		// A full page of 20 keeps the footer and further loading; e.g. 7 rows removes it and stops
		// onScroll from loading more.
		mHasMoreItems = companies.size() == 20;
		if (mHasMoreItems) {
			mListView.addFooterView(mLoadingView);
		}

		if (companies.size() > 0) {
			mCompanies.addAll(companies);
			mListAdapter.updateData(mCompanies);
		}

		// A fallback list with rows shows the empty view in its recommendation form; no rows at
		// all shows the plain form; otherwise it is hidden. The first argument is true when a
		// search or category filter is active.
		if (mRecommendationList && mCompanies.size() > 0) {
			showEmptyView(!TextUtils.isEmpty(mSearch) || !TextUtils.isEmpty(mCategoryIds), true);
		} else if (mCompanies.size() == 0) {
			showEmptyView(!TextUtils.isEmpty(mSearch) || !TextUtils.isEmpty(mCategoryIds), false);
		} else {
			hideEmptyView();
		}
	}
}
