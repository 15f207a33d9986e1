/*
 * Lists one type of subevent for an event, either upcoming or past, narrowed by a favorites flag,
 * category ids and search text. The arguments fix the type, option, past flag, header/footer
 * setting and event slug. SubeventFragment pushes search and filter changes through the setters
 * and then calls update, which runs configureList again to query the database and set a new
 * adapter. With the header/footer setting on, banners head the list, and a past-subevents button
 * is added to both the footer and the empty view when past subevents of this type exist. Tapping a
 * row opens the subevent's own menu if it has one, and otherwise its detail screen.
 */
package net.lanranor.appgrade.subevent;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.Calendar;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.banner.HeaderBannerListFragment;
import net.lanranor.contentmanager.SubeventManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Subevent;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Button;

public class SubeventListFragment extends HeaderBannerListFragment {

	/**
	 * OPT_ALL is the only option configureQuery acts on; any other value, such as the -1 from the
	 * three-argument newInstance, adds no time condition.
	 */
	public static final int OPT_ALL = 0;

	public static final String TYPE = "type";
	public static final String OPT = "opt";
	public static final String HEADER_FOOTER = "header_footer";
	public static final String PAST_EVENTS = "past_events";
	public static final String EVENT_SLUG = "event_slug";

	/**
	 * Null means no category filter; it is kept across recreation through onSaveInstanceState.
	 */
	private String mCategoryIds;
	/**
	 * An empty string means no search; configureQuery adds the LIKE clause only when this is
	 * non-empty.
	 */
	private String mSearch = "";
	private boolean mHeaderFooter;
	private boolean isPastEvents;
	private int mOpt;
	private String mEventSlug;

	public SubeventListFragment() {
	}

	public static SubeventListFragment newInstance(String type, boolean isPastEvents,
												   boolean headerFooter) {

		return newInstance(type, -1, isPastEvents, headerFooter, AppgradeApplication.getCurrentEventSlug());
	}

	public static SubeventListFragment newInstance(String type, int option, boolean isPastEvents, boolean headerFooter, String eventSlug) {
		SubeventListFragment listFragment = new SubeventListFragment();
		Bundle args = new Bundle();
		args.putString(TYPE, type);
		args.putInt(OPT, option);
		args.putBoolean(HEADER_FOOTER, headerFooter);
		args.putBoolean(PAST_EVENTS, isPastEvents);
		args.putString(EVENT_SLUG, eventSlug);
		listFragment.setArguments(args);

		return listFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mListEntity = "subevent";
		mListType = getArguments().getString(TYPE);
		mHeaderFooter = getArguments().getBoolean(HEADER_FOOTER);
		isPastEvents = getArguments().getBoolean(PAST_EVENTS);
		mOpt = getArguments().getInt(OPT);
		mEventSlug = getArguments().getString(EVENT_SLUG);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Restored values replace the fields; when a key is missing, the current value is kept as
		// the default.
		if (savedInstanceState != null) {
			mCategoryIds = savedInstanceState.getString("mCategoryIds", mCategoryIds);
			mIsFavorite = savedInstanceState.getBoolean("mIsFavorite", mIsFavorite);
		}

		// The search is taken from the parent so that a recreated view keeps the query the user
		// typed.
		if (this.getParentFragment() instanceof SubeventFragment) {
			mSearch = ((SubeventFragment) this.getParentFragment()).getSearch();
		}

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mSwipeRefreshLayout.setEnabled(false);

		// The header and footer are added before configureList sets the adapter; on older platform
		// versions, adding them after setAdapter throws.
		configureHeaderAndFooter();
		configureList();

		if (mHeaderFooter) {
			// The empty view gets its own past-events button because the footer button sits inside
			// the list.
			boolean hasPastEvent = AppgradeDatabase.getInstance().hasAnyPastSubeventByType(mListType);

			if (hasPastEvent) {
				Button button = new Button(getContext());
				button.setAllCaps(false);
				button.setText(ResourceManager.getString(R.string.button_past_event));

				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Past mode opens with header and footer turned off, so the past list
						// shows no banners and no further past-events button.
						getBaseActivity().switchContent(SubeventFragment.newInstance(mListType, OPT_ALL, true, false, mEventSlug));
					}
				});

