/*
 * Checks the main activity under Robolectric on a host prepared before each test. It covers a
 * first launch, drawer navigation and back, an unknown module, recreation, and an intent that
 * names an entity. The screen in view is the fragment in the content frame of the support fragment
 * manager.
 */
package net.lanranor.appgrade.main;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.Menu;

import net.lanranor.R;
import net.lanranor.appgrade.UnknownEntityFragment;
import net.lanranor.appgrade.company.CompanyDetailFragment;
import net.lanranor.appgrade.company.CompanyFragment;
import net.lanranor.appgrade.entry.EntryFragment;
import net.lanranor.appgrade.product.ProductFragment;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.support.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app starts on a fresh install, seeds, and shows its drawer and home; navigation and deep links. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test starts from the host state Host.start sets up.
        Host.start();
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static MainActivity start(Intent intent) throws Exception {
        // setup brings the activity to resumed, and Host.settle runs before the caller reads
        // anything.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Host.settle();
        return controller.get();
    }

    @Test
    public void freshInstallShowsTheBundledMenuAndTheTimelineAsHome() throws Exception {
        MainActivity activity = start(null);
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        // every main_menu row but the leads (no team) and matchmaking (signed out)
        assertEquals(17, menu.size());
        assertEquals("Timeline", menu.getItem(0).getTitle().toString());
        assertTrue(shown(activity) instanceof EntryFragment);
        // The home screen is placed without a back stack entry.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aDrawerItemOpensItsModuleAndBackReturnsHome() throws Exception {
        MainActivity activity = start(null);
        NavigationView navigation = (NavigationView) activity.findViewById(R.id.navigation_view);
        // Runs drawer item id 4 as a tap would; the assertion ties it to the company list, and id
        // 5 below to the product list.
        navigation.getMenu().performIdentifierAction(4, 0);
        Host.settle();
        assertTrue(shown(activity) instanceof CompanyFragment);

        // Back from a module returns to the home screen.
        activity.onBackPressed();
        Host.settle();
        assertTrue(shown(activity) instanceof EntryFragment);

        // A module name with no matching screen opens a placeholder screen instead of failing.
        NavigationManager.open(activity, "no_such_module", "x");
        Host.settle();
        assertTrue(shown(activity) instanceof UnknownEntityFragment);
    }

    @Test
    public void aRecreatedActivityKeepsItsScreenAndItsDrawerStillOpensModules() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();
        ((NavigationView) controller.get().findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(4, 0);
        Host.settle();
        // recreate destroys the activity and creates a new one from saved state; the new instance
        // must restore the company screen and still have a drawer that opens modules.
        controller.recreate();
        Host.settle();
        // controller.get returns the recreated instance; the one from before recreate is not used
        // again.
        MainActivity activity = controller.get();
        assertTrue(shown(activity) instanceof CompanyFragment);
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(5, 0);
        Host.settle();
        assertTrue(shown(activity) instanceof ProductFragment);
    }

    @Test
    public void anIntentNamingAnEntityOpensItsDetail() throws Exception {
        // A plain launch runs first; the intent launch is a second activity on the same host
        // state.
        start(null);
        // The extras give the entity type, its id as a string and an event slug; with them the
        // activity opens that entity's detail instead of home.
        Intent intent = new Intent().putExtra("entity_name", "company").putExtra("element_id", "201").putExtra("event_slug", "smwsp");
        MainActivity activity = start(intent);
        assertTrue(shown(activity) instanceof CompanyDetailFragment);
    }
}
