/*
 * Shows an event's timeline of entries as an endless list, with a header holding banners, home
 * shortcut buttons, a post card and an empty state, and with recommendation rows mixed in at a
 * fixed interval. onCreate starts the first page load on an AsyncTask, and each result flows
 * through updateEntryList into the shared mEntries list, which buildEntryRecommendation pads with
 * null slots before the adapter is refreshed. onCreateView must build the layout, list and header
 * in order, because later steps use views that earlier steps look up. Pull-to-refresh starts a
 * content service, and local broadcasts received while the fragment is resumed trigger reloads or
 * patch like and comment counts in visible rows. An action bar item can open a dropdown of future
 * subevents.
 */
package net.lanranor.appgrade.entry;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.banner.HeaderBannerListFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.subevent.SubeventDropDownCursorAdapter;
import net.lanranor.appgrade.subevent.SubeventFragment;
import net.lanranor.contentmanager.EventContentManager;
import net.lanranor.contentmanager.SubeventManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Advertisement;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.model.Entry;
import net.lanranor.model.MenuApp;
import net.lanranor.model.Subevent;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.BarcodeReaderActivity;
import net.lanranor.util.DialogUtils;
import net.lanranor.util.Onboarding;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.ViewPagerFragment;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.FloatingActionButton;
import net.lanranor.views.LoadingView;
import net.lanranor.views.Toast;

