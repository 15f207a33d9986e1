/*
 * Handles the server's reply to a username login. A non-null UserResponse is saved into the
 * event's SharedPreferences and local person data, and then a form_login_broadcast reports error
 * code 0. A null body reports 1, and a failed request is turned into a numeric code by
 * loginFailure. The preferences file is named after the event slug from the request parameters, so
 * each event keeps its own login state. On the success path the broadcast is sent only after the
 * preferences are committed.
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
import net.lanranor.contentmanager.callback.post.jsonresponse.UserResponse;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawPerson;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.model.User;
import net.lanranor.notification.NotificationManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserAttendeeCallback implements Callback<UserResponse> {

    private RequestParams mParams;
    private final User mUser;

    public UserAttendeeCallback(RequestParams params, User user) {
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
        Intent intent = new Intent("form_login_broadcast");
        intent.putExtra("error", error);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }

    private void save(UserResponse userResponse) {
        SharedPreferences settings = AppgradeApplication.getContext().getSharedPreferences(mParams.eventSlug, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The current and the last username are both set to the name that was sent, not to a value
        // returned by the server.
        editor.putString("userUsername", mUser.getName());
        editor.putString("userLastUsername", mUser.getName());
        editor.putString("userAuthorization", userResponse.pass_hash);
        editor.putString("userId", String.valueOf(userResponse.id));
        editor.putBoolean("userLoggedIn", true);

        Crashlytics.setUserIdentifier(userResponse.id);

        RawPerson myParticipant = userResponse.person;
        // If the reply has no person, the participant id, hyperlink request, local person record,
        // notification subscription and crash-report email and name are all skipped, but the login
        // is still marked as logged in.
        if (myParticipant != null) {
            editor.putLong("userParticipantId", myParticipant.getId());

            RequestsManager.getPersonHyperlinks(myParticipant.getId(), mParams.eventSlug);
            RequestJson<RawPerson> personJson = InsertionContentManager.createListItem(myParticipant);
            InsertionContentManager.managePersons(personJson, mParams.eventSlug);
            NotificationManager.subscribe(mParams.eventSlug, myParticipant.getId());

            Crashlytics.setUserEmail(myParticipant.getEmail());
            Crashlytics.setUserName(myParticipant.getName());

        }

        // commit writes synchronously, so the values are already stored when the success broadcast
        // below reaches any receiver.
        editor.commit();

        sendBroadcast(0);
    }

    private int loginFailure(RetrofitError error) {
        // The codes traced below are: 1 by default, 2 for an unknown host, 4 for HTTP 409, 5 for
        // other failures, and 6 and 7 for the server error codes 401.1 and 401.2.
        int result = 1;
        UserResponse userResponse;
        try {
            // The error body may not convert to a UserResponse. Any RuntimeException from getBody
            // or from the cast is treated as having no body.
            userResponse = (UserResponse) error.getBody();
        } catch (RuntimeException e) {
            userResponse = null;
        }

        String errorCode = "";

        if (userResponse != null && userResponse.errorCode != null)
            errorCode = userResponse.errorCode;

        // A server error code is checked before both the network check and the HTTP status checks.
        // For example, a body errorCode of 401.2 gives 7 whatever the status.
        if (!TextUtils.isEmpty(errorCode) && (errorCode.equals("401.1") || errorCode.equals("401.2"))) {
            result = errorCode.equals("401.1") ? 6 : 7;
        } else if (error.isNetworkError()) {
            // A cause whose class is exactly IOException keeps the default 1. The class comparison
            // is exact, so a subclass such as UnknownHostException falls through to the next test
            // and gives 2, and any other cause gives 5.
            if (!isIOException(error)) {
                result = isUnknownHostException(error) ? 2 : 5;
            }
        } else {
            // A response whose reason phrase is Unauthorized keeps 1. Otherwise 409 gives 4 and
            // any other status gives 5.
            if (!isUnauthorizedException(error)) {
                result = isConflictError(error) ? 4 : 5;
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

    private boolean isIOException(RetrofitError error) {
        // getClass().equals matches IOException itself and not its subclasses.
        return error.getCause().getClass().equals(IOException.class);
    }

    private boolean isUnknownHostException(RetrofitError error) {
        return error.getCause().getClass().equals(UnknownHostException.class);
    }


}
