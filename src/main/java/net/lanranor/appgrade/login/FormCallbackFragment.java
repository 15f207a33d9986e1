/*
 * Base for login forms that send the user to the server and react to the result. doRequest shows a
 * progress dialog. When unified login is enabled and the event has a parent, it walks up the
 * parent chain, pushing each child slug onto a stack, and sends the request for the topmost event
 * first. The receiver waits on the two login broadcast actions: success pops the next stacked slug
 * and requests it with the stored pass hash, while an error closes the dialog and shows a message.
 * Once the stack is empty, analytics are sent, saved LinkedIn fields are blanked and the user is
 * taken to a profile page. mUser and mEventSlug must be set before doRequest().
 */
package net.lanranor.appgrade.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import java.util.Stack;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.RalfRequest;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.RestManager;
import net.lanranor.contentmanager.callback.post.UserAttendeeCallback;
import net.lanranor.contentmanager.callback.post.UserAttendeePasshashCallback;
import net.lanranor.contentmanager.callback.post.jsonbody.UserPasshash;
import net.lanranor.contentmanager.callback.put.EditMyParticipantCallback;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;

public class FormCallbackFragment extends ContentFragment {

    /**
     * The receiver registers for both actions, so a broadcast on either one ends the wait for the
     * current request.
     */
    public static final String FORM_LOGIN_BROADCAST = "form_login_broadcast";
    public static final String FORM_LOGIN_UNIFIED_BROADCAST = "form_login_unified_broadcast";

    /**
     * These codes are read from the broadcast's "error" extra, and 0 means success.
     * ERROR_UNAUTHORIZED, ERROR_GENERIC and any unknown code reach showError's default case.
     */
    public static final int
            ERROR_WRONG_LOGIN = 1,
            ERROR_BAD_CONNECTION = 2,
            ERROR_WRONG_EDIT_LOGIN = 3,
            ERROR_CONFLICT_REGISTER = 4,
            ERROR_GENERIC = 5,
            ERROR_CREDENTIAL_NOT_FOUND = 6,
            ERROR_PASSWORD_NOT_FOUND = 7,
            ERROR_UNAUTHORIZED = 8;

    protected User mUser;
    protected String mEventSlug;
    /**
     * Each leaf request sets this from whether mUser lacks an id. Its last value chooses the
     * analytics label and whether bookmarks and user data are synced.
     */
    private boolean mIsCreating;
    /**
     * Holds child event slugs still waiting for their request. They are pushed while walking up
     * the parents and popped after each success, so the topmost ancestor is handled first and the
     * starting event last.
     */
    private Stack<String> eventStack = new Stack<>();