				mEmptyView.addView(button);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mCategoryIds", mCategoryIds);
		outState.putBoolean("mIsFavorite", mIsFavorite);
	}

	/**
	 * Builds extra SQL conditions, each starting with " AND ", to append to the base subevent
	 * query. Time is compared in seconds: for example, 5,000,999 ms becomes 5,000. A subevent
	 * whose end_time equals that second matches neither the past nor the upcoming condition.
	 */
	private String configureQuery() {
		String query = "";

		switch (mOpt) {
			case OPT_ALL:
				if (isPastEvents) {
					query += " AND subevent.end_time < " + Calendar.getInstance().getTimeInMillis() / 1000;
				} else {
					query += " AND subevent.end_time > " + Calendar.getInstance().getTimeInMillis() / 1000;
				}
				break;
		}

		if (!TextUtils.isEmpty(mSearch)) {
			// Only the placeholder is added here; the search text itself goes separately into the
			// database call in configureList.
			query += " AND subevent.search_ascii LIKE ? ";
		}

		return query;
	}

	private void configureList() {
		// Each call runs a new query with the current search, favorite and category values, and
		// builds a new adapter.
		String query = configureQuery();
		AppgradeDatabase db = AppgradeDatabase.getInstance();
		Cursor c = db.retrieveAllSubeventByType(mListType, query, mIsFavorite, mCategoryIds, mSearch, mEventSlug);

		// Visibility is reset on every call so an empty state from an earlier query does not stay
		// on screen.
		mListView.setVisibility(View.VISIBLE);
		mEmptyView.setVisibility(View.GONE);

		// The default selector is stored and made transparent while the list is set up, then
		// restored only when there are rows to show.
		Drawable selector = (Drawable) mListView.getSelector();
		mListView.setDivider(null);
		mListView.setSelector(android.R.color.transparent);
		mListView.setDrawSelectorOnTop(false);

		// Set adapter
		if (c.getCount() > 0) {
			SubeventCursorAdapter adapter;
			// autoRequery is true, so the adapter reloads its cursor when the underlying data
			// changes.
			adapter = new SubeventCursorAdapter(getActivity(), c, true);

			// If a reload leaves no rows, the empty view is shown, in its search/filter variant
			// when either one is active.
			adapter.registerDataSetObserver(new DataSetObserver() {
				public void onChanged() {
					if (mListView.getAdapter().getCount() == 0) {
						boolean isSearchOrFilterActive = !TextUtils.isEmpty(mSearch) || !TextUtils.isEmpty(mCategoryIds);
						showEmptyView(isSearchOrFilterActive);
					}
				}
			});

			mListView.setAdapter(adapter);
			mListView.setFastScrollEnabled(true);

			mListView.setSelector(selector);
			mListView.setDrawSelectorOnTop(true);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// For a cursor adapter, the item id is the row's _id, and the full Subevent is
					// loaded by that id.
					Subevent subevent = Subevent.retrieveData(id);

					// The check uses the tapped subevent's own slug, not this list's event slug.
					if (AppgradeDatabase.getInstance().hasMenuByEventSlug(subevent.getSlug())) {
						SubeventManager.init(subevent, getBaseActivity()).access();
					} else {
						openSubeventDetail(id);
					}
				}

				private void openSubeventDetail(final long id) {
					KeyboardResources.hideKeyboard(getActivity());
					NavigationManager.open(getBaseActivity(), "subevent", id);
				}
			});
		} else {
			// No rows: the empty view shows a different variant when a search or category filter
			// may be the cause.
			boolean isSearchOrFilterActive = !TextUtils.isEmpty(mSearch) || !TextUtils.isEmpty(mCategoryIds);

			showEmptyView(isSearchOrFilterActive);
		}
	}

	private void configureHeaderAndFooter() {
		if (mHeaderFooter) {
			configureBannerImages();
			hideViews();

			mListView.addHeaderView(mHeaderView, null, false);
			// The banner placeholder is hidden when there are no advertisement ids.
			if (mAdvertisementIds.size() <= 0) {
				mHeaderView.findViewById(R.id.header_placeholder)
						.setVisibility(View.GONE);
			}

			boolean hasPastEvent = AppgradeDatabase.getInstance().hasAnyPastSubeventByType(mListType);

			if (hasPastEvent) {
				View footer = LayoutInflater.from(getActivity()).inflate(R.layout.cell_button, null);
				// The footer is added as not selectable, so tapping it does not fire the list's
				// item click listener.
				mListView.addFooterView(footer, null, false);

				Button button = (Button) footer.findViewById(R.id.button_detail);
				button.setAllCaps(false);
				button.setText(ResourceManager.getString(R.string.button_past_event));
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getBaseActivity().switchContent(SubeventFragment.newInstance(mListType, OPT_ALL, true, false, mEventSlug));
					}
				});
			}
		}
	}

	/**
	 * Runs the query again with whatever search, favorite and category values the setters last
	 * stored.
	 */
	protected void update() {
		configureList();
	}

	/**
	 * Filter
	 */
	public void setFavorite(boolean isFavorite) {
		mIsFavorite = isFavorite;
	}

	/**
	 * Search
	 */
	public void setSearch(String search) {
		mSearch = search;
	}

	public void setCategoryIds(String categoryIds) {
		mCategoryIds = categoryIds;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
