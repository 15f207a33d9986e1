/*
 * Holds the subevent list inside EntityListFragment's tab frame. It builds a single "all" tab
 * around a SubeventListFragment set up from this fragment's own arguments. Search and filter
 * changes from the base class are forwarded to that child list. The header image is hidden while
 * the search view is open and shown again when it closes.
 */
package net.lanranor.appgrade.subevent;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.framework.app.EntityListFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.framework.model.Tab;
import net.lanranor.util.ResourceManager;

public class SubeventFragment extends EntityListFragment {

	/**
	 * The only child list; applySearch and applyFilter forward their changes to it.
	 */
	private SubeventListFragment mEventListFragment;

	// new instance for header listFragment
	public static SubeventFragment newInstance(String subType, int opt, boolean isPastEvent, boolean headerFooter, String eventSlug) {
		SubeventFragment fragment = new SubeventFragment();
		Bundle args = new Bundle();
		args.putString(SubeventListFragment.TYPE, subType);
		args.putInt(SubeventListFragment.OPT, opt);
		args.putBoolean(SubeventListFragment.PAST_EVENTS, isPastEvent);
		args.putBoolean(SubeventListFragment.HEADER_FOOTER, headerFooter);
		args.putString(SubeventListFragment.EVENT_SLUG, eventSlug);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * A shortcut that lists upcoming subevents of the given type for the current event, with
	 * header and footer shown.
	 */
	public static SubeventFragment newInstance(String subType) {
		return SubeventFragment.newInstance(subType, SubeventListFragment.OPT_ALL, false, true, AppgradeApplication.getCurrentEventSlug());
	}

	public SubeventFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mEntityName = "subevent";
		mEntityType = getArguments().getString(SubeventListFragment.TYPE);
		int opt = getArguments().getInt(SubeventListFragment.OPT);
		boolean isPastEvents = getArguments().getBoolean(SubeventListFragment.PAST_EVENTS);
		boolean headerFooter = getArguments().getBoolean(SubeventListFragment.HEADER_FOOTER);
		String eventSlug = getArguments().getString(SubeventListFragment.EVENT_SLUG);

		ArrayList<Tab> tabs = new ArrayList<Tab>();
		// The child gets the same type, option, past flag, header setting and slug that were given
		// to this fragment.
		mEventListFragment = SubeventListFragment.newInstance(mEntityType, opt, isPastEvents, headerFooter, eventSlug);
		tabs.add(new Tab(ResourceManager.getString(R.string.tab_all), mEventListFragment, mScreenName + " List"));

		setTabs(tabs);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		configureSubeventSearch(menu);
	}

	/**
	 * The menu must contain R.id.menu_search with a SearchView as its action view.
	 */
	private void configureSubeventSearch(Menu menu) {
		MenuItem item = menu.findItem(R.id.menu_search);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);

		searchView.setOnSearchClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The header is looked up in the activity when the event fires; if the activity
				// has no header view, nothing happens.
				View header = getActivity().findViewById(R.id.header_image_view);
				if (header != null) {
					header.setVisibility(View.GONE);
				}
			}
		});

		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				View header = getActivity().findViewById(R.id.header_image_view);
				if (header != null) {
					header.setVisibility(View.VISIBLE);
				}

				// Returning false lets the SearchView carry out its default close handling as
				// well.
				return false;
			}
		});
	}

	/**
	 * The child list reads this value when its view is created, so a recreated list starts with
	 * the current query.
	 */
	public String getSearch() {
		return mSearch;
	}

	@Override
	protected void applySearch() {
		// The analytics event is always sent, but the child gets the new search only when it
		// exists and is visible.
		Analytics.sendFilterEvent(mScreenName, mScreenName, mSearch);

		if (mEventListFragment != null && mEventListFragment.isVisible()) {
			mEventListFragment.setSearch(mSearch);
			mEventListFragment.update();
		}
	}

	@Override
	protected void applyFilter() {
		// Two analytics events are sent: one for the category ids and one for the favorite flag as
		// a string.
		Analytics.sendFilterEvent(mScreenName, mScreenName, mFilterCategoryIds);
		Analytics.sendFilterEvent(mScreenName, mScreenName, String.valueOf(mFilterFavorite));

		if (mEventListFragment != null && mEventListFragment.isVisible()) {
			// Both filter values are set first so that update re-queries only once with both
			// applied.
			mEventListFragment.setFavorite(mFilterFavorite);
			mEventListFragment.setCategoryIds(mFilterCategoryIds);
			mEventListFragment.update();
		}
	}
}