    protected BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //successful login or error - either its necessary to unregister receivers
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLoginReceiver);

            // A missing extra reads as 0 and counts as success.
            int error = intent.getIntExtra("error", 0);
            if (error == 0) {
                // event request done
                popEventStack();
            } else {
                // On success the dialog stays up until the whole chain finishes. On the first
                // error it closes here, and any slugs still stacked are not requested.
                getBaseActivity().dismissProgressDialog();
                showError(error);
            }
        }
    };

    protected void doRequest() {
        // Form entry point: it starts from mEventSlug, allows the parent walk and uses the form's
        // user rather than the pass hash.
        getBaseActivity().showProgressDialog(ResourceManager.getString(R.string.login_loading, mEventSlug));
        doRequest(mEventSlug, true, false);
    }

    protected void popEventStack() {
        if (eventStack.size() > 0) {
            String slug = eventStack.pop();
            // Later events reuse the stored login and pass hash instead of the form's user, and
            // they skip the parent check so the walk is not repeated.
            doRequest(slug, false, true);
        } else {
            // all requests wrapping up
            getBaseActivity().dismissProgressDialog();

            // mIsCreating holds the value from the last request sent, which is the starting
            // event's.
            if (mIsCreating) {
                Analytics.sendEvent("Login", "Login", "Success", "User");
                AppgradeDatabase.getInstance().updateUserIdFromBookmarks();
                User.syncData();
            } else {
                Analytics.sendEvent("Login", "Edit login", "Success", "User");
            }

            // Cleanup and navigation happen only after every stacked event has succeeded.
            clearLinkedinSavedInfo();
            openNextScreen();
        }
    }

    protected void doRequest(String eventSlug, boolean checkParent, boolean usePassHash) {
        // Registration happens on every call, including each recursive step up the parent chain,
        // before any request is sent.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLoginReceiver, new IntentFilter(FORM_LOGIN_BROADCAST));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLoginReceiver, new IntentFilter(FORM_LOGIN_UNIFIED_BROADCAST));

        // The parent slug is looked up for each event, while the unified-login flag is always read
        // under the app's own event slug.
        String parentSlug = ResourceManager.getString("event_parent", eventSlug);
        if (checkParent
                && ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug())
                && !TextUtils.isEmpty(parentSlug)) {
            // Example: event A has parent B, and B has none. A is pushed and B is requested; after
            // B succeeds, A is popped and requested with the pass hash.
            eventStack.add(eventSlug);
            doRequest(parentSlug, true, false);
        } else {
            RalfRequest request = RestManager.createRalfClient("https://api.example/api/v1_1/event/" + eventSlug, 120);
            RequestParams params = new RequestParams(request, false);
            // The params carry the event slug alongside the request and are passed to whichever
            // callback is built below.
            params.eventSlug = eventSlug;

            // A user with an empty id or the id "0" is treated as new and goes through attendee
            // creation; any other id edits the existing participant record.
            mIsCreating = TextUtils.isEmpty(mUser.getId()) || mUser.getId().equals("0");
            if (mIsCreating) {
                // Creation is skipped when no person is attached to the user.
                boolean skip_creation = mUser.getPerson() != null ? false : true;
                if (usePassHash) {
                    UserPasshash user = new UserPasshash();
                    user.name = User.getLogin(AppgradeApplication.getAppEventSlug());
                    user.pass_hash = User.getPassHash(AppgradeApplication.getAppEventSlug());
                    params.request.userAttendeePasshash(user, true, params.source, new UserAttendeePasshashCallback(params, user));
                } else {
                    params.request.userAttendee(mUser, skip_creation, params.source, new UserAttendeeCallback(params, mUser));
                }
            } else {
                // The edit path reads getPerson() without a null check, so an existing user must
                // carry a person here.
                params.request.editMyParticipant(mUser.getPerson().getType(), mUser.getPerson().getId(), mUser.getPerson(), params.source, new EditMyParticipantCallback(params, mUser.getPerson()));
            }
        }
    }

    protected void openNextScreen() {
        getBaseActivity().dismissProgressDialog();

        // One entry is popped when a person is set, two more when the exhibitor flag is on, and
        // one always. With both, four entries are popped before ProfileFragment is shown.
        if (mUser.getPerson() != null){
            getActivity().getSupportFragmentManager().popBackStack();
        }

        if (ResourceManager.getFlag("login_exhibitor_enable")) {
            getActivity().getSupportFragmentManager().popBackStack();
            getActivity().getSupportFragmentManager().popBackStack();
        }

        getActivity().getSupportFragmentManager().popBackStack();

        getBaseActivity().switchContent(new ProfileFragment());
        // Other listeners learn of the login through a broadcast sent on the application context.
        Intent localIntent = new Intent("login_broadcast");
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(localIntent);
    }

    /**
     * Maps an error code to an analytics label and dialog text. Cases that set no title pass null,
     * so those dialogs show only the message.
     */
    public void showError(Integer invalid) {
        String title = null, message = null;
        switch (invalid) {
            case ERROR_WRONG_LOGIN:
                Analytics.sendEvent("Login", "Login", "Failure", "ERROR WRONG LOGIN");
                message = ResourceManager.getString(R.string.login_error_wrong_login_text);
                break;
            case ERROR_BAD_CONNECTION:
                Analytics.sendEvent("Login", "Login", "Failure", "ERROR BAD CONNECTION");
                title = ResourceManager.getString(R.string.login_error_bad_connection_title);
                message = ResourceManager.getString(R.string.login_error_bad_connection_description);
                break;
            case ERROR_CONFLICT_REGISTER:
                Analytics.sendEvent("Login", "Login", "Failure", "ERROR CONFLICT LOGIN");
                title = ResourceManager.getString(R.string.login_error_conflict_title);
                message = ResourceManager.getString(R.string.login_error_conflict_description);
                break;
            case ERROR_WRONG_EDIT_LOGIN:
                Analytics.sendEvent("Login", "Login", "Failure", "ERROR WRONG EDIT LOGIN");
                message = ResourceManager.getString(R.string.login_error_wrong_edit_login_text);
                break;
            case ERROR_CREDENTIAL_NOT_FOUND:
                Analytics.sendEvent("Login", "Login", "Failure", "ERROR CREDENTIAL NOT FOUND");
                title = ResourceManager.getString(R.string.login_error_no_credential_title);
                message = ResourceManager.getString(R.string.login_error_no_credential_description);
                break;
            case ERROR_PASSWORD_NOT_FOUND:
                Analytics.sendEvent("Login", "Login", "Failure", "ERROR PHONE NOT FOUND");
                title = ResourceManager.getString(R.string.login_error_exhibitor_password_title);
                message = ResourceManager.getString(R.string.login_error_exhibitor_password_description);
                break;
            default:
                Analytics.sendEvent("Login", "Login", "Failure", "ERROR GENERIC");
                title = ResourceManager.getString(R.string.login_error_generic_title);
                message = ResourceManager.getString(R.string.login_error_generic_description);
                break;
        }

        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton(android.R.string.yes, null)
                .show();
    }

    private void clearLinkedinSavedInfo() {
        // The preferences file name is the string resource keyed by the event slug. The fields are
        // set to empty strings rather than removed, and apply() writes them asynchronously.
        String sharedPreferencesString = ResourceManager.getString(mEventSlug);
        SharedPreferences sharedPreferences = AppgradeApplication.getContext().getSharedPreferences(sharedPreferencesString, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("login_linkedin_name", "");
        editor.putString("login_linkedin_info", "");
        editor.putString("login_linkedin_company", "");
        editor.putString("login_linkedin_job_title", "");
        editor.putString("login_linkedin_email", "");
        editor.putString("login_linkedin_profileurl", "");
        editor.apply();
    }

    @Override
    public void onResume() {
        super.onResume();
        getBaseActivity().setBannerBehavior(0);
    }

    @Override
    public void onPause() {
        // Stops listening while paused, so a result that arrives then is not handled by this
        // receiver.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLoginReceiver);
        super.onPause();
    }
}
