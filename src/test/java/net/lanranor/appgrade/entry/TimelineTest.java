/*
 * Exercises the event timeline: its entries, banner pager and home buttons, reload broadcasts,
 * likes, comments, polls, deletion, and posts with and without a photo. Each test builds the app
 * through Host (launch or start, then sign in where needed) and acts through clicks, menu items,
 * dialogs and broadcasts. It then checks both the visible views and rows in the local database.
 * The entries helper reduces the timeline list to name-plus-info strings that the assertions
 * search or compare, and radios finds a poll's option group. The test that pauses and resumes the
 * app drives the activity lifecycle itself through an ActivityController.
 */
package net.lanranor.appgrade.entry;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import net.lanranor.R;
import net.lanranor.appgrade.company.CompanyDetailFragment;
import net.lanranor.appgrade.company.CompanyFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.contentmanager.ContentManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Entry;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.support.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The timeline: its entries, banner and home buttons; likes, comments and a post with a photo. */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

    /** The names of the entries the timeline lists. */
    private static List<String> entries(View timeline) {
        // Only adapter items that are Entry objects are kept, so headers or other row types in the
        // same list are skipped. Each string joins name and info with no separator, which is why
        // the checks search the list's toString with contains instead of comparing whole names.
        Adapter adapter = ((ListView) timeline.findViewById(R.id.listView)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Entry) names.add(((Entry) adapter.getItem(i)).getName() + ((Entry) adapter.getItem(i)).getInfo());
        }
        return names;
    }

    @Test
    public void timelineShowsBundledAndSyncedEntriesBannerAndHomeButtons() throws Exception {
        MainActivity activity = Host.launch();
        View timeline = Host.shown(activity).getView();
        // The list's toString is searched, so a phrase matches whether it sits in an entry's name
        // or in its info.
        assertTrue(entries(timeline).toString().contains("Welcome to SMWSP 2027"));
        assertTrue(entries(timeline).toString().contains("Exhibitor list is complete"));
        // a participant's post, listed once its author has come in with the people
        assertTrue(entries(timeline).toString().contains("Looking forward to meeting other packaging engineers"));
        // Two banners are expected in the pager, and the first page is clicked below and must open
        // an exhibitor's detail.
        assertEquals(2, ((ViewPager) timeline.findViewById(R.id.pager)).getAdapter().getCount());

        // the first banner links to an exhibitor
        View banner = ((ViewPager) timeline.findViewById(R.id.pager)).getChildAt(0);
        Host.click(banner);
        assertTrue(Host.shown(activity) instanceof CompanyDetailFragment);
        activity.onBackPressed();
        Host.settle();

        // After going back, the button is looked up in the newly shown fragment; its label must
        // read Exhibitors and clicking it must open the exhibitor list.
        TextView second = (TextView) Host.shown(activity).getView().findViewById(R.id.buttonSecond);
        assertEquals("Exhibitors", second.getText().toString());
        Host.click(second);
        assertTrue(Host.shown(activity) instanceof CompanyFragment);
    }

    @Test
    public void eachEntryIsListedOnceWhenReloadsOverlap() throws Exception {
        MainActivity activity = Host.launch();
        View timeline = Host.shown(activity).getView();
        // sendBroadcastSync dispatches the UPDATE_ENTRY intent to registered receivers before it
        // returns, so the reload is asked for at once and only its completion is left to
        // Host.settle.
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);
        broadcasts.sendBroadcastSync(new Intent(ContentManager.UPDATE_ENTRY));
        Host.settle();
        List<String> once = entries(timeline);
        // Comparing the list's size with the size of its set catches an entry listed twice. Two
        // distinct entries with the same name and info would also count as a duplicate here.
        assertEquals(new HashSet<>(once).size(), once.size());

        // two reloads asked for before either has its rows
        broadcasts.sendBroadcastSync(new Intent(ContentManager.UPDATE_ENTRY));
        broadcasts.sendBroadcastSync(new Intent(ContentManager.UPDATE_ENTRY));
        Host.settle();
        assertEquals(once, entries(timeline));
    }

    @Test
    public void aSignedInUserLikesAndCommentsAnEntry() throws Exception {
        MainActivity activity = Host.launch();
        Host.signIn("ana@example.com", "secret123");
        NavigationManager.open(activity, "entry", 1);
        Host.settle();
        View detail = Host.shown(activity).getView();
        // The like must leave exactly one active bookmark of type like for entry 1 with a nonzero
        // ralf_id.
        Host.click(detail.findViewById(R.id.like_button));
        assertEquals(1, Host.count("SELECT COUNT(*) FROM bookmark WHERE type = 'like' AND link = '1' AND active = 1 AND ralf_id != 0"));

        ((EditText) detail.findViewById(R.id.comment_text)).setText("See you there!");
        // The comment list is read from the detail view captured before the like, so the comment
        // must show in that same view without a screen change.
        Host.click(detail.findViewById(R.id.comment_send));
        assertTrue(Host.texts(detail.findViewById(R.id.comment_list)).contains("See you there!"));
    }

    @Test
    public void aSignedInUserPostsAPhotoThatShowsInTheTimeline() throws Exception {
        MainActivity activity = Host.launch();
        Host.signIn("ana@example.com", "secret123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Host.click(Host.shown(activity).getView().findViewById(R.id.card_post));
        View post = Host.shown(activity).getView();
        ((EditText) post.findViewById(R.id.timeline_post_content_text_view)).setText("Our new stand is ready");

        // The image button opens a chooser, and item 0 must start an activity for result. That
        // request is answered with the 8 by 8 PNG registered under the content Uri.
        Host.click(post.findViewById(R.id.timeline_post_image_button));
        Dialog chooser = ShadowDialog.getLatestDialog();
        ((AlertDialog) chooser).getListView().performItemClick(null, 0, 0);
        Host.settle();
        Uri picture = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        Host.click(post.findViewById(R.id.timeline_post_send_button));

        // After sending, the timeline fragment must be shown. The entry's image column must start
        // with the upload files prefix rather than hold the content Uri.
        assertTrue(Host.shown(activity) instanceof EntryFragment);
        assertEquals(1, Host.count("SELECT COUNT(*) FROM entry WHERE info = 'Our new stand is ready' AND image LIKE 'https://content.eventapp.example/files/upload_%'"));
        // pull to refresh
        ((EntryFragment) Host.shown(activity)).onRefresh();
        Host.settle();
        // The list is read from the fragment shown after onRefresh, not from an earlier captured
        // view.
        assertTrue(entries(Host.shown(activity).getView()).toString().contains("Our new stand is ready"));
    }

    @Test
    public void aPostAnsweredWhileTheAppIsAwayLeavesItsScreenOnReturn() throws Exception {
        // MainActivity is built through an ActivityController instead of Host.launch, so the test
        // can move it through pause, state saving, stop and resume itself.
        Host.start();
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();
        Host.signIn("ana@example.com", "secret123");
        Host.click(Host.shown(app.get()).getView().findViewById(R.id.card_post));
        View post = Host.shown(app.get()).getView();
        ((EditText) post.findViewById(R.id.timeline_post_content_text_view)).setText("Sent on the way out");
        // The send is started with a plain performClick and no settle follows, so its answer is
        // still outstanding when the activity is paused.
        post.findViewById(R.id.timeline_post_send_button).performClick();
        // the user switches to another app before the server answers
        app.pause().saveInstanceState(new Bundle()).stop();
        // Settling while the activity is stopped with its state saved lets the answer arrive then.
        // After start and resume, the timeline must be shown, the latest dialog must not be
        // showing, and exactly one entry row with that text must exist.
        Host.settle();
        app.start().resume();
        Host.settle();
        assertTrue(Host.shown(app.get()) instanceof EntryFragment);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, Host.count("SELECT COUNT(*) FROM entry WHERE info = 'Sent on the way out'"));
    }

    /**
     * Depth-first search for the first RadioGroup under root, root included. Children are tried in
     * order, the first non-null result wins, and null is returned when the tree has none.
     */
    private static RadioGroup radios(View root) {
        if (root instanceof RadioGroup) return (RadioGroup) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RadioGroup found = radios(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aSignedInUserVotesInAPollAndDeletesTheirOwnPost() throws Exception {
        MainActivity activity = Host.launch();
        Host.signIn("ana@example.com", "secret123");
        NavigationManager.open(activity, "entry", 2);
        Host.settle();
        RadioGroup options = radios(Host.shown(activity).getView());
        // The second option (child 1) is checked by its view id. The saved bookmark's value must
        // equal that same id, so the stored poll answer is tied to the option view's id.
        options.check(options.getChildAt(1).getId());
        Host.click(Host.shown(activity).getView().findViewById(R.id.text_send_button));
        assertEquals(1, Host.count("SELECT COUNT(*) FROM bookmark WHERE type = 'poll_answer' AND link = '2' AND value = " + options.getChildAt(1).getId() + " AND ralf_id != 0"));

        // Back on the timeline a post is made, and its local _id is then read straight from the
        // database so its detail can be opened and deleted.
        activity.onBackPressed();
        Host.settle();
        Host.click(Host.shown(activity).getView().findViewById(R.id.card_post));
        ((EditText) Host.shown(activity).getView().findViewById(R.id.timeline_post_content_text_view)).setText("Posted by mistake");
        Host.click(Host.shown(activity).getView().findViewById(R.id.timeline_post_send_button));
        // The post must already be in the entry table when the send click returns, for moveToFirst
        // to land on a row that getLong can read.
        Cursor mine = AppgradeDatabase.mSqliteDatabase.rawQuery("SELECT _id FROM entry WHERE info = 'Posted by mistake'", null);
        mine.moveToFirst();
        NavigationManager.open(activity, "entry", mine.getLong(0));
        mine.close();
        Host.settle();
        Host.shown(activity).onOptionsItemSelected(new RoboMenuItem(R.id.menu_news_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        // The count looks for any row with that text, active or not, so the delete must remove the
        // row rather than only flag it.
        assertEquals(0, Host.count("SELECT COUNT(*) FROM entry WHERE info = 'Posted by mistake'"));
    }
}
