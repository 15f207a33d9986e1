/*
 * Saves one response of the event's questions through InsertionContentManager and records the
 * type's last update time. It then broadcasts UPDATE_QUESTION; failure sends the same broadcast
 * without saving anything.
 */
package net.lanranor.contentmanager.callback.get;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawQuestion;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.database.table.UpdateDatabaseManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Saves the questions of the event and tells the question screens to reload.
 */
public class QuestionCallback implements Callback<RequestJson<RawQuestion>> {

    /**
     * CreateQuestionCallback also sends this, and DeleteQuestionCallback sends the same string.
     */
    public static final String UPDATE_QUESTION = "update_question";
    private RequestParams mParams;

    public QuestionCallback(RequestParams params) {
        mParams = params;
    }

    @Override
    public void success(RequestJson<RawQuestion> json, Response response) {
        InsertionContentManager.manageQuestion(json, mParams.eventSlug);
        // Recorded even when the response has no questions.
        UpdateDatabaseManager.updateLastUpdateForEntityOrType(mParams.type, json.last_update, mParams.eventSlug);
        sendFinishedStatus();
    }

    @Override
    public void failure(RetrofitError error) {
        sendFinishedStatus();
    }

    private void sendFinishedStatus() {
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(new Intent(UPDATE_QUESTION));
    }
}
