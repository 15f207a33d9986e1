/*
 * Works in two stages: when the upload returns URLs, success wraps each in a one-element list and
 * sends them to the server as the lead's attachment, and the local attachment row is updated only
 * when that second call succeeds. A failure at either stage writes nothing locally. mEntityId is
 * the server id sent in the request; mUniqueId is the local id that attachment.link holds.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.ContentValues;

import java.util.Collections;
import java.util.List;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateAttachment;
import net.lanranor.contentmanager.callback.post.jsonresponse.UploadImage;
import net.lanranor.database.AppgradeDatabase;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Gives an uploaded lead photo to the lead on the server, then marks the local attachment synced
 * with the server's URL.
 */
public class UploadLeadImageCallback implements Callback<UploadImage> {
    private RequestParams mParams;
    private long mUniqueId;
    private long mEntityId;

    public UploadLeadImageCallback(RequestParams params, long uniqueId, long entityId) {
        mParams = params;
        mUniqueId = uniqueId;
        mEntityId = entityId;
    }

    @Override
    public void success(final UploadImage result, Response response) {
        CreateAttachment attachment = new CreateAttachment();
        attachment.image = Collections.singletonList(result.image);
        attachment.thumbnail = Collections.singletonList(result.thumbnail);
        mParams.request.updateLeadAttachment(mParams.userId, mEntityId, attachment, mParams.source, new Callback<List<Long>>() {
            @Override
            public void success(List<Long> ids, Response response) {
                ContentValues values = new ContentValues();
                values.put("source", result.image);
                values.put("sync", 1);
                // This update has no sync = 0 filter or LIMIT, so every lead attachment linked to
                // mUniqueId in this event takes the same source URL and sync 1.
                AppgradeDatabase.mSqliteDatabase.update("attachment", values, "mode = 'lead' AND link = ? AND event_slug = ?",
                        new String[]{String.valueOf(mUniqueId), mParams.eventSlug});
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
