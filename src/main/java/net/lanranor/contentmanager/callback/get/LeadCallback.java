/*
 * Saves one response of the user's team leads through InsertionContentManager, then stores the
 * response's last update time for the type and event. Failure does nothing, and neither path sends
 * a broadcast.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawLead;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.database.table.UpdateDatabaseManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Saves the leads of the user's team.
 */
public class LeadCallback implements Callback<RequestJson<RawLead>> {
    private RequestParams mParams;

    public LeadCallback(RequestParams params) {
        mParams = params;
    }

    @Override
    public void success(RequestJson<RawLead> json, Response response) {
        InsertionContentManager.manageLeads(json, mParams.eventSlug);
        // Runs even when the content is empty, since the server's last_update is still recorded.
        UpdateDatabaseManager.updateLastUpdateForEntityOrType(mParams.type, json.last_update, mParams.eventSlug);
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
