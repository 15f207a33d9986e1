/*
 * Lists mail threads from the local database, picking the app-event query when unified login is
 * enabled, and opens a MailThreadFragment for the tapped row. configureList rebuilds the list on
 * each call: it first styles the list as if empty, then, only when the cursor has rows, restores
 * the selector and dividers and attaches a MailCursorAdapter and click handler; with no rows it
 * shows a logged-in or logged-out empty message. Scroll position lives in two fields, saved on
 * pause and before each update, and restored on resume and after each rebuild. Swipe-to-refresh is
 * turned off, so fresh data arrives only through update().
 */
package net.lanranor.appgrade.mail;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ListFragment;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredTextView;

public class MailListFragment extends ListFragment {
	
	private String mScreenName;
	
	/**
	 * Index of the first visible row, written by saveListPosition and reapplied by
	 * setListPosition.
	 */
	private int mListPosition = 0;
	/**
	 * Pixel offset of that row's top from the list's top padding; a row scrolled 30px above the
	 * padding gives -30.
	 */
	private int mTopPosition = 0;

	/**
	 * Create a new instance of MailListFragment with an empty argument bundle.
	 */
	public static MailListFragment newInstance() {
		MailListFragment mailListFragment = new MailListFragment();
		Bundle args = new Bundle();
		mailListFragment.setArguments(args);
		return mailListFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mScreenName = "Mail List";
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getBaseActivity().setBannerBehavior(0);

		setHasOptionsMenu(true);
		// mListType also forms the resource keys in showEmptyView, here "mail_empty_title" and
		// "mail_empty_description".
		mListEntity = "mail";
		mListType = "mail";
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mSwipeRefreshLayout.setEnabled(false);
		configureList();
	}

	private void configureList() {
		// Reset to the list-visible state because an earlier call may have switched to the empty
		// view.
		mListView.setVisibility(View.VISIBLE);
		mEmptyView.setVisibility(View.GONE);
		
		final Cursor cursor;
		
		if(ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug()))
			cursor = AppgradeDatabase.getInstance().retrieveMailsWithPersonFromAppEventSlug();
		else
			cursor = AppgradeDatabase.getInstance().retrieveMailsWithPerson();
		
		// The current selector is kept so it can be put back when rows exist; with an empty cursor
		// the transparent selector and zero divider stay.
		Drawable selector = mListView.getSelector();
		mListView.setDividerHeight(0);
		mListView.setSelector(android.R.color.transparent);
		mListView.setDrawSelectorOnTop(false);
		if (cursor.getCount() > 0) {
			MailCursorAdapter adapter = new MailCursorAdapter(getActivity(), cursor, true);
			mListView.setSelector(selector);
			mListView.setDividerHeight(1);
			mListView.setDrawSelectorOnTop(true);
			mListView.setAdapter(adapter);
			// A new adapter scrolls the list to the top, so the saved position is applied again
			// right after it.
			setListPosition();
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The cursor captured from this configureList call backs the adapter too, so
					// the clicked position matches the cursor row.
					cursor.moveToPosition(position);
					long mailId = cursor.getLong(cursor.getColumnIndex("_id"));
					cursor.getString(cursor.getColumnIndex("event_slug"));
					
					
					getBaseActivity().switchContent(MailThreadFragment.newInstance(mailId));
					((MainActivity) getBaseActivity()).closeDrawers();
				}
			});
		}
		else {
			showEmptyView(false);
		}

	}

	@Override
	public void update() {
		// Saved before configureList swaps the adapter, and set again afterwards so the user stays
		// at the same row after a refresh.
		saveListPosition();
		configureList();
		setListPosition();
	}

	private void setListPosition() {
		mListView.setSelectionFromTop(mListPosition, mTopPosition);
	}

	private void saveListPosition() {
		mListPosition = mListView.getFirstVisiblePosition();
		View v = mListView.getChildAt(0);
		// With no visible child, as in an empty list, the offset falls back to 0.
		mTopPosition = (v == null) ? 0 : v.getTop() - mListView.getPaddingTop();
	}

	@Override
	public void onResume() {
		super.onResume();
		setListPosition();
	}

	@Override
	public void onPause() {
		super.onPause();
		saveListPosition();
	}

	@Override
	protected String getPageName() {
		return mScreenName;
	}

	@Override
	protected void showEmptyView(boolean isSearchActive) {
		mListView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.VISIBLE);
		
		String mEmptyTitleText;
		String mEmptyDescriptionText;
		
		// Logged-in users get type-specific texts looked up by key, while logged-out users get
		// fixed string resources.
		if (User.isLoggedIn(AppgradeApplication.getEventSlugWithUnifiedLogin())){
			mEmptyTitleText = ResourceManager.getString(mListType + "_empty_title");
			mEmptyDescriptionText = ResourceManager.getString(mListType + "_empty_description");
		} else {
			mEmptyTitleText = ResourceManager.getString(R.string.mail_logged_out_title);
			mEmptyDescriptionText = ResourceManager.getString(R.string.mail_logged_out_description);
		}

		((ColoredTextView) mEmptyView.findViewById(R.id.empty_title)).setText(mEmptyTitleText);
		((TextView) mEmptyView.findViewById(R.id.empty_description)).setText(mEmptyDescriptionText);
		// The empty state shows only title and description, never the image.
		mEmptyView.findViewById(R.id.empty_image).setVisibility(View.GONE);
	}
}
