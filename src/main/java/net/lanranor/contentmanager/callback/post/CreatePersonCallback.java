/*
 * Completes the creation of a new person on the server. The first returned id, the submitted type,
 * email and apid, the current user's team and an active flag of 1 are stored as a person row for
 * the event. PERSON_POST_BROADCAST then reports success, and any failure reports false.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.post.jsonbody.NewPerson;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawPerson;
import net.lanranor.model.User;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreatePersonCallback implements Callback<List<Long>> {
    public static final String SUCCESS = "success";
    public static final String PERSON_POST_BROADCAST = "PERSON_POST_BROADCAST";

    private NewPerson mNewPerson;
    private RequestParams mParams;

    public CreatePersonCallback(RequestParams params, NewPerson newPerson) {
        mParams = params;
        mNewPerson = newPerson;
    }

    @Override
    public void success(List<Long> result, Response response) {
        RawPerson person = new RawPerson();
        // Expects a non-empty id list. An empty one throws before the row is stored and before any
        // broadcast.
        person.setId(result.get(0));
        person.setType(mNewPerson.type);
        person.setTeam(User.getTeamId());
        person.setEmail(mNewPerson.email);
        person.setActive(1);
        person.setApid(mNewPerson.apid);
        // Stored through the same path as downloaded persons, so the new row matches the format of
        // rows from a sync.
        InsertionContentManager.managePersons(InsertionContentManager.createListItem(person), mParams.eventSlug);

        sendFinishedStatus(true);
    }

    @Override
    public void failure(RetrofitError error) {
        sendFinishedStatus(false);
    }

    private void sendFinishedStatus(boolean status) {
        Intent localIntent = new Intent(PERSON_POST_BROADCAST);
        localIntent.putExtra(SUCCESS, status);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(localIntent);
    }
}
