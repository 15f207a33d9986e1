/*
 * Handles the server's answer to an edit of a person's interest categories. On success it replaces
 * that person's local category links for the event with the categories that were sent, then
 * broadcasts error 0 on form_login_broadcast. On failure it broadcasts 1 and leaves the local
 * table unchanged.
 */
package net.lanranor.contentmanager.callback.put;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonCategory;
import net.lanranor.database.AppgradeDatabase;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EditMyInterestCallback implements Callback<List<Long>> {

    private RequestParams mParams;
    private PersonCategory mPerson;

    public EditMyInterestCallback(RequestParams params, PersonCategory person) {
        mPerson = person;
        mParams = params;
    }

    @Override
    public void failure(RetrofitError error) {
        sendBroadcast(1);
    }

    private void sendBroadcast(int error) {
        Intent intent = new Intent("form_login_broadcast");
        intent.putExtra("error", error);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }

    @Override
    public void success(List<Long> ids, Response response) {
        // All existing person links for this person and event are deleted first, so the inserts
        // below leave exactly the sent set rather than adding to the old one.
        AppgradeDatabase.mSqliteDatabase.execSQL("DELETE FROM categoryRelation WHERE mode = 'person' AND link = ? AND event_slug = ?",
                new Object[]{mPerson.getId(), mParams.eventSlug});

        // One row is added per category. If the category list is empty, the person ends with no
        // links for this event.
        for (Long category : mPerson.getCategory()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("category_id", category);
            contentValues.put("mode", "person");
            contentValues.put("link", mPerson.getId());
            contentValues.put("event_slug", mParams.eventSlug);

            AppgradeDatabase.mSqliteDatabase.insert("categoryRelation", null, contentValues);
        }

        sendBroadcast(0);
    }
}
