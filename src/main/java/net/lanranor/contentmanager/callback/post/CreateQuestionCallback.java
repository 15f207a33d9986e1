/*
 * Handles the server's reply to a new question. It builds a RawQuestion from the sent body and the
 * first returned id, and stores it through InsertionContentManager. It then broadcasts
 * QUESTION_SEND_BROADCAST with success true, and UPDATE_QUESTION so the lists reload. Failure
 * sends only success false.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.get.QuestionCallback;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateQuestion;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawQuestion;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Stores the user's new question under the id the server gave it, and reports the result.
 */
public class CreateQuestionCallback implements Callback<List<Long>> {

    /**
     * Receivers read the boolean extra "success".
     */
    public static final String QUESTION_SEND_BROADCAST = "question_send_broadcast";
    private RequestParams mParams;
    private CreateQuestion mQuestion;

    public CreateQuestionCallback(RequestParams params, CreateQuestion question) {
        mParams = params;
        mQuestion = question;
    }

    @Override
    public void success(List<Long> ids, Response response) {
        RawQuestion question = new RawQuestion();
        // Needs at least one id in the reply; the first becomes the question's id.
        question.setId(ids.get(0));
        question.setInfo(mQuestion.info);
        question.setMode(mQuestion.mode);
        question.setLink(mQuestion.link);
        // Unlike CreateEntryCallback, the publish date comes from the sent body rather than the
        // local clock.
        question.setPubDate(mQuestion.pub_date);
        question.setFromPerson(mQuestion.from_person);
        question.setStatus(mQuestion.status);
        question.setActive(1);
        InsertionContentManager.manageQuestion(InsertionContentManager.createListItem(question), mParams.eventSlug);
        sendFinishedStatus(true);
        // Sent after the send status, so screens that show questions reload with the new row.
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(new Intent(QuestionCallback.UPDATE_QUESTION));
    }

    @Override
    public void failure(RetrofitError error) {
        sendFinishedStatus(false);
    }

    private void sendFinishedStatus(boolean success) {
        Intent intent = new Intent(QUESTION_SEND_BROADCAST);
        intent.putExtra("success", success);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }
}
