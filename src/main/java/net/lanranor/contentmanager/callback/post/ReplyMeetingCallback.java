/*
 * Handles the server's answer to a meeting reply. On success it stores the reply locally as a mail
 * record of type meeting_response and then broadcasts the new id; on failure it broadcasts id 0.
 * Both paths send the same local broadcast with the reply status attached, so a receiver
 * registered for SEND_MEETING_RESPONSE_BROADCAST hears the outcome either way.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.Intent;
import android.provider.BaseColumns;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.post.jsonbody.MeetingResponse;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawMail;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReplyMeetingCallback implements Callback<List<Long>> {

    public static final String SEND_MEETING_RESPONSE_BROADCAST = "send_meeting_response_broadcast";
    private RequestParams mParams;
    private MeetingResponse mMeetingResponse;

    public ReplyMeetingCallback(RequestParams params, MeetingResponse meeting) {
        mMeetingResponse = meeting;
        mParams = params;
    }

    @Override
    public void failure(RetrofitError error) {
        // Zero goes into the _ID extra where a server id would otherwise be; the status extra
        // still comes from the stored reply.
        sendFinishedStatus(0);
    }

    @Override
    public void success(List<Long> ids, Response response) {
        RawMail meetingResponse = new RawMail();

        // Only the first returned id is used, and it serves as both the local id and the external
        // id; an empty list would throw here before anything is stored or broadcast.
        meetingResponse.setId(ids.get(0));
        meetingResponse.setExtId(String.valueOf(ids.get(0)));
        meetingResponse.setParent(mMeetingResponse.parent);
        meetingResponse.setActive(1);
        meetingResponse.setType("meeting_response");
        // Milliseconds divided by 1000 give whole seconds, so 1700000000123 becomes 1700000000.
        meetingResponse.setCreateTime(Calendar.getInstance(Locale.getDefault()).getTimeInMillis() / 1000);
        meetingResponse.setStatus(mMeetingResponse.status);
        meetingResponse.setFrom(mMeetingResponse.from_person);
        meetingResponse.setPerson(mMeetingResponse.person);

        // The record is stored before the broadcast, so a receiver that reloads mails finds it.
        InsertionContentManager.manageMails(InsertionContentManager.createListItem(meetingResponse), mParams.eventSlug);

        sendFinishedStatus(ids.get(0));

    }

    private void sendFinishedStatus(long id) {
        Intent localIntent = new Intent(SEND_MEETING_RESPONSE_BROADCAST);
        localIntent.putExtra(BaseColumns._ID, id);
        localIntent.putExtra("status", mMeetingResponse.status);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(localIntent);
    }
}
