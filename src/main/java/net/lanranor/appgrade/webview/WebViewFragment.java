/*
 * Shows web content in a WebView in one of three modes: a remote URL, an inline HTML body wrapped
 * with stylesheet text from assets, or an asset file rendered the same way. newInstance packs the
 * arguments into a Bundle, onCreate unpacks them into fields, and onCreateView binds the views
 * before configureView applies settings, loads the content and installs the two clients. The
 * clients drive the progress bar, bottom bar, zoom and reload button through the shared
 * isFirstScreen flag. Link taps are intercepted: mail and phone links open another activity, and
 * every tap is sent as an analytics event. Losing connectivity hands over to
 * TryConnectionFragment, and SSL errors are put to the user.
 */
package net.lanranor.appgrade.webview;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;

import java.io.IOException;
import java.io.InputStream;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.TryConnectionFragment;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BottomImageButton;

public class WebViewFragment extends ContentFragment {

    /**
     * Views are filled by ButterKnife.bind in onCreateView, so they are null before the view
     * exists.
     */
    @Bind(R.id.webview)
    WebView mWebView;

    @Bind(R.id.progressbar)
    ProgressBar mProgressBar;

    @Bind(R.id.navigation)
    LinearLayout mBottomBar;

    @Bind(R.id.reload_button)
    BottomImageButton mReloadButton;

    @Bind(R.id.back_button)
    BottomImageButton mBackButton;

    @Bind(R.id.forward_button)
    BottomImageButton mForwardButton;

    /**
     * Read once, when the class is initialised, so later changes to AppgradeApplication.mainColor
     * are not picked up here.
     */
    private static final int MAIN_COLOR = AppgradeApplication.mainColor;

    private String mTitle;
    private Boolean mHasZoomControls;
    private Boolean mHasNavigationControls;
    private String mUrlOrBody;
    private String mMode;
    private String mTrackName;
    /**
     * Starts true and is cleared once the root page has finished; the web view client sets it back
     * to true after a finish with back history, so returning to the root page re-runs the
     * first-screen setup.
     */
    private boolean isFirstScreen = true;

    @OnClick(R.id.reload_button)
    public void reloadButtonOnClickListener() {
        mWebView.reload();
    }

    @OnClick(R.id.back_button)
    public void backButtonOnClickListener() {
        mWebView.goBack();
    }

    @OnClick(R.id.forward_button)
    public void forwardButtonOnClickListener() {
        mWebView.goForward();
    }

    /**
     * Defaults to "url" mode and the "webview" track name, with zoom and navigation controls both
     * off.
     */
    public static WebViewFragment newInstance(String url, String title) {
        return newInstance(url, title, false, false, "url", "webview");
    }

    public static WebViewFragment newInstance(String url, String title,
                                              boolean hasZoomControls, boolean hasNavigationControls, String mode,
                                              String trackName) {
        final WebViewFragment webViewFragment = new WebViewFragment();
        final Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        args.putBoolean("hasZoomControls", hasZoomControls);
        args.putBoolean("hasNavigationControls", hasNavigationControls);
        args.putString("mode", mode);
        args.putString("trackName", trackName);
        webViewFragment.setArguments(args);
        return webViewFragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the title is "", both control flags are false and the other strings
        // are null; newInstance always supplies all six keys.
        mUrlOrBody = getArguments() != null ? getArguments().getString(
                "url") : null;
        mTitle = getArguments() != null ? getArguments().getString("title")
                : "";
        mHasZoomControls = getArguments() != null
                && getArguments().getBoolean("hasZoomControls");
        mHasNavigationControls = getArguments() != null
                && getArguments().getBoolean("hasNavigationControls");
        mMode = getArguments() != null ? getArguments().getString(
                "mode") : null;
        mTrackName = getArguments() != null ? getArguments().getString(
                "trackName") : null;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        final View mView = inflater.inflate(R.layout.fragment_webview, null);
        ButterKnife.bind(this, mView);
        // Passes View.GONE to the activity's banner behaviour while this page is shown.
        getBaseActivity().setBannerBehavior(View.GONE);
        setTitle();
        configureView();
        return mView;
    }