public class EntryFragment extends HeaderBannerListFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Argument key under which newInstance stores the entry type that onCreate reads back.
     */
    private static final String ENTRY_TYPE = "entry_type";
    /**
     * Request code for the barcode reader; onActivityResult acts only on results that carry it.
     */
    public final static int CAMERA_REQUEST_CODE = 102;
    /**
     * Loaded entries in list order; a null element marks a slot where the adapter shows a
     * recommendation instead of an entry.
     */
    private ArrayList<Entry> mEntries = new ArrayList<Entry>();
    /**
     * Recommendations keyed by the row index (header excluded) at which they appear; it stays
     * empty unless loadRecommendations replaces it.
     */
    private HashMap<Integer, Entity> mRecommendations = new HashMap<Integer, Entity>();
    private EntryAdapter mAdapter;
    private View mView;
    private String mEntryType;
    private String mEntryAlias;
    private ListView mListViewSubevents;
    private LinearLayout mLinearLayoutDropdown;
    private ColoredTextView mTextViewAllEvents;
    private View mShadowView;
    TransitionDrawable mTransition;
    private MenuItem mDropDownItem;
    /**
     * Zero-based page of the last load request; loadItems resets it and loadMoreItems
     * pre-increments it.
     */
    private long mCurrentPage;
    protected boolean mHasMoreItems;
    protected boolean mIsLoading;
    private LoadingView mLoadingView;
    private int mEntryRecommendationInterval;
    private View mOnboardingHiddenView;
    private String mScreenName = "Timeline";
    /**
     * Set by onRefresh so that only the UPDATE_DONE broadcast that follows a user refresh is acted
     * on.
     */
    private boolean mIsRefreshing;

    /**
     * Builds the fragment with its entry type in the arguments, so the type survives recreation of
     * the fragment by the framework.
     */
    public static EntryFragment newInstance(String link) {
        EntryFragment entryFragment = new EntryFragment();
        Bundle args = new Bundle();
        args.putString(ENTRY_TYPE, link);
        entryFragment.setArguments(args);
        return entryFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoadingView = new LoadingView(getContext());
        // The type must be read before getEntryAlias, which builds the alias from it.
        mEntryType = getArguments().getString(ENTRY_TYPE);
        mEntryAlias = getEntryAlias();
        mIsFirstMenuItem = MenuApp.isFirstMenu("entry", mEntryType);
        // The resource must parse as an integer, or parseInt throws; the interval is needed before
        // loadRecommendations, which asks for that many recommendations.
        mEntryRecommendationInterval = Integer.parseInt(ResourceManager.getString(R.string.entry_recommendation_interval));
        retrieveAdvertisements();
        // Recommendations load synchronously before the first page is requested, so
        // buildEntryRecommendation can use them when that page arrives.
        loadRecommendations();
        loadItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_timeline, null);
        // Order matters: configureLayout finds the activity views the menu code uses,
        // configureEntryList creates mListView before configureHeader adds a header to it, and
        // showEmptyView needs the header built.
        configureLayout();
        configsOnCreateView();
        configureEntryList();
        configureHeader();
        configLeadCaptureButton();
        showEmptyView();
        return mView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_menu_timeline, menu);
        // The subevent dropdown is offered only on the first menu screen and only while the
        // current event differs from the app's own event.
        if (mIsFirstMenuItem && !AppgradeApplication.getAppEventSlug().equals(AppgradeApplication.getCurrentEventSlug())) {
            mDropDownItem = menu.findItem(R.id.dropdownSubevents);
            mDropDownItem.setVisible(true);
            configDropdowMenu();
            configureSubeventList();
        }
        // Closes a dropdown left open, for example when the menu is rebuilt while it is showing.
        if (mLinearLayoutDropdown.getVisibility() == View.VISIBLE) {
            hideSubeventListView();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            case R.id.dropdownSubevents: {
                mDropDownItem = item;
                // The item toggles the dropdown: GONE opens it, anything else closes it.
                if (mLinearLayoutDropdown.getVisibility() == View.GONE) {
                    showSubeventListView();
                } else {
                    hideSubeventListView();
                }
                consumed = true;
                break;
            }
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    private void configDropdowMenu() {
        mListViewSubevents = (ListView) getBaseActivity().findViewById(R.id.listViewSubevents);
        mTextViewAllEvents = (ColoredTextView) getBaseActivity().findViewById(R.id.textViewAllEvents);
        // The caption is built from the current event slug through a formatted string resource.
        mTextViewAllEvents.setText(ResourceManager.getString(R.string.subevent_button_all_subevents, AppgradeApplication.getCurrentEventSlug()));
        mTextViewAllEvents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String parentSlug = ResourceManager.getString("event_parent", AppgradeApplication.getCurrentEventSlug());
                SubeventFragment.newInstance("subevent_01", 0, false, true, parentSlug);
                hideSubeventListView();
                ((MainActivity) getBaseActivity()).prepareToChangeEvent(AppgradeApplication.getAppEventSlug());
            }
        });
        // Tapping the dimmed shadow behind an open dropdown closes it, as the back of a popup
        // would.
        mShadowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mLinearLayoutDropdown.getVisibility() == View.VISIBLE) {
                    hideSubeventListView();
                }
            }
        });
    }

    private void hideSubeventListView() {
        // Plays the slide-up animation, restores the open icon, fades the shadow back over 600 ms
        // and hides both views; it expects mDropDownItem to be set already.
        mLinearLayoutDropdown.startAnimation(android.view.animation.AnimationUtils.loadAnimation(AppgradeApplication.getContext(), R.anim.slide_up));
        mDropDownItem.setIcon(R.drawable.bt_open);
        mTransition.reverseTransition(600);
        mLinearLayoutDropdown.setVisibility(View.GONE);
        mShadowView.setVisibility(View.GONE);
    }

    private void showSubeventListView() {
        mLinearLayoutDropdown.setVisibility(View.VISIBLE);
        mLinearLayoutDropdown.startAnimation(android.view.animation.AnimationUtils.loadAnimation(getContext(), R.anim.slide_down));
        mDropDownItem.setIcon(R.drawable.bt_close);
        mShadowView.setVisibility(View.VISIBLE);
        // Runs the shadow's TransitionDrawable forward over 600 ms; hideSubeventListView reverses
        // it with the same duration.
        mTransition.startTransition(600);
    }

    private void configureSubeventList() {

        // retrieve subevents
        Cursor cursor = AppgradeDatabase.getInstance().retrieveAllFutureSubeventsByType("subevent_01", "");
        // The current selector is kept and set again after the adapter is attached, so the list
        // keeps its existing press highlight.
        Drawable selector = mListViewSubevents.getSelector();
        if (cursor.getCount() > 0) {
            SubeventDropDownCursorAdapter adapterSubevents = new SubeventDropDownCursorAdapter(getActivity(), cursor, true);
            mListViewSubevents.setAdapter(adapterSubevents);
            mListViewSubevents.setFastScrollEnabled(true);
            mListViewSubevents.setSelector(selector);
            mListViewSubevents.setDrawSelectorOnTop(true);
            mListViewSubevents.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    hideSubeventListView();
                    Subevent subevent = Subevent.retrieveDataByIdUsingParentSlug(id);
                    SubeventManager.init(subevent, getBaseActivity()).access();
                }
            });
            // The "all events" link appears only when there are five or more future subevents;
            // with one to four only the list shows.
            if (cursor.getCount() > 4) {
                mTextViewAllEvents.setVisibility(View.VISIBLE);
            }
        } else {
            // With no future subevents the menu item is hidden, so the empty dropdown can never be
            // opened.
            mDropDownItem.setVisible(false);
        }
    }

    private void configureLayout() {
        mOnboardingHiddenView = mView.findViewById(R.id.onboarding_hidden_view);
        // The dropdown and shadow live in the activity layout, not in this fragment's view, so
        // they are looked up through the base activity.
        mLinearLayoutDropdown = (LinearLayout) getBaseActivity().findViewById(R.id.linearLayoutDropdown);
        mShadowView = getBaseActivity().findViewById(R.id.shadowView);
        // The shadow's background must be a TransitionDrawable, or this cast throws.
        mTransition = (TransitionDrawable) mShadowView.getBackground();
        mSwipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    private void configsOnCreateView() {
        // When hosted inside a ViewPagerFragment the parent handles tracking and the title, so
        // both are skipped here.
        if (!(getParentFragment() instanceof ViewPagerFragment)) {
            trackPage(mScreenName);
            if (mIsFirstMenuItem && !AppgradeApplication.getAppEventSlug().equals(AppgradeApplication.getCurrentEventSlug())) {
                getBaseActivity().configureActionBar(ResourceManager.getString(R.string.event_name));
            } else {
                getBaseActivity().configureActionBar(ResourceManager.getTitle(mEntryType));
            }
        }
    }

    private void configureEntryList() {
        mListView = (ListView) mView.findViewById(R.id.listView);
        mAdapter = new EntryAdapter(getActivity(), getBaseActivity(), mEntries, mRecommendations, mEntryType);
        mListView.setAdapter(mAdapter);
        // The loading footer is not selectable and stays attached until a page comes back empty.
        mListView.addFooterView(mLoadingView, null, false);
        mListView.setClipToPadding(false);
        mListView.setDivider(null);
        mListView.setDrawSelectorOnTop(true);
        mListView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // The scroll listener is given the header count and adapter so it can map scroll positions
        // to rows and ask this fragment for more items.
        mListView.setOnScrollListener(new TimelineScrollListener(this, mListView.getHeaderViewsCount(), mAdapter));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((MainActivity) getBaseActivity()).closeDrawers();
                // Subtracts the single header view added by configureHeader, so i indexes mEntries
                // and mRecommendations.
                int i = position - 1;
                // With interval 5, a tap at position 6 gives i = 5; 5 % 5 == 0 and 5 / 5 = 1, so
                // it opens the recommendation if at least one exists, matching the null slot
                // buildEntryRecommendation put at index 5.
                if (i != 0 && i % mEntryRecommendationInterval == 0 && i / mEntryRecommendationInterval <= mRecommendations.size()) {
                    Entity entity = mRecommendations.get(i);
                    Analytics.sendRecommendation(mEntryType, "Clicked detail " + entity.getType(), entity.getName());
                    NavigationManager.open(getBaseActivity(), entity.getEntity(), entity.getId());
                } else {
                    Entry entry = mEntries.get(i);
                    Analytics.sendEvent("Timeline", "Timeline", entry.getMode(), entry.getName());
                    // Short posts open their own mode and link; other entries open the entry
                    // detail by row id.
                    if (entry.getType().equals("short_post")) {
                        NavigationManager.open(getBaseActivity(), entry.getMode(), entry.getLink());
                    } else if (entry.getType().equals("push") && ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug())) {
                        NavigationManager.open(getBaseActivity(), "entry", id, mEntries.get(i).getEventSlug());
                    } else {
                        NavigationManager.open(getBaseActivity(), "entry", id);
                    }
                }
            }
        });
    }

    protected void configureHeader() {
        mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.header_banner, null);
        if (mIsFirstMenuItem) {
            configureBannerImages();
            List<MenuApp> mHomeButtonsJson = MenuApp.retrieveHomeMenu();
            // Both shortcut buttons need at least two home menu items; otherwise the whole button
            // row is hidden and any single item goes unused.
            if (mHomeButtonsJson.size() > 1) {
                configureButton(mHeaderView, R.id.buttonFirst, mHomeButtonsJson.get(0));
                configureButton(mHeaderView, R.id.buttonSecond, mHomeButtonsJson.get(1));
            } else {
                mHeaderView.findViewById(R.id.layout_buttons).setVisibility(View.GONE);
            }
        } else {
            hideBannerAndButtonsOnHeaderView();
        }
        configurePersonPostHeaderButton();
        // The header is not selectable, so taps on it never reach the list's item click handler.
        mListView.addHeaderView(mHeaderView, null, false);
    }

    private void hideBannerAndButtonsOnHeaderView() {
        mHeaderView.findViewById(R.id.header_placeholder).setVisibility(View.GONE);
        mHeaderView.findViewById(R.id.header_image_view).setVisibility(View.GONE);
        mHeaderView.findViewById(R.id.layout_buttons).setVisibility(View.GONE);
    }

    private void configurePersonPostHeaderButton() {
        CardView cardPost = (CardView) mHeaderView.findViewById(R.id.card_post);
        // The post card appears only when the alias names a person_post type; tapping it while
        // logged out shows the login dialog instead of the post screen.
        if (getEntryAlias().contains("person_post")) {
            cardPost.setVisibility(View.VISIBLE);
            ((ColoredImageView) mHeaderView.findViewById(R.id.post_icon)).setImageResource(R.drawable.icon_note);
            ((TextView) mHeaderView.findViewById(R.id.send_hint)).setHint(R.string.timeline_post_description);
            cardPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (User.isLoggedIn()) {
                        getBaseActivity().switchContent(new EntryPostFragment());
                    } else {
                        DialogUtils.showLoginDialog(getBaseActivity());
                    }
                }
            });
            
        } else {
            cardPost.setVisibility(View.GONE);
        }        
    }

    private void configLeadCaptureButton() {
        // The lead capture button appears only on the first menu screen for a user whose team id
        // is nonzero.
        if (mIsFirstMenuItem && User.getTeamId() != 0) {
            FloatingActionButton addLeadButton = (FloatingActionButton) mView.findViewById(R.id.timeline_lead_button);
            // With the QR code flag set, only the icon changes; the click still opens the barcode
            // reader.
            if (ResourceManager.getFlag("qr_code_preference_enable")) {
                addLeadButton.setIconDrawable(getResources().getDrawable(R.drawable.icon_qrcode));
            }
            addLeadButton.setVisibility(View.VISIBLE);
            addLeadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getActivity(), BarcodeReaderActivity.class);
                    startActivityForResult(intent, CAMERA_REQUEST_CODE);
                }
            });
            // Points onboarding at the button, using the hidden view kept from configureLayout.
            Onboarding.lead(getActivity(), mOnboardingHiddenView, addLeadButton);
        }
    }

    private void configureButton(View header, int linearLayoutId, final MenuApp homeItem) {
        // The button shows the menu item's icon on its left and its info text in normal case; the
        // click sends analytics, then navigates to the item's mode and link.
        Button button = ((Button) header.findViewById(linearLayoutId));
        button.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(homeItem.getIcon()), null, null, null);
        button.setAllCaps(false);
        button.setText(homeItem.getInfo());
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Analytics.sendOpenDataEvent(mScreenName, mScreenName, homeItem.getInfo());
                NavigationManager.open(getBaseActivity(), homeItem.getMode(), homeItem.getLink());
            }
        });
    }

    @Override
    protected void showEmptyView() {
        if (mEntries.size() == 0) {
            // Texts come from keys built from the entry type; for type "push" the keys are
            // "push_empty_title" and "push_empty_description".
            String emptyTitleText = ResourceManager.getString(mEntryType + "_empty_title");
            String mEmptyDescriptionText = ResourceManager.getString(mEntryType + "_empty_description");
            int mEmptyDrawable = R.drawable.no_content_image;
            mHeaderView.findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
            ((ColoredTextView) mHeaderView.findViewById(R.id.empty_title)).setText(emptyTitleText);
            ((TextView) mHeaderView.findViewById(R.id.empty_description)).setText(mEmptyDescriptionText);
            ((ColoredImageView) mHeaderView.findViewById(R.id.empty_image)).setImageResource(mEmptyDrawable);
            // Push timelines show the empty texts without the image.
            if (mEntryType.equals("push")) {
                mHeaderView.findViewById(R.id.empty_image).setVisibility(View.GONE);
            }
        } else {
            mHeaderView.findViewById(R.id.empty_layout).setVisibility(View.GONE);
        }
    }

    private void retrieveAdvertisements() {
        mAdvertisementIds = Advertisement.retrieveIds("skin");
    }

    private void loadItems() {
        // A reload starts again from page zero with an empty list.
        mCurrentPage = 0;
        mEntries.clear();
        new EntryTask(mEntryAlias, mCurrentPage).execute();
    }

    protected void loadMoreItems() {
        // The page number is incremented before the task is built, so each call asks for the next
        // page.
        new EntryTask(mEntryAlias, ++mCurrentPage).execute();
    }

    /**
     * Fetches one page of entries off the main thread; the alias and page are fixed at
     * construction, so a result is always applied as the page it asked for.
     */
    private class EntryTask extends AsyncTask<Void, Void, ArrayList<Entry>> {
        private final String type;
        private final long page;

        EntryTask(String type, long page) {
            this.type = type;
            this.page = page;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the fetch and marks a load as in progress until
            // onPostExecute clears it.
            mIsLoading = true;
        }

        @Override
        protected ArrayList<Entry> doInBackground(Void... args) {
            // Runs on a background thread and touches no views or fields of the fragment.
            return Entry.retrieveAllData(type, page);
        }

        @Override
        protected void onPostExecute(ArrayList<Entry> data) {
            // A reload's first page replaces the list: two reloads in flight list each row once.
            if (page == 0) mEntries.clear();
            // Runs on the main thread, so changes to mEntries and the adapter happen there.
            updateEntryList(data);
            mIsLoading = false;
        }
    }

    private void updateEntryList(ArrayList<Entry> data) {
        // An empty page means the end: no more items are flagged and the loading footer is
        // removed.
        mHasMoreItems = data.size() > 0;
        if (mHasMoreItems) {
            mEntries.addAll(data);
            buildEntryRecommendation();
            mAdapter.updateData(mEntries, mRecommendations);
        } else {
            // Nothing in this class adds the footer back, so it stays removed after a later
            // reload.
            mListView.removeFooterView(mLoadingView);
        }
        showEmptyView();
    }

    private void loadRecommendations() {
        if (User.isLoggedIn() && !mEntryAlias.contains("push")) {
            mRecommendations = Bookmark.retrieveRandomRecommendations(mEntryRecommendationInterval);
        }
    }

    private void buildEntryRecommendation() {
        // Insert empty slots for recommendations into the entry list
        for (int i = mEntryRecommendationInterval; i < mEntries.size() && i / mEntryRecommendationInterval <= mRecommendations.size(); i = i + mEntryRecommendationInterval) {
            // An index that already holds a null slot from an earlier page is skipped, so running
            // this again after each page adds no duplicate slots.
            if (mEntries.get(i) != null) {
                mEntries.add(i, null);
            }
        }
    }

    /**
     * Returns the configured alias for "alias_" plus the type, or the type wrapped in single
     * quotes when none is set; type push with no alias gives 'push'.
     */
    private String getEntryAlias() {
        // Generate Entry Alias
        String types = ResourceManager.getAlias("alias_" + mEntryType);
        if (TextUtils.isEmpty(types)) {
            types = "'" + mEntryType + "'";
        }
        return types;
    }

    @Override
    public void onRefresh() {
        // Online, the spinner keeps running until the UPDATE_DONE broadcast handler stops it;
        // offline it is stopped at once and a no-connection toast is shown.
        if (Reachability.isConnected()) {
            mIsRefreshing = true;
            Analytics.sendClickEvent("Home", "Refresh", "Online");
            getActivity().startService(new Intent(getActivity(), EventContentManager.class));
        } else {
            mIsRefreshing = true;
            Analytics.sendClickEvent("Home", "Refresh", "Offline");
            mSwipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.no_connection_alt), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful capture from the barcode reader is handled; the text it returns under
        // captured_text opens a lead.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CAMERA_REQUEST_CODE:
                    NavigationManager.openLead(getBaseActivity(), data.getExtras().getString("captured_text"));
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Receivers are registered on resume and removed on pause, so broadcasts change the list
        // only while this fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdateMessageReceiver, new IntentFilter("UPDATE_DONE"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdateEntryReceiver, new IntentFilter("update_entry"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mTimelineReceiver, new IntentFilter("bookmark_count"));
        getBaseActivity().setBannerBehavior(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mTimelineReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateEntryReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateMessageReceiver);
    }

    private BroadcastReceiver mUpdateEntryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadItems();
        }
    };

    private BroadcastReceiver mUpdateMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only after a refresh started here: it clears the adapter's ignore list, stops
            // the spinner, shows the up-to-date toast and reloads from page zero.
            if (mIsRefreshing) {
                mAdapter.mIdIgnoreUpdateBroadcastList.clear();
                mIsRefreshing = false;
                Toast.makeText(context, ResourceManager.getString(R.string.up_to_date), Toast.LENGTH_SHORT).show();
                mSwipeRefreshLayout.setRefreshing(false);
                loadItems();
            }
        }
    };

    private BroadcastReceiver mTimelineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String eventSlug = intent.getExtras().getString("event_slug");
            int likeCount = intent.getExtras().getInt("like_count");
            int commentCount = intent.getExtras().getInt("comment_count");
            int position = intent.getExtras().getInt("position");
            long entityId = intent.getExtras().getLong("entity_id");

            // First is shifted by the header count so it can be compared with the adapter position
            // sent in the broadcast.
            int first = mListView.getFirstVisiblePosition() - mListView.getHeaderViewsCount();
            int last = mListView.getLastVisiblePosition();

            // Skip update when entry had been updated
            if (mAdapter.mIdIgnoreUpdateBroadcastList.contains(entityId)) {
                return;
            }

            // ignore update outside visible position
            if (position < first || position > last) {
                return;
            }
            // ignore update for invisible item
            View v = mListView.getChildAt(position - first);
            if (v == null) {
                return;
            }
            // Visible text is patched only when the adapter reports that the counts changed for
            // that position, and each count view is set only when the row layout contains it.
            if (mAdapter.updateCount(position, eventSlug, entityId, likeCount, commentCount)) {
                TextView textViewLike = (TextView) v.findViewById(R.id.like_count);
                if (textViewLike != null) {
                    textViewLike.setText(String.valueOf(likeCount));
                }
                TextView textViewComment = (TextView) v.findViewById(R.id.comment_count);
                if (textViewComment != null) {
                    textViewComment.setText(String.valueOf(commentCount));
                }
            }
        }
    };
}
