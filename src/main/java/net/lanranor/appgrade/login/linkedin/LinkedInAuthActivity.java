/*
 * Signs a user in with LinkedIn's OAuth 2.0 flow inside a WebView and saves the returned profile
 * to the current event's shared preferences. onCreate loads the authorization page, and the
 * WebViewClient intercepts the redirect, checks the state value and extracts the authorization
 * code. PostRequestAsyncTask exchanges that code for a token kept in mAccessToken. Only when that
 * succeeds does its onPostExecute start GetRequestAsyncTask, which sends the token as a Bearer
 * header and writes the profile fields. The activity ends with RESULT_OK once the profile is
 * stored; every failure path ends in showLinkedInError or a plain finish().
 */
package net.lanranor.appgrade.login.linkedin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.callback.get.jsonresponse.LinkedInJson;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Auth process is very simple : There are mainly 3 steps.
 * 1. Authorizing : Response contains authorization code.
 * 2. Requesting Access Token : access token will be used in the future.
 * 3. Requesting Profile : Getting the profile data
 */
public class LinkedInAuthActivity extends AppCompatActivity {
    /**
     * Static, so it is drawn once per process from 130 random bits written in base 32 (at most 26
     * digits) after the "linkedin" prefix. The same value goes into the authorization URL and must
     * come back unchanged on the redirect.
     */
    private static final String STATE = "linkedin" + new BigInteger(130, new SecureRandom())
            .toString(32);
    private static final String AUTHORIZATION_URL = "https://www.linkedin.com/uas/oauth2/authorization";
    private static final String REDIRECT_URI_PARAM = "redirect_uri";
    private static final String RESPONSE_TYPE_PARAM = "response_type";
    private static final String RESPONSE_TYPE_VALUE = "code";
    private static final String CLIENT_ID_PARAM = "client_id";
    private static final String STATE_PARAM = "state";
    private static final String GRANT_TYPE_PARAM = "grant_type";
    private static final String GRANT_TYPE = "authorization_code";
    private static final String SECRET_KEY_PARAM = "client_secret";
    private static final String ACCESS_TOKEN_URL = "https://www.linkedin.com/uas/oauth2/accessToken";
    private static final String PERSON_GET_URL = "https://api.linkedin.com/v1/people/";

    /**
     * Asks only for the listed profile fields, and format=json makes the reply JSON, which Gson
     * maps onto LinkedInJson.
     */
    private static final String PERSON_PARAMS = "~:(first-name,last-name,email-address,headline,positions,picture-url,summary,public-profile-url)?format=json";

    private WebView webView;
    /**
     * Reassigned when the token request starts, so onPageFinished dismisses whichever dialog is
     * current.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Client id, client secret and redirect prefix, all read from string resources in onCreate.
     * All three are put into the request URLs, and redirectUrl also decides which navigations the
     * WebViewClient intercepts.
     */
    private String apiKey;
    private String secretKey;
    private String redirectUrl;

