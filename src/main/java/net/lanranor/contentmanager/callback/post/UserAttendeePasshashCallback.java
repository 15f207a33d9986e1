/*
 * Handles the server's reply to a login sent with a UserPasshash body. It follows the same steps
 * as the username login: save the returned user into the event's SharedPreferences and local
 * person data, commit, then broadcast error code 0. A null body broadcasts 1, and a failed request
 * is mapped to a numeric code by loginFailure. Results go out on form_login_unified_broadcast, and
 * an HTTP 403 gets its own code, 8.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.post.jsonbody.UserPasshash;
import net.lanranor.contentmanager.callback.post.jsonresponse.UserResponse;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawPerson;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.notification.NotificationManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserAttendeePasshashCallback implements Callback<UserResponse> {
    private RequestParams mParams;
    private final UserPasshash mUser;

    public UserAttendeePasshashCallback(RequestParams params, UserPasshash user) {
        mParams = params;
        mUser = user;
    }

    @Override
    public void success(UserResponse userResponse, Response response) {
        if (userResponse != null) {
            save(userResponse);
        } else {
            sendBroadcast(1);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        sendBroadcast(loginFailure(error));
    }

    private void sendBroadcast(int error) {
        // This action differs from form_login_broadcast, so only receivers registered for the
        // unified action get these results.
        Intent intent = new Intent("form_login_unified_broadcast");
        intent.putExtra("error", error);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }

    private void save(UserResponse userResponse) {
        SharedPreferences settings = AppgradeApplication.getContext().getSharedPreferences(mParams.eventSlug, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Both username keys take the name from the request body, not from the server reply.
        editor.putString("userUsername", mUser.name);
        editor.putString("userLastUsername", mUser.name);
        editor.putString("userAuthorization", userResponse.pass_hash);
        editor.putString("userId", String.valueOf(userResponse.id));
        editor.putBoolean("userLoggedIn", true);

        Crashlytics.setUserIdentifier(userResponse.id);

        RawPerson myParticipant = userResponse.person;
        // If the reply has no person, everything person-related below is skipped: the participant
        // id, hyperlink request, local person record, notification subscription and crash-report
        // details. The login is still stored as successful.
        if (myParticipant != null) {
            editor.putLong("userParticipantId", myParticipant.getId());

            RequestsManager.getPersonHyperlinks(myParticipant.getId(), mParams.eventSlug);
            RequestJson<RawPerson> personJson = InsertionContentManager.createListItem(myParticipant);
            InsertionContentManager.managePersons(personJson, mParams.eventSlug);
            NotificationManager.subscribe(mParams.eventSlug, myParticipant.getId());

            Crashlytics.setUserEmail(myParticipant.getEmail());
            Crashlytics.setUserName(myParticipant.getName());

        }

        // The synchronous commit finishes before the broadcast, so a receiver that reads these
        // preferences sees the new login.
        editor.commit();

        sendBroadcast(0);
    }

    private int loginFailure(RetrofitError error) {
        // The codes traced below are: 1 by default, 2 for an unknown host, 4 for HTTP 409, 5 for
        // other failures, 6 and 7 for server codes 401.1 and 401.2, and 8 for HTTP 403.
        int result = 1;
        UserResponse userResponse = null;
        try {
            // If getBody or the cast throws a RuntimeException, userResponse stays null.
            userResponse = (UserResponse) error.getBody();
        } catch (RuntimeException e) {
            // Body could not be read as a UserResponse; fall back to the status checks below.
        }

        String errorCode = "";

        if (userResponse != null && userResponse.errorCode != null)
            errorCode = userResponse.errorCode;

        // A server error code is checked first. A body errorCode of 401.1 gives 6 even when the
        // request also failed at the network level.
        if (!TextUtils.isEmpty(errorCode) && (errorCode.equals("401.1") || errorCode.equals("401.2"))) {
            result = errorCode.equals("401.1") ? 6 : 7;
        } else if (error.isNetworkError()) {
            // Classes are compared exactly. A cause of class IOException keeps 1, an
            // UnknownHostException gives 2, and any other cause gives 5.
            if (!isIOException(error)) {
                result = isUnknownHostException(error) ? 2 : 5;
            }
        } else {
            if (!isUnauthorizedException(error)) {
                // An Unauthorized reason phrase skips these checks and keeps 1. Otherwise 409
                // gives 4, 403 gives 8 and any other status gives 5.
                result = isConflictError(error) ? 4 : isForbiddenError(error) ? 8 : 5;
            }
        }

        return result;
    }

    private boolean isUnauthorizedException(RetrofitError error) {
        return error.getResponse() != null && error.getResponse().getReason().equals("Unauthorized");
    }

    private boolean isConflictError(RetrofitError error) {
        return error.getResponse() != null && error.getResponse().getStatus() == HttpURLConnection.HTTP_CONFLICT;
    }

    private boolean isForbiddenError(RetrofitError error) {
        return error.getResponse() != null && error.getResponse().getStatus() == HttpURLConnection.HTTP_FORBIDDEN;
    }

    private boolean isIOException(RetrofitError error) {
        // Only a cause whose class is exactly IOException matches; subclasses do not.
        return error.getCause().getClass().equals(IOException.class);
    }

    private boolean isUnknownHostException(RetrofitError error) {
        return error.getCause().getClass().equals(UnknownHostException.class);
    }
}
