/*
 * Shows a paged list of persons of one type, loading each page on a background task and appending
 * it when the user scrolls to the end. Search, favorite, recommendation, category, subtype and
 * explicit id filters are sent with every page request, part of them as SQL fragments from
 * configureQuery. update() restarts from page zero. If the first page comes back empty, the task
 * retries with the other query mode and marks the list as a fallback, which changes the empty view
 * that is shown. When an interaction with a nonzero id is set, the title shows a like count and
 * update() does nothing.
 */
package net.lanranor.appgrade.person;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.StickyListFragment;
import net.lanranor.model.Interaction;
import net.lanranor.model.Person;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.SubtypeGetter;
import net.lanranor.views.LoadingView;

public class PersonListFragment extends StickyListFragment
{
    private LoadingView mLoadingView;
    private PersonAdapter mListAdapter;

    /**
     * Holds every page loaded so far. loadItems clears it, and the adapter is given it again after
     * each change.
     */
    private ArrayList<Person> mPersons = new ArrayList<Person>();
    private long mCurrentPage;

    private View mView;

    private String mCategoryIds;
    private boolean mRecommendationList;

    protected boolean mIsLoading;
    protected boolean mHasMoreItems;

    /**
     * A new instance is created for every load, since an AsyncTask can be executed only once.
     */
    private PersonTask mPersonTask = new PersonTask();

    private Interaction mInteraction;

    private long[] mPersonIds;

    /**
     * Expanded into a list of values by SubtypeGetter.getAll; 0 means no subtype filter.
     */
    private int mFilterSubtypes = 0;

    public static PersonListFragment newInstance(String type)
    {
        PersonListFragment listFragment = new PersonListFragment();
        Bundle args = new Bundle();
        args.putString("list_type", type);
        listFragment.setArguments(args);
        return listFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);

        mLoadingView = new LoadingView(getContext());
        this.mListEntity = "person";
        // getArguments() is used without a null check, so instances need arguments like those set
        // by newInstance.
        this.mListType = getArguments().getString("list_type");

        mListAdapter = new PersonAdapter(getActivity(), mPersons);

		// Filters are restored before the first load, so it runs with them.
		if (savedInstanceState != null)
        {
        	mCategoryIds = savedInstanceState.getString("mCategoryIds", mCategoryIds);
			mIsFavorite = savedInstanceState.getBoolean("mIsFavorite", mIsFavorite);
			mIsRecommendation = savedInstanceState.getBoolean("mIsRecommendation", mIsRecommendation);
			mFilterSubtypes = savedInstanceState.getInt("mFilterSubtypes", mFilterSubtypes);
        }

        loadItems();
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		mView = super.onCreateView(inflater, container, savedInstanceState);

        if (isLikeQuantityScreen())
		{
			showLikeQuantityTitle();
		}

		if (this.mPersonIds != null && this.mPersonIds.length > 0)
		{
			// The title is the id count plus a string resource named "<listType>_title". For
			// example, 3 ids of type speaker give "3 " followed by the speaker_title string.
			getBaseActivity().configureActionBar(this.mPersonIds.length + " " + ResourceManager.getString(this.mListType + "_title"));
		}

		configureList();

        hideEmptyView();

