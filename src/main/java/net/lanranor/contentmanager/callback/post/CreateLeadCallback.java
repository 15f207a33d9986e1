/*
 * Finishes a batch upload of leads. Server ids come back in the order the leads were sent and are
 * matched by index. Active leads get their ralf id and synced flag stored, have their photo
 * uploaded, and have their bookmarks moved from the local id to the server id. Inactive leads are
 * instead deleted on the server. When a SyncManagerCallback is given, finishPost is called on
 * success and on failure alike.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.List;

import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.SyncManagerCallback;
import net.lanranor.contentmanager.callback.delete.DeleteLeadCallback;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Lead;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateLeadCallback implements Callback<List<Long>> {

    private List<Lead> mLeads;
    private SyncManagerCallback mSyncManagerCallback;
    private RequestParams mParams;

    /**
     * Without a SyncManagerCallback, the batch completes silently.
     */
    public CreateLeadCallback(final RequestParams params, final List<Lead> leads) {
        mParams = params;
        mLeads = leads;
    }

    public CreateLeadCallback(final RequestParams params, final List<Lead> leads, final SyncManagerCallback syncManagerCallback) {
        mParams = params;
        mLeads = leads;
        mSyncManagerCallback = syncManagerCallback;
    }

    @Override
    public void failure(RetrofitError error) {
        if(mSyncManagerCallback != null) {
            mSyncManagerCallback.finishPost();
        }
    }

    @Override
    public void success(List<Long> ralfIds, Response response) {
        // Relies on ralfIds having at least as many entries as mLeads. Index i of the response
        // belongs to index i of the list.
        for (int i = 0; i < mLeads.size(); i++) {
            Lead lead = mLeads.get(i);
            lead.setRalfId(ralfIds.get(i));
            if(lead.getActive() == 1) {
                updateLead(lead);
            } else {
                deleteLead(lead);
            }
        }
        if(mSyncManagerCallback != null) {
            // Runs once the loop has queued its uploads, deletes and bookmark syncs, not when
            // those finish.
            mSyncManagerCallback.finishPost();
        }
    }

    private void updateLead(Lead lead) {
        // Order matters: the row is marked synced before any follow-up request, and the photo
        // upload gets both the local and the server id.
        lead.setSynced(true);
        updateInBD(lead);
        uploadImage(lead);
        updateLeadBookmark(lead);
    }

    private void uploadImage(Lead lead) {
        String photo = lead.getPhoto();
        if(!TextUtils.isEmpty(photo)) {
            RequestsManager.uploadLeadImage(mParams, photo, lead.getId(), lead.getRalfId());
        }
    }

    private void updateInBD(Lead lead) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ralf_id", lead.getRalfId());
        contentValues.put("sync", lead.isSynced());
        contentValues.put("active", lead.getActive());
        // Matched by local _id and event slug. Only ralf_id, sync and active change.
        AppgradeDatabase.mSqliteDatabase.update("lead", contentValues, "_id" + " = ? AND " + "event_slug" + " = ?",
                new String[]{String.valueOf(lead.getId()), mParams.eventSlug});

    }

    private void updateLeadBookmark(Lead lead) {
        ContentValues contentValues = new ContentValues();
        // Bookmarks made before the lead had a server id keep the local id in temp_link. Writing
        // the ralf id to link and 0 to temp_link resolves them, and a later run will not match
        // them again.
        contentValues.put("link", lead.getRalfId());
        contentValues.put("temp_link", 0);
        int result = AppgradeDatabase.mSqliteDatabase.update("bookmark", contentValues, "temp_link" + "=? AND " +
                "mode" + "=? AND " + "active" + " =1 AND " + "event_slug" + " =?",
                new String[]{String.valueOf(lead.getId()), "lead", mParams.eventSlug});

        /* queues only if leads bookmark is processed */
        if (result != 0) {
            BookmarkManager bookmarkManager = BookmarkManager.init(mParams.eventSlug);
            bookmarkManager.syncBookmarks();
        }
    }


    private void deleteLead(Lead lead) {
        // Needs the ralf id set above, because the server deletes by its own id.
        mParams.request.deleteLead(mParams.userId, lead.getRalfId(), mParams.source, new DeleteLeadCallback(mParams, lead));
    }
}
