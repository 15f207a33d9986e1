/*
 * Once the server accepts the status changes, success writes each question's new status to the
 * local question table for the current event, then broadcasts QuestionCallback.UPDATE_QUESTION.
 * The returned id list is not read: the statuses come from the list given to the constructor, so
 * it must hold the same decisions that were sent. On failure the local rows keep their old status
 * and no broadcast goes out.
 */
package net.lanranor.contentmanager.callback.put;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.get.QuestionCallback;
import net.lanranor.contentmanager.callback.put.jsonbody.UpdateQuestion;
import net.lanranor.database.AppgradeDatabase;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Keeps the moderator's decisions the server took and tells the question screens to reload.
 */
public class UpdateStatusQuestionCallback implements Callback<List<Long>> {
    private RequestParams mParams;
    private List<UpdateQuestion> mQuestions;

    public UpdateStatusQuestionCallback(RequestParams params, List<UpdateQuestion> questions) {
        mParams = params;
        mQuestions = questions;
    }

    @Override
    public void success(List<Long> ids, Response response) {
        for (UpdateQuestion question : mQuestions) {
            // The query matches question.getId() against the local _id column, and the event_slug
            // filter leaves rows of other events untouched.
            AppgradeDatabase.mSqliteDatabase.execSQL("UPDATE question SET status = ? WHERE _id = ? AND event_slug = ?",
                    new Object[]{question.getStatus(), question.getId(), mParams.eventSlug});
        }
        // Sent only after the loop, so a receiver that reloads sees every new status at once.
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(new Intent(QuestionCallback.UPDATE_QUESTION));
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