        return mView;
    }

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("mCategoryIds", mCategoryIds);
		outState.putBoolean("mIsFavorite", mIsFavorite);
		outState.putBoolean("mIsRecommendation", mIsRecommendation);
		outState.putInt("mFilterSubtypes", mFilterSubtypes);
	}

	private void showLikeQuantityTitle()
	{
		// Counts matching rows using the same filters as the list, stores the count as the
		// interaction's likes and saves it through updateBookmarkCount before the title is built.
		Cursor response = AppgradeDatabase.getInstance().retrieveAllPersonsByType(0L, true, this.mListType,  this.mEventSlug, configureQuery(), mIsFavorite, mIsRecommendation, mCategoryIds, mInteraction, mSearch, false);

		mInteraction.setLikes(response.getCount());
		response.close();
		AppgradeDatabase.getInstance().updateBookmarkCount("like", mInteraction);

		String title;
		// A count of exactly 1 uses the singular format; 0 or any larger count uses the plural.
		if (mInteraction.getLikes() == 1)
		{
			title = String.format(ResourceManager.getString(R.string.quantity_like_singular), mInteraction.getLikes());
		}
		else
		{
			title = String.format(ResourceManager.getString(R.string.quantity_like_plural), mInteraction.getLikes());
		}

		getBaseActivity().configureActionBar(title);
	}

	private boolean isLikeQuantityScreen()
	{
		return (mInteraction != null) && (mInteraction.getId() != 0);
	}

	private String configureQuery()
	{
		// Each fragment starts with " AND " so it can be appended to an existing WHERE clause. The
		// search part adds a ? placeholder, so the search value has to be bound wherever the query
		// runs.
		String query = "";

		if (!TextUtils.isEmpty(mSearch))
		{
			query += " AND person.search_ascii LIKE ? ";
		}

		if (mFilterSubtypes != 0)
		{
			// For example, subtypes 1 and 3 give " AND person.premium IN(1, 3) ".
			query += " AND person.premium IN(" + separatesInNumbers(mFilterSubtypes) + ") ";
		}

		if (this.mPersonIds != null && this.mPersonIds.length > 0)
		{
			query += " AND person._id IN(" + configurePersonIds() + ") ";
		}

		return query;
	}

	private String configurePersonIds()
	{
		String ids = "";

		for (long id : this.mPersonIds)
		{
			ids += id + ",";
		}

		// Drops the trailing comma, so ids 4 and 9 become "4,9," and then "4,9". This needs at
		// least one id, which configureQuery checks before calling.
		return ids.substring(0, ids.length() - 1);
	}

	private void configureList()
	{
        mListView.setFastScrollEnabled(true);
        mListView.setAdapter(mListAdapter);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            	// nothing here
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
				int lastVisibleItem = firstVisibleItem + visibleItemCount;

				// The next page loads when the last visible row reaches the total count (the end
				// of the list) and no load is running.
				if (!mIsLoading && mHasMoreItems && (lastVisibleItem == totalItemCount))
				{
					loadMoreItems();
				}
            }
        });

        // The loading footer stays visible while nothing has been loaded yet.
        if (mListAdapter.getCount() == 0)
        {
        	mListView.addFooterView(mLoadingView);
        }
        else
        {
			mListView.removeFooterView(mLoadingView);
        }
	}

	private String separatesInNumbers(int result)
	{
		List<Integer> subtypes = SubtypeGetter.getAll(result);
		// Called only when mFilterSubtypes is nonzero. It joins the values with ", ", so 2 and 5
		// give "2, 5".
		String query = String.valueOf(subtypes.get(0));

		for (int i = 1; i < subtypes.size(); i++)
		{
			query = query + ", " + String.valueOf(subtypes.get(i));
		}

		return query;
	}

    @Override
    protected void update()
    {
    	// Like-count screens are never reloaded here.
    	if (!isLikeQuantityScreen())
		{
			// Removing the footer first keeps it from being added twice.
			mListView.removeFooterView(mLoadingView);
			mListView.addFooterView(mLoadingView);
			loadItems();
		}
    }

    public void setRecommendation(boolean isRecommendation)
    {
    	mIsRecommendation = isRecommendation;
    }

    public void setCategoryIds(String categoryIds)
    {
		mCategoryIds = categoryIds;
    }

    public void setInteraction(Interaction interaction)
    {
    	mInteraction = interaction;
    }

    public void setPersonIds(long[] personIds)
	{
		this.mPersonIds = personIds;
		// Explicit id lists query under the unified-login event slug.
		this.mEventSlug = AppgradeApplication.getEventSlugWithUnifiedLogin();
	}

    private void loadItems()
    {
    	// A cancelled AsyncTask skips onPostExecute, so a stale page is not appended after the
    	// list is cleared.
    	if (mIsLoading)
    	{
    		mPersonTask.cancel(true);
    	}

    	mCurrentPage = 0;
    	mPersons.clear();
    	mListAdapter.updateData(mPersons);

    	mPersonTask = new PersonTask();
    	mPersonTask.execute();
    }

	protected void loadMoreItems()
	{
		// The page index only grows here, and results are appended to what is already loaded.
		mCurrentPage++;
		mPersonTask = new PersonTask();
		mPersonTask.execute();
	}

	private class PersonTask extends AsyncTask<Void, Void, ArrayList<Person>>
    {
		@Override
		protected void onPreExecute()
		{
			// Reset on the first page; set to true only when the first page falls back to the second
			// query, and kept for the pages that follow.
			if (mCurrentPage == 0)
			{
				mRecommendationList = false;
			}
			mIsLoading = true;
		}

		@Override
		protected ArrayList<Person> doInBackground(Void... arg0)
		{
			// The mode argument is true on page zero. Later pages reuse whichever mode page zero
			// ended with.
			ArrayList<Person> persons = Person.retrieveAllData(mCurrentPage, !mRecommendationList, mListType, mEventSlug, configureQuery(), mIsFavorite, mIsRecommendation, mCategoryIds, mInteraction, mSearch);

			// The fallback query runs only for an empty first page, never for later pages.
			if (mCurrentPage == 0 && persons.size() == 0)
			{
				mRecommendationList = true;
				persons = Person.retrieveAllData(mCurrentPage, false, mListType, mEventSlug, configureQuery(), mIsFavorite, mIsRecommendation, mCategoryIds, mInteraction, mSearch);
			}

			return persons;
		}

		@Override
		protected void onPostExecute(ArrayList<Person> persons)
		{
			updatePersonList(persons);
			mIsLoading = false;
		}
    }

    private void updatePersonList(ArrayList<Person> persons)
    {
    	mListView.removeFooterView(mLoadingView);

        // check if no more results to load
        mHasMoreItems = (persons.size() == 20);

        if (mHasMoreItems)
        {
        	mListView.addFooterView(mLoadingView);
        }

        if (persons.size() > 0)
		{
			mPersons.addAll(persons);
			mListAdapter.updateData(mPersons);
		}

        // Fallback results are listed and the empty view is shown over them with its second
        // argument true. Its first argument is true whenever a search, category or subtype filter
        // is active.
        if (mRecommendationList && mPersons.size() > 0)
        {
        	showEmptyView(!TextUtils.isEmpty(mSearch) || !TextUtils.isEmpty(mCategoryIds) || (mFilterSubtypes != 0), true);
        }
        else if (mPersons.size() == 0)
		{
			// This branch runs when no rows at all were found.
			showEmptyView((!TextUtils.isEmpty(mSearch) || !TextUtils.isEmpty(mCategoryIds) || (mFilterSubtypes != 0)), false);
		}
		else
		{
			hideEmptyView();
		}
    }
}