    //access token returned by the token request
    private String mAccessToken = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_auth_linkedin);

        apiKey = ResourceManager.getString(R.string.linkedin_api_key);
        secretKey = ResourceManager.getString(R.string.linkedin_secret_key);
        redirectUrl = ResourceManager.getString(R.string.linkedin_redirect_url);

        webView = (WebView)findViewById(R.id.linkedin_webview);
        webView.requestFocus(View.FOCUS_DOWN);
        // Indeterminate loading dialog shown before the first page loads; onPageFinished dismisses
        // it.
        mProgressDialog = ProgressDialog.show(LinkedInAuthActivity.this, "", ResourceManager.getString(R.string.loading_message), true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Dismissal is skipped when the dialog is gone or already hidden, or when the
                // activity is finishing, because onPageFinished can still fire after finish().
                if(mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean resutl = false;

                // Only navigations to the redirect prefix are handled here, and they return true
                // so the WebView does not load them. Every other URL returns false and loads
                // normally, which keeps the sign-in pages working.
                if (url.startsWith(redirectUrl)) {
                        /* If url starts with the redirect url, then check the success and get the code */
                    resutl = true;
                    Uri uri = Uri.parse(url);

                        /* Check the state parameter */
                    String stateToken = uri.getQueryParameter(STATE_PARAM);
                    // A missing or different state means the redirect does not answer the request
                    // this process started. The activity then shows the error and closes without
                    // using any code.
                    if (stateToken == null || !stateToken.equals(STATE)) {
                        Toast.makeText(LinkedInAuthActivity.this
                                , ResourceManager.getString(R.string.linkedin_auth_error)
                                , Toast.LENGTH_LONG).show();
                        finish();
                        return resutl;
                    }

                    // RESPONSE_TYPE_VALUE is "code", which is also the name of the query parameter
                    // that carries the authorization code.
                    String authorizationToken = uri.getQueryParameter(RESPONSE_TYPE_VALUE);

                    // A matching redirect that carries no code closes the activity without a
                    // message.
                    if(authorizationToken == null) {
                        finish();
                        return resutl;
                    } else {
                        // make sure to get Access Token
                        String accessTokenUrl = getAccessTokenUrl(authorizationToken);
                        // The token exchange runs on a background thread while a fresh loading
                        // dialog is shown.
                        new PostRequestAsyncTask().execute(accessTokenUrl);
                        mProgressDialog = ProgressDialog.show(LinkedInAuthActivity.this, ""
                                , ResourceManager.getString(R.string.loading_message), true);
                    }

                }

                return resutl;
            }
        });

        /* load the authorizationUrl, user will enter the userid and password and will redirect to redirectUri */
        String authUrl = getAuthorizationUrl();
        // The user signs in on this page, and the browser is then sent to redirectUrl, which
        // shouldOverrideUrlLoading intercepts.
        webView.loadUrl(authUrl);
    }

    /**
     * All parameters travel in the query string, in the order grant_type, code, client_id,
     * redirect_uri, client_secret. redirect_uri must equal the value sent in getAuthorizationUrl.
     * With code "abc" the URL starts ACCESS_TOKEN_URL +
     * "?grant_type=authorization_code&code=abc&client_id=".
     */
    private String getAccessTokenUrl(String authorizationToken) {
        return ACCESS_TOKEN_URL
                + "?" + GRANT_TYPE_PARAM + "=" + GRANT_TYPE
                + "&" + RESPONSE_TYPE_VALUE + "=" + authorizationToken
                + "&" + CLIENT_ID_PARAM + "=" + apiKey
                + "&" + REDIRECT_URI_PARAM + "=" + redirectUrl
                + "&" + SECRET_KEY_PARAM + "=" + secretKey;
    }

    /*
     * Gets authorization url with required parameter response_type
     client_id
     state
     redirect_uri
     */
    private String getAuthorizationUrl() {
        // The result reads AUTHORIZATION_URL + "?response_type=code&client_id=" + apiKey +
        // "&state=" + STATE + "&redirect_uri=" + redirectUrl.
        return AUTHORIZATION_URL
                + "?" + RESPONSE_TYPE_PARAM + "=" + RESPONSE_TYPE_VALUE
                + "&" + CLIENT_ID_PARAM + "=" + apiKey
                + "&" + STATE_PARAM + "=" + STATE
                + "&" + REDIRECT_URI_PARAM + "=" + redirectUrl;
    }

    /*
    POST https://www.linkedin.com/uas/oauth2/accessToken
    &grant_type=authorization_code
    &code=AUTHORIZATION_CODE
    &redirect_uri=YOUR_REDIRECT_URI
    &client_id=YOUR_API_KEY
    &client_secret=YOUR_SECRET_KEY
    */
    private class PostRequestAsyncTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Runs off the main thread. It returns true only for HTTP 200 with a positive expires_in
         * and an access_token; any other status or missing field returns false, and
         * onPostExecute then shows the error.
         */
        @Override
        protected Boolean doInBackground(String... urls) {
            boolean result = false;
            if (urls.length > 0) {
                String url = urls[0];
                // A new client is made for each call, and the POST has no body because every
                // parameter is already in the URL.
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpost = new HttpPost(url);
                try {
                    HttpResponse response = httpClient.execute(httpost);
                    if (response != null) {
                        // A non-200 response is not read and leaves result false.
                        if (response.getStatusLine().getStatusCode() == 200) {
                            String responseBody = EntityUtils.toString(response.getEntity());
                            JSONObject resultJson = new JSONObject(responseBody);

                            // A missing expires_in counts as 0, so the response is rejected even
                            // when it holds a token.
                            int expiresIn = resultJson.has("expires_in") ? resultJson
                                    .getInt("expires_in") : 0;

                            String accessToken = resultJson.has("access_token") ? resultJson
                                    .getString("access_token") : null;
                            if (expiresIn > 0 && accessToken != null) {
                                // Written on the worker thread. GetRequestAsyncTask reads it only
                                // after this task's onPostExecute has received true, so the token
                                // is in place before the profile request.
                                mAccessToken = accessToken;
                                result = true;
                            }
                        }
                    }
                } catch (IOException e) {
                    // showLinkedInError finishes the activity here. The isFinishing check in
                    // onPostExecute then keeps a second error toast from appearing.
                    showLinkedInError();
                } catch (ParseException e) {
                    showLinkedInError();
                } catch (JSONException e) {
                    showLinkedInError();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean status) {
            //On post execute get the profile data
            if (status) {
                // The full URL is PERSON_GET_URL followed by PERSON_PARAMS.
                new GetRequestAsyncTask().execute(PERSON_GET_URL + PERSON_PARAMS);
            } else if (!isFinishing()) {
                showLinkedInError();
            }
        }
    }

    /*
    GET the profile with the access token as Bearer authorization
    and store it in the event preferences
    */
    private class GetRequestAsyncTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Returns true only for a 200 response whose profile data was stored.
         */
        @Override
        protected Boolean doInBackground(String... urls) {
            if (urls.length > 0) {
                String url = urls[0];
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(url);
                // Sends the token stored by PostRequestAsyncTask as an OAuth 2.0 Bearer header.
                httpGet.addHeader("Authorization", "Bearer " + mAccessToken);
                try {
                    HttpResponse response = httpClient.execute(httpGet);
                    if (response != null) {
                        if (response.getStatusLine().getStatusCode() == 200) {
                            String result = EntityUtils.toString(response.getEntity());
                            LinkedInJson linkedInJson = new Gson().fromJson(result, LinkedInJson.class);

                            // The preferences file is named by the string ResourceManager returns
                            // for the current event slug, so each event keeps its own LinkedIn
                            // data under the keys below.
                            String sharedPreferencesString = ResourceManager.getString(AppgradeApplication.getCurrentEventSlug());
                            SharedPreferences settings = AppgradeApplication.getContext().getSharedPreferences(sharedPreferencesString, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();

                            // First and last name are stored joined by a single space.
                            editor.putString("login_linkedin_name", linkedInJson.firstName + " " + linkedInJson.lastName);

                            /**
                             * if user has summary get it otherwise get headline
                             */
                            editor.putString("login_linkedin_info", !TextUtils.isEmpty(linkedInJson.summary) ? linkedInJson.summary : linkedInJson.headline);
                            editor.putString("login_linkedin_email", linkedInJson.emailAddress);
                            editor.putString("login_linkedin_profileurl", linkedInJson.publicProfileUrl);
                            // Only the first listed position is saved. The job title is written
                            // only when _total is positive, and the company only when that
                            // position has one; otherwise any value stored earlier under those
                            // keys stays.
                            if (linkedInJson.positions._total > 0) {
                                LinkedInJson.Values firstPosition = linkedInJson.positions.values.get(0);
                                editor.putString("login_linkedin_job_title", firstPosition.title);
                                if (firstPosition.company != null) {
                                    editor.putString("login_linkedin_company", firstPosition.company.name);
                                }
                            }
                            // commit writes synchronously on this worker thread, so the data is
                            // saved before true is returned and the activity reports RESULT_OK.
                            editor.commit();
                            return true;
                        }
                    }
                } catch (IOException e) {
                    // After an I/O failure the activity is already finishing when onPostExecute
                    // runs, so the error branch there is skipped.
                    showLinkedInError();
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean status) {
            if (status) {
                // The launching intent is returned unchanged. The profile reaches the caller
                // through the shared preferences, not through the intent.
                setResult(RESULT_OK ,getIntent());
                finish();
            } else if (!isFinishing()) {
                showLinkedInError();
            }
        }
    }

    /**
     * Called from worker threads and from the UI thread. finish() comes first, and the toast is
     * posted to the UI thread with the application context so it still shows after the activity
     * closes.
     */
    private void showLinkedInError() {
        finish();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), ResourceManager.getString(R.string.linkedin_auth_error), Toast.LENGTH_LONG).show();
            }
        });
    }
}
