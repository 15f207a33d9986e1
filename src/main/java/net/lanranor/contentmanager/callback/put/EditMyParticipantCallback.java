/*
 * Handles the server's answer to an edit of the user's own participant profile. On success it
 * writes the sent profile fields into the local person table, asks for the person's hyperlinks and
 * broadcasts error 0 on form_login_broadcast. On failure loginFailure maps the error to a numeric
 * code, which is broadcast the same way.
 */
package net.lanranor.contentmanager.callback.put;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Person;
import net.lanranor.util.ResourceManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EditMyParticipantCallback implements Callback<List<Long>> {

    private RequestParams mParams;
    private PersonBody mPerson;

    public EditMyParticipantCallback(RequestParams params, PersonBody person) {
        mPerson = person;
        mParams = params;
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

    @Override
    public void success(List<Long> ids, Response response) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", mPerson.getName());
        contentValues.put("info", mPerson.getInfo());
        contentValues.put("job_title", mPerson.getJobTitle());
        contentValues.put("phone", mPerson.getPhone());
        contentValues.put("mail", mPerson.getEmail());
        contentValues.put("is_available_for_meeting", mPerson.isAvailableForMeeting());
        contentValues.put("type", mPerson.getType());
        // company_name is added only when meta is present. update changes only the columns in
        // contentValues, so without meta the stored company name is kept.
        if(mPerson.getMeta()!=null) {
            contentValues.put("company_name", mPerson.getMeta().getCompanyName());
        }

        // The person used to choose the update key is loaded with the application's event slug,
        // not with the slug in mParams.
        String parentSlug = AppgradeApplication.getAppEventSlug();
        Person person = Person.retrieveMyData(parentSlug);
        // When unified login is enabled and the user has a non-empty apid, every person row with
        // that apid is updated. Otherwise only the row with this id and event slug is updated.
        if (ResourceManager.getFlag("event_unified_login_enable", parentSlug) && !person.getApid().isEmpty()) {
            //update by apid
            AppgradeDatabase.mSqliteDatabase.update("person", contentValues, "apid = ?", new String[]{String.valueOf(person.getApid())});
        }else{
            AppgradeDatabase.mSqliteDatabase.update("person", contentValues, "_id = ? AND event_slug= ?", new String[]{String.valueOf(mPerson.getId()), mParams.eventSlug});
        }


        // The hyperlink request uses the edited person's id and the request's event slug,
        // whichever update branch ran.
        RequestsManager.getPersonHyperlinks(mPerson.getId(), mParams.eventSlug);

        sendBroadcast(0);
    }

    private int loginFailure(RetrofitError error) {
        // The codes are: 1 by default, 2 for an unknown host, 4 for HTTP 409 and 5 for other
        // failures. Unlike the login callbacks, no server error code in the body is checked.
        int result = 1;
        if (error.isNetworkError()) {
            // A cause of exactly class IOException keeps 1. Because the comparison is on the exact
            // class, its subclass UnknownHostException reaches the next test and gives 2.
            if (!isIOException(error)) {
                result = isUnknownHostException(error) ? 2 : 5;
            }
        } else {
            // A reason phrase of Unauthorized keeps 1. Otherwise 409 gives 4 and any other status
            // gives 5.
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
        return error.getCause().getClass().equals(IOException.class);
    }

    private boolean isUnknownHostException(RetrofitError error) {
        return error.getCause().getClass().equals(UnknownHostException.class);
    }
}
