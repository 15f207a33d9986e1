/*
 * Drives the question feature end to end on Robolectric, through the app's navigation and Host,
 * and checks each user action against the rows it leaves in the database. session() signs in,
 * opens the session list and then one session's questions. The row() helper turns a visible text
 * into its list row so that buttons on that row can be clicked. One test likes, opens and posts a
 * question. The other approves and then answers one as a moderator.
 */
package net.lanranor.appgrade.question;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.support.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Questions to speakers: sessions, a session's questions, likes, posting, moderation, detail. */
@RunWith(RobolectricTestRunner.class)
public class QuestionTest {

    /** The row of a list that shows the given text. */
    private static View row(View root, String text) {
        // Depth-first search that stops at the first TextView whose whole text matches, in child
        // order, and gives null when none does.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            // From the match it climbs parents until the next one is a RecyclerView, so the row
            // itself is returned and its own buttons can be looked up by id.
            View view = root;
            while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
            return view;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Host.launch() starts from a fresh database, and signIn settles the login and its broadcast
     * before any screen is opened.
     */
    private static MainActivity session(String email, long session) throws Exception {
        MainActivity activity = Host.launch();
        Host.signIn(email, "secret123");
        // The list of sessions has to be shown before a single session can be opened by its id.
        NavigationManager.open(activity, "question", "question");
        Host.settle();
        assertTrue(Host.shown(activity) instanceof SessionListFragment);
        NavigationManager.open(activity, "question:ongoing", session);
        Host.settle();
        return activity;
    }

    @Test
    public void aQuestionIsLikedOpenedAndAnotherPosted() throws Exception {
        MainActivity activity = session("ana@example.com", 501);
        View question = row(Host.shown(activity).getView(), "Will the slides be shared?");
        // Liking question 1201 is expected to store an active 'like' bookmark whose link holds the
        // id as text.
        Host.click(question.findViewById(R.id.like_button));
        assertEquals(1, Host.count("SELECT COUNT(*) FROM bookmark WHERE type = 'like' AND mode = 'question' AND link = '1201' AND active = 1"));
        Host.click(question);
        assertTrue(Host.shown(activity) instanceof QuestionDetailFragment);
        assertTrue(Host.texts(Host.shown(activity).getView()).contains("Will the slides be shared?"));

        // Going back returns to the session's question list, where the send hint is shown on a row
        // of its own.
        activity.onBackPressed();
        Host.settle();
        Host.click(row(Host.shown(activity).getView(), net.lanranor.util.ResourceManager.getString(R.string.question_send_hint)));
        ((EditText) Host.shown(activity).getView().findViewById(R.id.question_post)).setText("Is there a recording?");
        Host.click(Host.shown(activity).getView().findViewById(R.id.question_post_button));
        // A new question is stored against session 501 with status 0, unlike the approved and
        // answered statuses 2 and 3 below.
        assertEquals(1, Host.count("SELECT COUNT(*) FROM question WHERE info = 'Is there a recording?' AND link = '501' AND status = 0"));
    }

    @Test
    public void aModeratorApprovesThenAnswersAQuestion() throws Exception {
        MainActivity activity = session("zeca@example.com", 502);
        // Approval sets question 1202 to status 2, and only after that is its answer button
        // expected to show.
        Host.click(row(Host.shown(activity).getView(), "Do NFC labels survive the freezer?").findViewById(R.id.approve_button));
        assertEquals(1, Host.count("SELECT COUNT(*) FROM question WHERE _id = 1202 AND status = 2"));
        // The row is looked up again because approval may have rebuilt the list's views.
        View answer = row(Host.shown(activity).getView(), "Do NFC labels survive the freezer?").findViewById(R.id.answer_button);
        assertTrue(answer.isShown());
        Host.click(answer);
        assertEquals(1, Host.count("SELECT COUNT(*) FROM question WHERE _id = 1202 AND status = 3"));
    }
}
