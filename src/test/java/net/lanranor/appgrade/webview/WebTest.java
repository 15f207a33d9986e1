/*
 * Robolectric tests for the web-based screens opened through NavigationManager: an info list whose
 * items open WebViewFragment pages, a person's page from the drawer after sign-in, the about page,
 * an outside URL handed to a browser intent, the switch to TryConnectionFragment when a load fails
 * without network, and the feedback form's toasts. The page helper reads the HTML a WebView last
 * received as data through its Robolectric shadow, and the content assertions rest on it.
 */
package net.lanranor.appgrade.webview;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import net.lanranor.R;
import net.lanranor.appgrade.TryConnectionFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.support.Host;
import net.lanranor.util.ResourceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Web pages, the about page, outside links, the retry screen and feedback. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

    /**
     * Returns the data of the last loadDataWithBaseURL call on the shown fragment's WebView, so
     * only pages passed as data, not loaded by URL, can be checked this way.
     */
    private static String page(MainActivity activity) {
        WebView web = (WebView) Host.shown(activity).getView().findViewById(R.id.webview);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void aPageOfTheListAndAPersonsTemplateAreShown() throws Exception {
        MainActivity activity = Host.launch();
        NavigationManager.open(activity, "webview", "info");
        Host.settle();
        ListView list = (ListView) Host.shown(activity).getView().findViewById(R.id.listView);
        // Clicks position 1 with row id 701; a later test opens another info page the same way
        // with position 2 and id 702.
        list.performItemClick(null, 1, 701);
        Host.settle();
        assertTrue(Host.shown(activity) instanceof WebViewFragment);
        assertTrue(page(activity).contains("<h2>Getting there</h2>"));
        WebView web = (WebView) Host.shown(activity).getView().findViewById(R.id.webview);
        // The page's WebView must also block mixed content, that is insecure resources inside a
        // secure page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        // signed in, the drawer offers the person's page
        Host.signIn("ana@example.com", "secret123");
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(20, 0);
        Host.settle();
        assertTrue(page(activity).contains("Hello Ana Souza"));
    }

    @Test
    public void theAboutPageComesFromTheBundledHtml() throws Exception {
        MainActivity activity = Host.launch();
        NavigationManager.open(activity, "about_app", "about_app");
        Host.settle();
        // The only check is that the app_name string, read through ResourceManager, appears in the
        // loaded page.
        assertTrue(page(activity).contains(ResourceManager.getString(R.string.app_name)));
    }

    @Test
    public void aLinkOpensOutsideAndAnOfflinePageOffersARetry() throws Exception {
        MainActivity activity = Host.launch();
        NavigationManager.open(activity, "url", "https://www.lanranor.example/tickets");
        Host.settle();
        // A url target must leave the app: the next started activity is an ACTION_VIEW intent
        // carrying the exact URL.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.lanranor.example/tickets", browser.getDataString());

        NavigationManager.open(activity, "webview", "info");
        Host.settle();
        ListView list = (ListView) Host.shown(activity).getView().findViewById(R.id.listView);
        list.performItemClick(null, 2, 702);
        Host.settle();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed before the error is raised, so the app's handling of that error
        // sees no active connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        WebView web = (WebView) Host.shown(activity).getView().findViewById(R.id.webview);
        // The error goes straight to the WebView's client; -2 is WebViewClient.ERROR_HOST_LOOKUP,
        // passed with a description and the failing URL.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", "https://www.lanranor.example");
        Host.settle();
        // The failed page must be replaced by the retry screen.
        assertTrue(Host.shown(activity) instanceof TryConnectionFragment);
    }

    @Test
    public void feedbackIsSent() throws Exception {
        MainActivity activity = Host.launch();
        NavigationManager.open(activity, "feedback", "feedback");
        Host.settle();
        // Sending while the field is still empty must show the feedback_empty toast.
        Host.click(Host.shown(activity).getView().findViewById(R.id.feedback_send_button));
        assertEquals(ResourceManager.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) Host.shown(activity).getView().findViewById(R.id.feedback_info)).setText("More seats, please");
        Host.click(Host.shown(activity).getView().findViewById(R.id.feedback_send_button));
        // getTextOfLatestToast returns only the newest toast, so this sees the second message and
        // not the empty-field one.
        assertEquals(ResourceManager.getString(R.string.feedback_sent), ShadowToast.getTextOfLatestToast());
    }
}
