package net.lanranor.appgrade.person;

import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import net.lanranor.R;
import net.lanranor.appgrade.favorite.FavoriteFragment;
import net.lanranor.appgrade.login.LoginOptionFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.support.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** People: the lists, a person's detail and favourite, matchmaking, and the favourites. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    @Test
    public void speakersAreListedAndParticipantsAskForLogin() throws Exception {
        MainActivity activity = Host.launch();
        NavigationManager.open(activity, "person", "speaker");
        Host.settle();
        assertTrue(Host.shown(activity) instanceof PersonFragment);
        assertTrue(Host.listed(Host.shown(activity).getView()).contains("Dr. Helena Prado"));
        // typed without accents, the search finds her company "University of São Paulo"
        MenuItem search = ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu().findItem(R.id.menu_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("sao paulo", false);
        Host.settle();
        // Exactly one match, not just containment.
        assertEquals(Collections.singletonList("Dr. Helena Prado"), Host.listed(Host.shown(activity).getView()));

        NavigationManager.open(activity, "person", "participant");
        Host.settle();
        // No one is signed in here, so participants lead to the login options.
        assertTrue(Host.shown(activity) instanceof LoginOptionFragment);
    }

    @Test
    public void aPersonIsFavouritedAndShowsTheirSessions() throws Exception {
        MainActivity activity = Host.launch();
        Host.signIn("ana@example.com", "secret123");
        NavigationManager.open(activity, "person", 1101);
        Host.settle();
        PersonDetailFragment detail = (PersonDetailFragment) Host.shown(activity);
        assertTrue(Host.texts(detail.getView()).contains("Opening keynote: packaging in 2030"));
        // The handler is called with a fake item instead of going through the toolbar.
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.menu_favorite));
        Host.settle();
        // The favourite is active, linked by the person id as text, and carries a nonzero ralf_id
        // because the user is signed in.
        assertEquals(1, Host.count("SELECT COUNT(*) FROM bookmark WHERE type = 'favorite' AND mode = 'person' AND link = '1101' AND active = 1 AND ralf_id != 0"));

        NavigationManager.open(activity, "favorite", "favorite");
        Host.settle();
        assertTrue(Host.shown(activity) instanceof FavoriteFragment);
        assertTrue(Host.listed(Host.shown(activity).getView()).contains("Dr. Helena Prado"));
    }

    @Test
    public void matchmakingLikesTheRecommendedParticipant() throws Exception {
        MainActivity activity = Host.launch();
        Host.signIn("ana@example.com", "secret123");
        NavigationManager.open(activity, "matchmaking", "matchmaking");
        Host.settle();
        View deck = Host.shown(activity).getView().findViewById(R.id.swipe_deck);
        // The last child of a ViewGroup is drawn on top, so this is the card being shown.
        Host.click(((android.view.ViewGroup) deck).getChildAt(((android.view.ViewGroup) deck).getChildCount() - 1).findViewById(R.id.button_like));
        // A like is stored as a recommendation with value 1 and sync 1.
        assertEquals(1, Host.count("SELECT COUNT(*) FROM bookmark WHERE type = 'recommendation' AND mode = 'person' AND value = 1 AND sync = 1"));
    }
}
