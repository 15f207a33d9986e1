/*
 * Checks subevents through the app's navigation, switching the current event and logging in to a
 * restricted subevent. withText finds a view by the text it shows. tap climbs from that view to
 * the nearest clickable ancestor and clicks it, then waits for the app to settle. One test marks a
 * subevent as a favourite, enters it and leaves it through the timeline's dropdown. The other
 * enters a restricted subevent through its own login form.
 */
package net.lanranor.appgrade.subevent;

import android.support.v4.app.Fragment;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.Window;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.entry.EntryFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.support.Host;
import net.lanranor.util.ResourceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Subevents: the list and a detail, entering one and going back, a restricted one's login. */
@RunWith(RobolectricTestRunner.class)
public class SubeventTest {

    /**
     * Depth-first through the view tree, it returns the first TextView whose whole text equals the
     * given text, or null.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The text is a string resource id, resolved with ResourceManager so that it matches the label
     * the app shows.
     */
    private static void tap(MainActivity activity, int text) throws Exception {
        // A label is often not clickable itself, so the loop climbs to the first ancestor with a
        // click listener.
        View view = withText(Host.shown(activity).getView(), ResourceManager.getString(text));
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        Host.click(view);
    }

    @Test
    public void aSubeventIsFavouredEnteredAndLeftFromTheTimeline() throws Exception {
        MainActivity activity = Host.launch();
        // Opening by a slug string shows the list of subevents, while opening by a numeric id, as
        // in the next call, shows that subevent's detail.
        NavigationManager.open(activity, "subevent", "subevent_01");
        Host.settle();
        assertTrue(Host.texts(Host.shown(activity).getView()).toString(), Host.texts(Host.shown(activity).getView()).contains("VIP Lounge"));
        // a row without a menu of its own opens the detail
        NavigationManager.open(activity, "subevent", 901);
        Host.settle();
        // The favourite button is found by its "off" label, and tapping it stores an active
        // 'favorite' bookmark for 901.
        tap(activity, R.string.subevent_button_favorite_off);
        assertEquals(1, Host.count("SELECT COUNT(*) FROM bookmark WHERE type = 'favorite' AND mode = 'subevent' AND link = '901' AND active = 1"));

        // Entering switches the current event slug to the subevent's own and shows its timeline,
        // with its own navigation menu.
        tap(activity, R.string.subevent_access);
        assertEquals("smwsp-awards", AppgradeApplication.getCurrentEventSlug());
        assertTrue(Host.shown(activity) instanceof EntryFragment);
        assertEquals("Agenda", activity.<android.support.design.widget.NavigationView>findViewById(R.id.navigation_view).getMenu().getItem(1).getTitle().toString());

        // the timeline's dropdown, then its way back to all events
        // (the action bar's menu, as the host builds it)
        Menu menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.dropdownSubevents));
        Host.settle();
        View allEvents = activity.findViewById(R.id.textViewAllEvents);
        assertTrue(allEvents.isShown());
        // The "all events" entry goes back to the parent event's slug.
        Host.click(allEvents);
        assertEquals("smwsp", AppgradeApplication.getCurrentEventSlug());
    }

    @Test
    public void aRestrictedSubeventAsksForItsOwnLogin() throws Exception {
        MainActivity activity = Host.launch();
        // Being signed in to the main event is not enough, because the restricted subevent asks
        // for a login of its own.
        Host.signIn("carla@example.com", "secret123");
        NavigationManager.open(activity, "subevent", 902);
        Host.settle();
        tap(activity, R.string.subevent_access);
        Fragment form = null;
        // The login form is a child page of the auth fragment. If more than one page matches, the
        // last one found is used.
        for (Fragment page : Host.shown(activity).getChildFragmentManager().getFragments()) {
            if (page instanceof SubeventFormLoginFragment) form = page;
        }
        assertTrue(Host.shown(activity) instanceof SubeventFormAuthFragment);
        ((EditText) form.getView().findViewById(R.id.login_email_field)).setText("ana@example.com");
        ((EditText) form.getView().findViewById(R.id.login_password_field)).setText("secret123");
        Host.click(form.getView().findViewById(R.id.loginButton));
        // A successful login makes the restricted subevent the current event and shows its welcome
        // text.
        assertEquals("smwsp-vip", AppgradeApplication.getCurrentEventSlug());
        assertTrue(Host.texts(Host.shown(activity).getView()).toString(), Host.texts(Host.shown(activity).getView()).contains("Welcome to VIP Lounge"));
    }
}
