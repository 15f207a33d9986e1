package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.database.table.UpdateDatabaseManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Pages through a list of the API: each page is saved, and the next one is asked for until a page
 * comes back empty. Then the type's last update is recorded and the end reported.
 */
public abstract class GenericCallback<T> implements Callback<RequestJson<T>> {
    protected RequestParams mParams;
    /**
     * The highest last_update seen across all pages of this run; it starts at 0.
     */
    private long mLastUpdate;

    public GenericCallback(RequestParams params) {
        mParams = params;
    }

    protected abstract void getPage();

    protected abstract void saveData(RequestJson<T> content);

    protected abstract void sendFinishedStatus();

    @Override
    public void success(RequestJson<T> json, Response response) {
        // A null or empty page ends the paging.
        if (json.content != null && !json.content.isEmpty()) {
            saveData(json);
            mLastUpdate = Math.max(mLastUpdate, json.last_update);
            // The page is advanced before the next request, which reuses these params and this
            // callback. Example: pages 1 and 2 have rows and page 3 is empty, so three requests
            // are made.
            mParams.page++;
            getPage();
            return;
        }
        mLastUpdate = Math.max(mLastUpdate, json.last_update);
        // If no page carried a last_update above 0, nothing is recorded.
        if (mLastUpdate > 0)
            UpdateDatabaseManager.updateLastUpdateForEntityOrType(mParams.type, mLastUpdate, mParams.eventSlug);
        sendFinishedStatus();
    }

    @Override
    public void failure(RetrofitError error) {
        // A failure on any page ends the run with no last update recorded. Pages saved before it
        // stay.
        sendFinishedStatus();
    }
}
