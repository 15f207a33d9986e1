/*
 * Runs the event's main screen: a navigation drawer built from the stored menu, a header with the
 * signed-in person, a bottom banner and a content frame. onCreate wires the views, registers three
 * local receivers and starts the content services. Content is built at once only if the database
 * already holds a menu for the current event; otherwise mContentReceiver builds it when the config
 * broadcast arrives. showContent and restoreContent set mContentReady and mShownEventSlug, which
 * gate onNewIntent and the receivers. An event switch goes through prepareToChangeEvent, which
 * either shows the event at once or waits behind a progress dialog for mUpdateDoneReceiver to call
 * changeEvent.
 */
package net.lanranor.appgrade.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.AppContentManager;
import net.lanranor.contentmanager.ContentManager;
import net.lanranor.contentmanager.EventContentManager;
import net.lanranor.contentmanager.UpdateMailManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.model.Advertisement;
import net.lanranor.model.MenuApp;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.ListFragmentManager;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.PersonCircleImageView;

/**
 * The app's main screen: a drawer with the event's menu, the action bar and the content frame,
 * whose first screen (home) is the first row of the menu. On a fresh install it waits for the
 * bundled content to be seeded before it builds them.
 */
public class MainActivity extends BaseActivity implements AndroidFragmentApplication.Callbacks {

