/*
 * Wraps one fetched person in a list item and saves it through the same path as paged people.
 * Failure is ignored.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawPerson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Saves one person the app asked for (a push names it).
 */
public class SinglePersonCallback implements Callback<RawPerson> {
    private RequestParams mParams;

    public SinglePersonCallback(RequestParams params) {
        mParams = params;
    }

    @Override
    public void success(RawPerson person, Response response) {
        // createListItem turns the single person into the list form that managePersons takes.
        InsertionContentManager.managePersons(InsertionContentManager.createListItem(person), mParams.eventSlug);
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
