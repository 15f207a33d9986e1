/*
 * Handles the reply to posting a new mail, meeting or message. On success it rebuilds the item
 * locally from the submitted body plus the returned id and stores it. For a meeting or message, it
 * marks the thread's first mail as read. It then broadcasts SEND_MAIL_BROADCAST with the id,
 * followed by the refresh broadcast UpdateMailManager also sends. Failures broadcast id 0, with a
 * readable message only for a 409 conflict.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateMail;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawMail;
import net.lanranor.model.Mail;
import net.lanranor.util.ResourceManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateMailCallback implements Callback<List<Long>> {

    public static final String SEND_MAIL_BROADCAST = "send_mail_broadcast";
    private RequestParams mParams;
    private CreateMail mMail;

    public CreateMailCallback(RequestParams params, CreateMail newMail) {
        mParams = params;
        mMail = newMail;
    }

    @Override
    public void failure(RetrofitError error) {
        if (error.getResponse() != null) {
            // A 409 gets the meeting-conflict text. Other statuses and network errors send a null
            // message.
            if (error.getResponse().getStatus() == 409) {
                sendFinishedStatus(0, ResourceManager.getString(R.string.meeting_conflict));
            } else {
                sendFinishedStatus(0);
            }
        } else {
            sendFinishedStatus(0);
        }
    }

    @Override
    public void success(List<Long> result, Response response) {
        RawMail rawMail = new RawMail();
        rawMail.setId(result.get(0));
        rawMail.setActive(1);
        rawMail.setType(mMail.type);
        rawMail.setName(mMail.name);
        rawMail.setInfo(mMail.info);
        rawMail.setLocal(mMail.local);
        rawMail.setStatus(mMail.status);
        rawMail.setFrom(mMail.from_person);
        // Creation and update times are whole seconds from the device clock, not server values.
        rawMail.setCreateTime(Calendar.getInstance(Locale.getDefault()).getTimeInMillis() / 1000L);
        rawMail.setUpdatedTime(rawMail.getCreateTime());
        rawMail.setStartTime(mMail.start_time);
        rawMail.setEndTime(mMail.end_time);
        rawMail.setParent(mMail.parent);
        rawMail.setPerson(mMail.person);

        // Wrapped as a one-item list so the same storage path used for downloaded mails can be
        // reused.
        InsertionContentManager.manageMails(InsertionContentManager.createListItem(rawMail), mParams.eventSlug);

        if(mMail.type.equals("meeting") || mMail.type.equals("message")) {
            Mail mainMail;
            // Parent 0 means this mail starts a thread, so it is its own root. A reply marks its
            // parent instead. For example, a reply with parent 42 saves "read" on mail 42.
            if (mMail.parent == 0L) {
                mainMail = Mail.retrieveData(result.get(0));
            } else {
                mainMail = Mail.retrieveData(mMail.parent);
            }
            long time = Calendar.getInstance().getTimeInMillis() / 1000L;
            // retrieveData can return null, and then no read action is saved.
            if (mainMail != null) {
                BookmarkManager.saveActionAsync(mainMail, "read", "", time, 1);
            }
        }

        sendFinishedStatus(result.get(0));
        // This action string is the same value as UpdateMailManager.UPDATE_MAIL_BROADCAST, so its
        // listeners reload as well.
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(new Intent("update_mail_broadcast"));
    }

    private void sendFinishedStatus(long mailId) {
        sendFinishedStatus(mailId, null);
    }

    private void sendFinishedStatus(long mailId, String message) {
        Intent localIntent = new Intent(SEND_MAIL_BROADCAST);
        localIntent.putExtra("mail_id", mailId);
        localIntent.putExtra("error_message", message);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(localIntent);
    }
}
