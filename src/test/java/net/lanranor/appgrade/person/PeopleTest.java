/*
 * Robolectric tests that drive a freshly launched MainActivity through NavigationManager and check
 * the people screens: the speaker list and its search, the login prompt for participants when
 * signed out, a person's detail and favourite, the contact tag that follows a match mail, the
 * drawer item that follows a meta row, and liking in the swipe deck. Most tests sign in through
 * Host before acting, and each navigation is followed by Host.settle before Host.shown is
 * inspected. Database effects are seeded with raw SQL on AppgradeDatabase.mSqliteDatabase or
 * checked with counting queries through Host.count.
 */
package net.lanranor.appgrade.person;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.favorite.FavoriteFragment;
import net.lanranor.appgrade.login.LoginOptionFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.support.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** People: the lists, a person's detail and favourite, matchmaking, and the favourites. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    @Test
    public void speakersAreListedAndParticipantsAskForLogin() throws Exception {
        MainActivity activity = Host.launch();
        NavigationManager.open(activity, "person", "speaker");
        Host.settle();
        // While signed out, the speaker list opens as a PersonFragment, unlike the participant
        // list checked at the end.
        assertTrue(Host.shown(activity) instanceof PersonFragment);
        assertTrue(Host.listed(Host.shown(activity).getView()).contains("Dr. Helena Prado"));
        // typed without accents, the search finds her company "University of São Paulo"
        MenuItem search = ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu().findItem(R.id.menu_search);
        // The search item is expanded first, as a user would open it, before text goes into its
        // SearchView.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("sao paulo", false);
        Host.settle();
        // A singleton list proves the query drops every other speaker, not just that she is among
        // the matches.
        assertEquals(Collections.singletonList("Dr. Helena Prado"), Host.listed(Host.shown(activity).getView()));

        NavigationManager.open(activity, "person", "participant");
        Host.settle();
        // The same activity, still signed out, gets the login options instead of a participant
        // list.
        assertTrue(Host.shown(activity) instanceof LoginOptionFragment);
    }

    @Test
    public void aPersonIsFavouritedAndShowsTheirSessions() throws Exception {
        MainActivity activity = Host.launch();
        Host.signIn("ana@example.com", "secret123");
        // The number 1101 opens one person's detail; the same value is the link the bookmark query
        // below looks for.
        NavigationManager.open(activity, "person", 1101);
        Host.settle();
        PersonDetailFragment detail = (PersonDetailFragment) Host.shown(activity);
        assertTrue(Host.texts(detail.getView()).contains("Opening keynote: packaging in 2030"));
        // The favourite action is fired on the fragment with a fake menu item, bypassing the
        // toolbar menu.
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.menu_favorite));
        Host.settle();
        // Exactly one matching row is expected, so both a missing and a duplicate active favourite
        // for 1101 fail, and ralf_id must be non-zero.
        assertEquals(1, Host.count("SELECT COUNT(*) FROM bookmark WHERE type = 'favorite' AND mode = 'person' AND link = '1101' AND active = 1 AND ralf_id != 0"));

        NavigationManager.open(activity, "favorite", "favorite");
        Host.settle();
        assertTrue(Host.shown(activity) instanceof FavoriteFragment);
        assertTrue(Host.listed(Host.shown(activity).getView()).contains("Dr. Helena Prado"));
    }

    @Test
    public void aMatchedParticipantIsTaggedAsAContact() throws Exception {
        MainActivity activity = Host.launch();
        Host.signIn("ana@example.com", "secret123");
        String slug = AppgradeApplication.getCurrentEventSlug();
        // Mail 9001 of type 'match' from person 1002 is tied to that same person through
        // rel_person_mail on the next line, both under the current event slug.
        AppgradeDatabase.mSqliteDatabase.execSQL("INSERT INTO mail (_id, event_slug, type, name, from_person) VALUES (9001, ?, 'match', 'You matched', 1002)", new Object[]{slug});
        AppgradeDatabase.mSqliteDatabase.execSQL("INSERT INTO rel_person_mail (mail_id, person_id, event_slug) VALUES (9001, 1002, ?)", new Object[]{slug});
        NavigationManager.open(activity, "person", "participant");
        Host.settle();
        List<String> texts = Host.texts(Host.shown(activity).getView());
        // his row: name, company, tag
        assertEquals("Contact", texts.get(texts.indexOf("Bruno Lima") + 2));
    }

    @Test
    public void matchmakingIsInTheDrawerOnlyWhileTheParticipantHasItOn() throws Exception {
        MainActivity activity = Host.launch();
        Host.signIn("ana@example.com", "secret123");
        Menu drawer = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        // The drawer item with id 19 is present right after sign-in.
        assertNotNull(drawer.findItem(19));
        // her profile has turned matchmaking off
        AppgradeDatabase.mSqliteDatabase.execSQL("UPDATE meta SET info = '0' WHERE name = 'participant_matchmaking_enable' AND link = '1001'");
        // Only this broadcast follows the database change, so it alone must make the item go, and
        // from the same Menu object fetched above.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("login_broadcast"));
        Host.settle();
        assertNull(drawer.findItem(19));
    }

    @Test
    public void matchmakingLikesTheRecommendedParticipant() throws Exception {
        MainActivity activity = Host.launch();
        Host.signIn("ana@example.com", "secret123");
        NavigationManager.open(activity, "matchmaking", "matchmaking");
        Host.settle();
        View deck = Host.shown(activity).getView().findViewById(R.id.swipe_deck);
        // The last child is drawn on top of the deck, so its like button belongs to the card a
        // user sees first.
        Host.click(((android.view.ViewGroup) deck).getChildAt(((android.view.ViewGroup) deck).getChildCount() - 1).findViewById(R.id.button_like));
        // No settle follows the click, so the bookmark row must already be written when the click
        // returns.
        assertEquals(1, Host.count("SELECT COUNT(*) FROM bookmark WHERE type = 'recommendation' AND mode = 'person' AND value = 1 AND sync = 1"));
    }
}