    /**
     * A screen that handles Back itself while it is shown.
     */
    public interface OnBackPressedListener {
        /**
         * Called by onBackPressed in place of closing the drawer or the default Back while a
         * listener is set. Back reaches neither of those until the listener is set to null again.
         */
        void doBack();
    }

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private NavigationView mNavigationView;
    private List<MenuApp> mMenuList = new ArrayList<>();
    /**
     * Set by the shown screen through setOnBackPressedListener. While it is non-null it takes
     * every Back press.
     */
    private OnBackPressedListener mOnBackPressedListener;
    /**
     * Slug of the event whose menu and home screen are on display. mUpdateDoneReceiver compares it
     * with the current slug to tell whether an event switch is still waiting to be shown.
     */
    private String mShownEventSlug;
    /**
     * False until showContent or restoreContent has built the screen. Until then onNewIntent only
     * stores the intent, mUpdateDoneReceiver does nothing, and mContentReceiver may still build
     * the screen.
     */
    private boolean mContentReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mNavigationView = (NavigationView) findViewById(R.id.navigation_view);
        mNavigationView.inflateHeaderView(R.layout.drawer_header);
        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                openMenuItem(item.getItemId());
                return true;
            }
        });
        // Tapping the drawer header closes the drawer and opens the login screen, with MODE_LOGIN
        // as both mode and link.
        mNavigationView.getHeaderView(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawers();
                NavigationManager.open(MainActivity.this, ListFragmentManager.MODE_LOGIN, ListFragmentManager.MODE_LOGIN);
            }
        });
        // Both description strings are app_name. The toggle ties the action bar's home button to
        // opening and closing the drawer.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.app_name, R.string.app_name);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(AppgradeApplication.mainColor));
        }

        // Registered here and unregistered in onDestroy, so the receivers work for the whole life
        // of the activity, also while it is in the background.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(mLoginReceiver, new IntentFilter("login_broadcast"));
        broadcastManager.registerReceiver(mContentReceiver, new IntentFilter(ContentManager.CONFIG_BROADCAST));
        broadcastManager.registerReceiver(mUpdateDoneReceiver, new IntentFilter(ContentManager.UPDATE_DONE));

        // The bundled content is seeded (first start) and then brought up to date.
        startService(new Intent(this, AppContentManager.class));
        startService(new Intent(this, UpdateMailManager.class));

        // With no menu for the current event, as on a fresh install before seeding, nothing is
        // built here. mContentReceiver builds the screen once the config broadcast finds the menu
        // stored.
        if (AppgradeDatabase.getInstance().hasMenuByEventSlug(AppgradeApplication.getCurrentEventSlug())) {
            // A fresh start builds everything and opens home. After a restore the fragment manager
            // already holds the screens, so only the menu, header and banner are set up again and
            // home is not reopened over them.
            if (savedInstanceState == null) showContent();
            else restoreContent();
        }
    }

    /**
     * Configures the menu, drawer header and banner again around the restored screens.
     */
    private void restoreContent() {
        mContentReady = true;
        mShownEventSlug = AppgradeApplication.getCurrentEventSlug();
        configureMainMenu();
        configureMenuPersonInfo();
        configureBanner();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the old one so that openIntentEntity reads its extras. If the
        // screen is not built yet, showContent opens it later from the stored intent.
        setIntent(intent);
        if (mContentReady) openIntentEntity();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Matches the drawer icon to the drawer's restored open or closed state.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button to open or close the drawer; any other item goes to
        // the default handling.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.unregisterReceiver(mLoginReceiver);
        broadcastManager.unregisterReceiver(mContentReceiver);
        broadcastManager.unregisterReceiver(mUpdateDoneReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Order matters: a screen's listener wins over closing the drawer, and the activity itself
        // only handles Back when neither applies.
        if (mOnBackPressedListener != null) {
            mOnBackPressedListener.doBack();
        } else if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        mOnBackPressedListener = onBackPressedListener;
    }

    public void closeDrawers() {
        mDrawerLayout.closeDrawers();
    }

    /**
     * Shows the menu, the home screen, the banner, and what the intent names.
     */
    private void showContent() {
        // A restricted event is entered through its sign-in.
        if (ResourceManager.getFlag("event_restricted") && !User.isLoggedIn()
                && AppgradeApplication.getCurrentEventSlug().equals(AppgradeApplication.getAppEventSlug())) {
            // The redirect applies only while the current event is the app's own event (the two
            // slugs are equal), so a switched-to subevent is not sent here. NEW_TASK with
            // CLEAR_TASK empties the task so Back from the sign-in cannot return to this screen,
            // and finish ends this instance too.
            startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
            return;
        }
        // Set before building, so onNewIntent and the receivers treat the screen as shown from
        // here on.
        mContentReady = true;
        mShownEventSlug = AppgradeApplication.getCurrentEventSlug();
        configureMainMenu();
        configureMenuPersonInfo();
        configureBanner();
        selectHome();
        openIntentEntity();
    }

    private void configureMainMenu() {
        // configMainMenu fills the drawer's menu and returns the rows it used. openMenuItem looks
        // up taps in this list by id.
        mMenuList = MenuApp.configMainMenu(mNavigationView.getMenu());
        mNavigationView.setBackgroundColor(AppgradeApplication.sideMenuColor);
    }

    private void openMenuItem(int itemId) {
        for (MenuApp menuApp : mMenuList) {
            // Drawer item ids are the menu rows' ids cast to int, so a tap is matched against the
            // cast row id.
            if ((int) menuApp.getId() != itemId) continue;
            if (menuApp.getMode().equals("lead")) {
                // The lead item loses its "new" tag once it is opened.
                getSharedPreferences(AppgradeApplication.getCurrentEventSlug(), Context.MODE_PRIVATE).edit()
                        .putBoolean("isLeadMenuNew", false).apply();
                // Rebuilding the menu applies the preference just written to the drawer.
                configureMainMenu();
            }
            mNavigationView.setCheckedItem(itemId);
            closeDrawers();
            // The row that isFirstMenu recognizes as home goes through selectHome, which clears
            // the back stack; any other row is opened on top by NavigationManager.
            if (MenuApp.isFirstMenu(menuApp.getMode(), menuApp.getLink())) selectHome();
            else NavigationManager.open(this, menuApp.getMode(), menuApp.getLink());
            // Stops at the first row with the tapped id. A tap with no matching row does nothing.
            return;
        }
    }

    /**
     * Opens the first row of the menu as the first screen, with nothing behind it.
     */
    public void selectHome() {
        Cursor cursor = AppgradeDatabase.getInstance().retrieveFirstMenu(MenuApp.TYPE_MAIN_MENU);
        // Nothing is replaced when the table has no main-menu row or the activity is finishing.
        if (cursor.moveToFirst() && !isFinishing()) {
            String mode = cursor.getString(cursor.getColumnIndex("mode"));
            String link = cursor.getString(cursor.getColumnIndex("link"));
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Popping with a null name and INCLUSIVE removes every back-stack entry, so home
            // becomes the only screen and Back from it leaves the activity.
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, ListFragmentManager.open(mode, link))
                    .commitAllowingStateLoss();
        }
        // The cursor is closed whether or not a row was found.
        cursor.close();
    }

    /**
     * Shows the signed-in person's photo and name at the top of the drawer, or the event's name.
     */
    public void configureMenuPersonInfo() {
        View header = mNavigationView.getHeaderView(0);
        PersonCircleImageView picture = (PersonCircleImageView) header.findViewById(R.id.drawer_header_person_picture);
        TextView name = (TextView) header.findViewById(R.id.drawer_header_person_name);
        header.setBackgroundColor(AppgradeApplication.mainColor);
        if (User.isLoggedIn()) {
            // Data of the signed-in person for the current event. The photo is loaded by URL, and
            // an empty one falls back to the placeholder.
            Person person = Person.retrieveMyData(AppgradeApplication.getCurrentEventSlug());
            name.setText(person.getName());
            if (!TextUtils.isEmpty(person.getPhoto())) ImageLoader.getInstance().displayImage(person.getPhoto(), picture);
            else picture.setImageResource(R.drawable.person_placeholder);
        } else {
            name.setText(ResourceManager.getString(R.string.event_name));
            picture.setImageResource(R.drawable.person_placeholder);
        }
    }

    private void configureBanner() {
        ImageView banner = (ImageView) findViewById(R.id.bottom_banner);
        ArrayList<Long> ids = Advertisement.retrieveIds(Advertisement.ADVERTISEMENT_TYPE_BANNER);
        // The tag also marks whether a banner exists. It is cleared first and set to the link only
        // when an ad row is found, and setBannerBehavior reads it.
        banner.setTag(null);
        if (ids.isEmpty()) return;
        // Only the first banner id is shown; for example, with ids [7, 9] the banner shows
        // advertisement 7.
        Cursor cursor = AppgradeDatabase.getInstance().retrieveAdvertisementById(ids.get(0));
        if (cursor.moveToFirst()) {
            final String mode = cursor.getString(cursor.getColumnIndex("mode"));
            final String link = cursor.getString(cursor.getColumnIndex("link"));
            ImageLoader.getInstance().displayImage(cursor.getString(cursor.getColumnIndex("photo")), banner);
            banner.setTag(link);
            banner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NavigationManager.open(MainActivity.this, mode, link);
                }
            });
        }
        cursor.close();
    }

    @Override
    public void setBannerBehavior(int visibility) {
        // Only a banner that the event has is shown.
        View banner = findViewById(R.id.bottom_banner);
        // Example: setBannerBehavior(View.VISIBLE) with no banner row finds a null tag and keeps
        // the view GONE; with a row it becomes VISIBLE.
        banner.setVisibility(banner.getTag() != null ? visibility : View.GONE);
    }

    /**
     * Opens what a push or an alarm names: "entity_name" (a module), "element_id" (an id or a list
     * type) and "event_slug".
     */
    private void openIntentEntity() {
        Intent intent = getIntent();
        String entityName = intent.getStringExtra("entity_name");
        String elementId = intent.getStringExtra("element_id");
        // Both extras are needed; if either is empty nothing opens.
        if (TextUtils.isEmpty(entityName) || TextUtils.isEmpty(elementId)) return;
        // Removing the entity name makes the intent inert, so the same push is not opened again
        // when showContent runs later, for example inside changeEvent below.
        intent.removeExtra("entity_name");
        String eventSlug = intent.getStringExtra("event_slug");
        if (!TextUtils.isEmpty(eventSlug) && !eventSlug.equals(AppgradeApplication.getCurrentEventSlug())) {
            // The event is switched before the entity opens. For an event with no stored menu, the
            // switch finishes in the background behind a progress dialog.
            prepareToChangeEvent(eventSlug);
        }
        NavigationManager.open(this, entityName, elementId);
    }

    /**
     * Switches to another event: its content is brought in first when the app has none of it.
     */
    public void prepareToChangeEvent(String eventSlug) {
        // The current slug is set first, so hasMenuByEventSlug, changeEvent and later broadcasts
        // all see the new event.
        AppgradeApplication.setCurrentEventSlug(eventSlug);
        if (AppgradeDatabase.getInstance().hasMenuByEventSlug(eventSlug)) {
            changeEvent();
        } else {
            // With no stored menu the screen stays on the old event. Once the update is done,
            // mUpdateDoneReceiver sees the slug differ from mShownEventSlug and calls changeEvent.
            showProgressDialog(ResourceManager.getString(R.string.subevent_loading));
        }
        // The event's content is fetched in both cases, to seed a new event or to refresh one
        // already stored.
        startService(new Intent(this, EventContentManager.class).putExtra("event_slug", eventSlug));
    }

    /**
     * Shows the current event: its colours, menu, drawer header, banner and home screen.
     */
    public void changeEvent() {
        // Reloads the app-wide settings, such as mainColor, for the current event before anything
        // is drawn with them.
        AppgradeApplication.reconfigure();
        if (getSupportActionBar() != null)
            getSupportActionBar().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(AppgradeApplication.mainColor));
        // Asks for the options menu to be rebuilt for the new event.
        supportInvalidateOptionsMenu();
        showContent();
    }

    @Override
    public void exit() {
    }

    private final BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // After a sign-in the menu is rebuilt, and the header switches from the event name to
            // the signed-in person.
            configureMainMenu();
            configureMenuPersonInfo();
        }
    };

    /**
     * On a fresh install the first screens wait for the bundled menu and config.
     */
    private final BroadcastReceiver mContentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // mContentReady is set by showContent, so config broadcasts after the screen is built
            // do nothing. The menu check waits until seeding has stored the menu.
            if (!mContentReady && AppgradeDatabase.getInstance().hasMenuByEventSlug(AppgradeApplication.getCurrentEventSlug())) {
                AppgradeApplication.reconfigure();
                showContent();
            }
        }
    };

    /**
     * An update of the event that another screen switched to (a subevent's sign-in) shows it.
     */
    private final BroadcastReceiver mUpdateDoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A differing slug means the current event changed without being shown, as
            // prepareToChangeEvent does for an event with no stored menu. The dialog is then
            // dismissed and the new event shown; otherwise only the menu is refreshed with the
            // updated data.
            if (mContentReady && !AppgradeApplication.getCurrentEventSlug().equals(mShownEventSlug)) {
                dismissProgressDialog();
                changeEvent();
            } else if (mContentReady) {
                configureMainMenu();
            }
        }
    };
}