    private void configureView() {
        mProgressBar.getIndeterminateDrawable().setColorFilter(
                MAIN_COLOR, android.graphics.PorterDuff.Mode.SRC_ATOP);
        mBottomBar.setBackgroundColor(MAIN_COLOR);
        // The settings are applied before setContent so the first load already uses them.
        enableHTML5AppCache(mWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) { // a secure page loads no plain-HTTP content
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        setZoomControls();
        setNavigationControls();

        setContent();

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(final WebView view,
                                          final int progress) {
                super.onProgressChanged(view, progress);
                try {
                    // Progress runs from 0 to 100; past 90 the bar is hidden, and onPageStarted
                    // later uses that hidden state to mean the first page has mostly loaded.
                    if (progress > 90 && mProgressBar != null) {
                        mProgressBar.setVisibility(View.INVISIBLE);
                    }

                    // Scales to the activity's 0–10000 progress range, e.g. 45 becomes 4500.
                    getBaseActivity().setProgress(progress * 100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The bar stays visible until the first page passes 90 percent, so only later
                // navigations show the bottom bar, even when setNavigationControls hid it, and
                // turn zoom on if there is back history.
                if (mProgressBar.getVisibility() == View.INVISIBLE) {
                    mBottomBar.setVisibility(View.VISIBLE);
                    if (mWebView.canGoBack()) {
                        enableZoomControls();
                    }
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);

                if (isVisible() && view != null) {
                    mForwardButton.setEnabled(mWebView.canGoForward());
                    mBackButton.setEnabled(mWebView.canGoBack());

                    // First finish of the root page: zoom is reset from the arguments, and in
                    // "html" mode the progress bar is removed and reload disabled because there is
                    // no URL to refetch. Example: root loads (flag cleared), a link loads
                    // (canGoBack true, so flag set, zoom and reload on), back to root (canGoBack
                    // false, flag true) runs this branch again.
                    if (isFirstScreen()) {
                        setZoomControls();
                        if(mMode.equals("html")) {
                            mProgressBar.setVisibility(View.GONE);
                            disableReloadButton();
                        }
                        isFirstScreen = false;
                    } else if(mWebView.canGoBack()) {
                        isFirstScreen = true;
                        enableZoomControls();
                        enableReloadButton();
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (isVisible() && view != null) {
                    // Errors are acted on only when there is no connection; other load errors
                    // leave the page as it is.
                    if (!Reachability.isConnected()) {
                        mWebView.stopLoading();
                        // For these two track names this fragment is popped off the back stack
                        // before the retry screen is shown.
                        if (mTrackName.equals("Custom Item") || mTrackName.equals("Image")) {
                            getFragmentManager().popBackStack();
                        }
                        // The retry screen gets the same title and URL or body this fragment was
                        // created with.
                        getBaseActivity().switchContent(TryConnectionFragment.newInstance(mTitle, mUrlOrBody));
                    }
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (isVisible() && view != null) {
                    // The load waits on the handler until the user picks a button.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(ResourceManager.getString(R.string.ssl_security_alert_title));
                    builder.setMessage(ResourceManager.getString(R.string.ssl_security_alert_description));
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Proceeds only if the fragment is still visible when the button is
                            // pressed.
                            if (isVisible() && handler != null) {
                                handler.proceed();
                            }
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }

            private boolean isFirstScreen() {
                // True only while on the root page and before its first-screen setup has run.
                return !mWebView.canGoBack() && isFirstScreen;
            }

            private void disableReloadButton() {
                if(mReloadButton != null) {
                    mReloadButton.setEnabled(false);
                }
            }

            private void enableReloadButton() {
                if(mReloadButton != null) {
                    mReloadButton.setEnabled(true);
                }
            }

            @SuppressWarnings("rawtypes")
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view,
			                                        String url) {
                // Returning true stops the WebView from loading the link itself; saveAnalytics
                // loads ordinary links by hand and sends mail and phone links elsewhere.
                saveAnalytics(view, url);
                return true;
            }
        });
    }

    private void setContent() {
        if(mMode.equals("html")) {
            loadHtml(mUrlOrBody);
        } else if(mMode.equals("url")) {
            loadUrl(mUrlOrBody);
        } else if(mMode.equals("file")) {
            loadHtml(getFile());
        }
    }

    private void loadUrl(String url) {
        // Uses cached resources even when expired, and the network only when nothing is cached.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.loadUrl(url);
    }

    private void loadHtml(String htmlContent) {
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // %1$s takes the stylesheet text and %2$s the body; percent signs inside the arguments are
        // not interpreted.
        String htmlTemplate = "<html><head><style type=\"text/css\">%1$s</style></head><body>%2$s</body></html>";
        String styles = getStyles();
        String html = String.format(htmlTemplate, styles, htmlContent);
        // A null base URL means relative links in the body have nothing to resolve against.
        mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    private void saveAnalytics(WebView view, String url) {
        String label = mTitle + url;
        if (url.startsWith("mailto:")) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            getBaseActivity().startActivity(i);
            // Mail and phone links go to an external activity via ACTION_VIEW, and the current
            // page is reloaded.
            view.reload();
            label = "Email";
        } else if (url.startsWith("tel:")) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            getBaseActivity().startActivity(i);
            view.reload();
            label = "Phone";
        } else {
            view.loadUrl(url);
        }
        String action = "Links";
        // On this track the action becomes "lanraNor", and the label becomes "Site" only when the
        // URL was empty, leaving the title alone.
        if (mTrackName.equals("Info About lanraNor")) {
            action = "lanraNor";
            if (label.equals(mTitle)) {
                label = "Site";
            }
        }
        AppgradeApplication.getTracker().setScreenName("Information");
        AppgradeApplication.getTracker().send(new HitBuilders.EventBuilder().setAction(action).setLabel(label).build());
    }

    private void setNavigationControls() {
        if (!mHasNavigationControls) {
            removeNavigationControls();
        }
    }

    private void setZoomControls() {
        if (mHasZoomControls) {
            enableZoomControls();
        } else {
            disableZoomControl();
        }
    }

    private void setTitle() {
        getBaseActivity().configureActionBar(mTitle);
    }

    private void removeNavigationControls() {
        mBottomBar.setVisibility(View.GONE);
    }

    private void enableZoomControls() {
        // Pinch zoom is enabled but the on-screen zoom buttons are hidden; overview mode with a
        // wide viewport starts the page zoomed out to fit the width.
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setSupportZoom(true);
    }

    /**
     * Leaves setDisplayZoomControls as it was and turns the other four settings off.
     */
    private void disableZoomControl() {
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setLoadWithOverviewMode(false);
        mWebView.getSettings().setUseWideViewPort(false);
        mWebView.getSettings().setSupportZoom(false);
    }

    private void enableHTML5AppCache(WebView webView) {
        webView.getSettings().setDomStorageEnabled(true);
        // The app's cache directory serves as the HTML5 application cache location; file access is
        // switched on alongside it.
        String appCachePath = getBaseActivity().getApplicationContext()
                .getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
    }

    public void onPause() {
        super.onPause();
        // Pausing the WebView suspends its processing while the fragment is hidden; the keyboard
        // is also closed.
        mWebView.onPause();
        KeyboardResources.hideKeyboard(getBaseActivity());
    }

    public void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    protected String getPageName() {
        // The track name given at creation, or null when the fragment had no arguments.
        return mTrackName;
    }

    private String getStyles() {
        final String text;
        try {
            final AssetManager am = getActivity().getAssets();
            // The asset is read in a single read call sized by available() and decoded with the
            // platform default charset; an IOException becomes an unchecked RuntimeException.
            final InputStream is = am.open("styles_about.css");
            final int size = is.available();
            final byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            text = new String(buffer);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        String accentColor = getHexColor(R.color.list_section_color);
        String sectionColor = getHexColor(R.color.list_section_color);
        // Inserts "66" right after the hash, so "#3366cc" becomes "#663366cc".
        String accentColorHighlighted = accentColor.replace("#", "#66");

        String buttonColor = getHexColor(R.color.button_color);
        // Built from sectionColor, which reads the same color resource as accentColor.
        String buttonColorHighlighted = sectionColor.replace("#", "#66");

        // replaceAll treats the placeholders as regular expressions; "%ACCENT_COLOR%" cannot match
        // inside "%ACCENT_COLOR_HIGHLIGHT%" because of its closing percent sign, so the order of
        // the calls does not matter.
        return text.replaceAll("%ACCENT_COLOR%", accentColor)
                .replaceAll("%ACCENT_COLOR_HIGHLIGHT%",
                        accentColorHighlighted)
                .replaceAll("%BUTTON_COLOR%", buttonColor)
                .replaceAll("%BUTTON_COLOR_HIGHLIGHT%",
                        buttonColorHighlighted);
    }

    private String getHexColor(int colorInt) {
        // toHexString of an ARGB int gives eight digits when the alpha byte's high digit is
        // non-zero; substring(2) drops the alpha, e.g. 0xFF3366CC gives "ff3366cc", then
        // "#3366cc".
        return "#" + Integer.toHexString(ResourceManager.getColor(colorInt))
                .substring(2);
    }

    private String getFile() {
        final String text;
        try {
            final AssetManager am = getActivity().getAssets();
            // In "file" mode the url argument holds an asset path, and the file's text is then
            // wrapped by loadHtml like any HTML body.
            final InputStream is = am.open(mUrlOrBody);
            final int size = is.available();
            final byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            text = new String(buffer);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return text;
    }

}
