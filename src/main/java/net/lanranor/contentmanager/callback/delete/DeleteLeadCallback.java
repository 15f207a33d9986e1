/*
 * Handles the server's reply to a request to delete leads. On success it removes each given lead's
 * row and its 'lead' attachment rows for the event. It then calls finishDelete on the sync
 * callback, if one was given. On failure nothing is deleted and the sync callback is not called.
 */
package net.lanranor.contentmanager.callback.delete;

import java.util.Collections;
import java.util.List;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.SyncManagerCallback;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Lead;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Removes the leads the server deleted, with their photos, then lets the sync go on.
 */
public class DeleteLeadCallback implements Callback<List<Long>> {
    private RequestParams mParams;
    private List<Lead> mLeads;
    private SyncManagerCallback mSyncManagerCallback;

    /**
     * Single-lead form with no sync callback, so success only deletes the rows.
     */
    public DeleteLeadCallback(RequestParams params, Lead lead) {
        this(params, Collections.singletonList(lead), null);
    }

    public DeleteLeadCallback(RequestParams params, List<Lead> leads, SyncManagerCallback syncManagerCallback) {
        mParams = params;
        mLeads = leads;
        mSyncManagerCallback = syncManagerCallback;
    }

    @Override
    public void success(List<Long> ids, Response response) {
        for (Lead lead : mLeads) {
            // The lead's local id is bound both as the lead's _id and as the attachment's link.
            String[] args = {String.valueOf(lead.getId()), mParams.eventSlug};
            AppgradeDatabase.mSqliteDatabase.delete("lead", "_id = ? AND event_slug = ?", args);
            AppgradeDatabase.mSqliteDatabase.delete("attachment", "mode = 'lead' AND link = ? AND event_slug = ?", args);
        }
        // Null when built through the single-lead constructor.
        if (mSyncManagerCallback != null) mSyncManagerCallback.finishDelete();
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
