/*
 * Shows the webview entries of one type from the local database, either opening a lone entry
 * directly or listing them with a search box. newInstance stores the type in the arguments,
 * onCreateView reads it into mListType, and onActivityCreated calls configureList, which queries
 * by type and the current search text. It then picks showContent or showList. Opening an entry
 * from either path goes through switchToWebviewFragment, and for "person_webview" the entry's info
 * first passes through parsePersonWebview. Typing in the search view stores a normalized query in
 * mSearch and reruns configureList through update, once mDatabase has been set.
 */
package net.lanranor.appgrade.webview;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.framework.app.ListFragment;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.util.BitmapUtils;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.StringNormalizer;

public class WebviewListFragment extends ListFragment {

    /**
     * Key under which newInstance stores the type and onCreateView reads it back.
     */
    private static final String WEBVIEW_TYPE = "webview_type";
    private AppgradeDatabase mDatabase;

    /**
     * Starts empty so the first load can open a single entry directly; any non-empty query keeps
     * the list shown even when only one row matches.
     */
    private String mSearch = "";

    /**
     * The link given here becomes mListType, which configureList, the action bar title and
     * getPageName all rely on.
     */
    public static ContentFragment newInstance(String link) {

        final WebviewListFragment customMenuItemFragment = new WebviewListFragment();

        final Bundle args = new Bundle();
        args.putString(WEBVIEW_TYPE, link);
        customMenuItemFragment.setArguments(args);

        return customMenuItemFragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {

        getBaseActivity().setBannerBehavior(View.VISIBLE);
        setHasOptionsMenu(true);

        mListEntity = "webview";
        // getArguments() is only filled when the fragment was built through newInstance.
        mListType = getArguments().getString(WEBVIEW_TYPE);

        getBaseActivity().configureActionBar(ResourceManager.getTitle(mListType));

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Pull-to-refresh is off; the list is rebuilt only by update, which the search listener
        // calls.
        mSwipeRefreshLayout.setEnabled(false);
        // Runs after the base setup in super.onActivityCreated has finished.
        configureList();
    }

    private void configureList() {
        // Set here, so the search listener skips update until this first call has run.
        mDatabase = AppgradeDatabase.getInstance();
        final Cursor cursor = mDatabase.retrieveWebviewByType(mListType, mSearch);
        // Example: one row with an empty search opens it directly; one row while searching "ab"
        // still goes to showList; zero rows go to showList, which shows the empty view.
        final boolean isSingleContent = cursor.getCount() == 1 && mSearch.equals("");
        if (isSingleContent) {
            showContent(cursor);
        } else {
            showList(cursor);
        }
    }

    private void showContent(Cursor cursorWebViews) {
        cursorWebViews.moveToFirst();
        String info = cursorWebViews.getString(cursorWebViews.getColumnIndex("info"));
        String content;
        // Only "person_webview" entries hold participant placeholders; every other type uses info
        // as it is.
        if (mListType.equals("person_webview")) {
            content = parsePersonWebview(info);
        } else {
            content = info;
        }
        createSingleWebView(cursorWebViews.getString(cursorWebViews.getColumnIndex("mode")), cursorWebViews.getString(cursorWebViews.getColumnIndex("name")), content);
    }

    /**
     * Replaces every copy of the first <%tag%> found with the current participant's value, then
     * recurses on the result. Example: "a?id=<%id%>&n=<%name%>" with participant 42 becomes
     * "a?id=42&n=<%name%>"; the next call fills the name. The call after that finds no "<%", so
     * substring(1, -1) throws and the finished string is returned.
     */
    private String parsePersonWebview(String URL) {

        Person person = Person.retrieveSimpleData(User.getParticipantId());
        String parsedURL = URL;

        try {
            // Indices come from URL but are applied to parsedURL; both are the same string at this
            // point. A missing "<%" or "%>", or "%>" placed before "<%", makes substring throw.
            String tag = parsedURL.substring(URL.indexOf("<%") + 2, URL.indexOf("%>"));
            switch (tag) {
                case "id":
                    parsedURL = parsedURL.replace("<%" + tag + "%>", String.valueOf(User.getParticipantId()));
                    break;
                case "name":
                    parsedURL = parsedURL.replace("<%" + tag + "%>", person.getName());
                    break;
                case "type":
                    parsedURL = parsedURL.replace("<%" + tag + "%>", person.getType());
                    break;
                case "email":
                    parsedURL = parsedURL.replace("<%" + tag + "%>", person.getMail());
                    break;
                case "team":
                    parsedURL = parsedURL.replace("<%" + tag + "%>", String.valueOf(person.getTeam()));
                    break;
                case "credential_id":
                    parsedURL = parsedURL.replace("<%" + tag + "%>", person.getCredentialId());
                    break;
                case "apid":
                    parsedURL = parsedURL.replace("<%" + tag + "%>", person.getApid());
                    break;
                case "job_title":
                    parsedURL = parsedURL.replace("<%" + tag + "%>", person.getJobTitle());
                    break;
                case "phone":
                    parsedURL = parsedURL.replace("<%" + tag + "%>", person.getPhone());
                    break;
                case "company":
                    parsedURL = parsedURL.replace("<%" + tag + "%>", person.getCompanyName());
                    break;
                case "premium":
                    parsedURL = parsedURL.replace("<%" + tag + "%>", String.valueOf(person.getPremium()));
                    break;
                default:
                    // Unknown tag: nothing was replaced, so recursing would never end
                    return parsedURL;
            }
            // Each pass removes at least one placeholder, so the recursion ends once none are
            // left.
            parsedURL = parsePersonWebview(parsedURL);

        } catch (StringIndexOutOfBoundsException e) {}

        return parsedURL;
    }

    private void createSingleWebView(String mode, String name, String info) {
            // Pops the top back-stack entry before switching, so going back skips this one-entry
            // list.
            getFragmentManager().popBackStack();
            switchToWebviewFragment(mode, info, name);
    }

    private void showList(Cursor cursorWebViews) {

        mListView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
        // The default selector is saved here, and the list starts out plain; divider, selector and
        // draw-on-top are restored only when there are rows to show.
        Drawable selector = mListView.getSelector();
        mListView.setDividerHeight(0);
        mListView.setSelector(android.R.color.transparent);
        mListView.setDrawSelectorOnTop(false);
        if (cursorWebViews.getCount() > 0) {

            mListView.setSelector(selector);
            mListView.setDividerHeight(1);
            mListView.setDrawSelectorOnTop(true);

            final SimpleCursorAdapter simpleCursorAdapter = new SimpleCursorAdapter(
                    getActivity(), R.layout.cell_image_text,
                    cursorWebViews, new String[]{ "name",
                    "icon" },
                    new int[]{ R.id.text1 },
                    CursorAdapter.FLAG_AUTO_REQUERY) {
                // Does all the row binding itself: sets the name as text and puts the icon on the
                // left, tinted with the section color.
                @Override
                public void bindView(final View view, final Context context,
                                     final Cursor cursor) {
                    final String iconName = cursor
                            .getString(cursor.getColumnIndex("icon"));
                    final String title = cursor
                            .getString(cursor.getColumnIndex("name"));
                    final TextView textview = (TextView) view;
                    // getResourceIdByName returns 0 when no "icon_" drawable exists, and in that
                    // case the row is left without an icon.
                    int iconResId = getResourceIdByName(iconName,"drawable");
                    textview.setText(title);
                    if (iconResId != 0) {
                        textview.setCompoundDrawablesWithIntrinsicBounds(
                            getResources().getDrawable(
                                    iconResId),
                            null, null, null);
                        BitmapUtils.tintCompoundDrawables(textview,
                                R.color.list_section_color);

                    }
                }
            };
            mListView.setAdapter(simpleCursorAdapter);

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // id is the clicked row's id, and the row is fetched again by that id to read
                    // info, mode and name.
                    Cursor cursor = mDatabase.retrieveWebviewById(id);
                    cursor.moveToFirst();
                    String info = cursor.getString(cursor.getColumnIndex("info"));
                    String mode = cursor.getString(cursor.getColumnIndex("mode"));
                    String content;
                    if (mListType.equals("person_webview")) {
                        content = parsePersonWebview(info);
                    } else {
                        content = info;
                    }
                    String title = cursor.getString(cursor.getColumnIndex("name"));
                    switchToWebviewFragment(mode, content, title);

                }
            });
        } else {
            // Passes true only while a search is active, so the empty view can tell no results
            // apart from no entries.
            showEmptyView(TextUtils.isEmpty(mSearch) ? false : true);
        }
    }

    private void switchToWebviewFragment(String mode, String body, String title) {
        Fragment fragment;
        // Only the third argument to newInstance differs between "html" and every other mode.
        if(mode.equals("html")) {
            fragment = WebViewFragment.newInstance(body, title, false, false, mode, "Custom Item");
        } else {
            fragment = WebViewFragment.newInstance(body, title, true, false, mode, "Custom Item");
        }
        // Hides the keyboard, which the search view may have opened, before the content is
        // switched.
        KeyboardResources.hideKeyboard(getActivity());
        getBaseActivity().switchContent(fragment);
    }

    /**
     * Looks up a resource by name with the "icon_" prefix, for example "star" finds drawable
     * icon_star; it returns 0 when there is no match.
     */
    private int getResourceIdByName(String resourceName, String type) {
        String packageName = getActivity().getPackageName();
        return getActivity().getResources().getIdentifier("icon_" + resourceName, type, packageName);
    }

    @Override
    protected String getPageName() {
        // Includes the type, so each webview list gets its own page name.
        return "Custom Menu Item " + mListType;
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        final MenuItem searchItem = menu
                .findItem(R.id.menu_search);
        final SearchView searchView = (SearchView) MenuItemCompat
                .getActionView(searchItem);

        // When the menu is rebuilt, a running search is shown again in the expanded view;
        // clearFocus keeps the keyboard from popping up.
        if (!TextUtils.isEmpty(mSearch)) {
            searchView.setQuery(mSearch, false);
            searchView.setIconified(false);
            searchView.clearFocus();
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu,
                                    final MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_entity_webview, menu);
        configureActionBarSearch(menu);
    }

    private void configureActionBarSearch(Menu menu) {

        // Retrieve the SearchView
        final MenuItem searchItem = menu.findItem(R.id.menu_search);
        final SearchView searchView = (SearchView) MenuItemCompat
                .getActionView(searchItem);

        // The hint text is taken from ResourceManager rather than from the menu resource.
        searchView.setQueryHint(ResourceManager.getString(R.string.menu_search));

        // Configure SearchView
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                KeyboardResources.hideKeyboard(getActivity());
                // Returning false leaves the default submit handling in place; filtering already
                // happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String searchText) {
                // The query is normalized before use, so the database search gets the same form
                // whatever is typed.
                mSearch = StringNormalizer.normalize(searchText);
                if (mDatabase != null) {
                    update();
                }
                return false;
            }
        });
    }

    @Override
    protected void update() {
        // Reruns the query with the current mSearch, so an empty query with one match opens that
        // entry directly.
        configureList();
    }
}
