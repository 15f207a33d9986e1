/*
 * Handles the server's reply to a new timeline post. It builds a RawEntry from the sent body and
 * the first returned id, then stores it through InsertionContentManager like a fetched entry. It
 * then broadcasts TIMELINE_POST_BROADCAST with SUCCESS true, or false on failure.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateEntry;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawAttachment;
import net.lanranor.database.model.ralf.RawEntry;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Stores the user's new timeline post under the id the server gave it, and reports the result.
 */
public class CreateEntryCallback implements Callback<List<Long>> {

    /**
     * The extra key is "SUCCESS" in capitals, unlike the lowercase "success" used by the other
     * post callbacks.
     */
    public static final String TIMELINE_POST_BROADCAST = "TIMELINE_POST_BROADCAST";
    private RequestParams mParams;
    private CreateEntry mEntry;

    public CreateEntryCallback(RequestParams params, CreateEntry entry) {
        mParams = params;
        mEntry = entry;
    }

    @Override
    public void success(List<Long> ids, Response response) {
        RawEntry entry = new RawEntry();
        // Expects the server to return at least one id; the first one becomes the entry's id.
        entry.setId(ids.get(0));
        entry.setType(mEntry.type);
        entry.setName(mEntry.name);
        entry.setInfo(mEntry.info);
        entry.setMode(mEntry.mode);
        entry.setLink(mEntry.link);
        // Narrows premium to an int for RawEntry.
        entry.setPremium((int) mEntry.premium);
        entry.setFromPerson(mEntry.from_person);
        // The publish date is the local time at the reply, in seconds, not a time the server
        // sends.
        entry.setPubDate(System.currentTimeMillis() / 1000);
        // Marked active so the insertion path stores it as a live entry.
        entry.setActive(1);
        // Attachment fields are copied only when the post had an attachment.
        if (mEntry.attachment != null) {
            RawAttachment attachment = new RawAttachment();
            attachment.setImage(mEntry.attachment.image);
            attachment.setThumbnail(mEntry.attachment.thumbnail);
            entry.setAttachment(attachment);
        }
        InsertionContentManager.manageEntries(InsertionContentManager.createListItem(entry), mParams.eventSlug);
        sendFinishedStatus(true);
    }

    @Override
    public void failure(RetrofitError error) {
        sendFinishedStatus(false);
    }

    private void sendFinishedStatus(boolean success) {
        Intent intent = new Intent(TIMELINE_POST_BROADCAST);
        intent.putExtra("SUCCESS", success);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }
}
