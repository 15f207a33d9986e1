/*
 * Replaces one participant's stored agenda for an event with the server's copy. On success it
 * deletes that person's rows for the event, then inserts one "participant_agenda" row per returned
 * item whose status is 1, and finally broadcasts the person id with a status flag. A 404 is
 * treated as "nothing to show" and reported as success, and any other error is reported as
 * failure.
 */
package net.lanranor.contentmanager.callback.get;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Calendar;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawMail;
import net.lanranor.database.model.ralf.RequestJson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ParticipantScheduleCallback implements Callback<RequestJson<RawMail>> {

    public static final String PARTICIPANT_CALENDAR_BROADCAST = "participant_agenda_finish";
    public static final String PARTICIPANT_CALENDAR_PERSON_ID = "person_id";
    public static final String PARTICIPANT_CALENDAR_STATUS = "status";
    /**
     * Static, so every instance in the process shares one key sequence.
     */
    private static long sLastKey;


    private long mPersonId;
    private RequestParams mParams;

    public ParticipantScheduleCallback(RequestParams params, long personId) {
        mPersonId = personId;
        mParams = params;
    }

    @Override
    public void failure(RetrofitError error) {
        // A missing response, such as a network error, has no status and falls through to failure.
        if (error.getResponse() != null && error.getResponse().getStatus() == 404) {
            sendFinishedStatus(true);
        } else {
            sendFinishedStatus(false);
        }
    }

    @Override
    public void success(RequestJson<RawMail> agenda, Response response) {
        // Runs before the content check, so an empty or null list still clears the person's old
        // agenda.
        deleteAllMailData();
        if (agenda.content != null && agenda.content.size() > 0) {
            for (RawMail rawMail : agenda.content) {
                // Only items with status 1 are kept. Other statuses are skipped, but they are
                // still removed by the delete above.
                if (rawMail.getStatus() == 1) {
                       ContentValues contentValues = new ContentValues();
                        contentValues.put("event_slug", mParams.eventSlug);
                        contentValues.put("startdate", rawMail.getStartTime());
                        contentValues.put("enddate", rawMail.getEndTime());
                        // Whole seconds. Start and end dates are stored exactly as the server sent
                        // them.
                        contentValues.put("recorddate", Calendar.getInstance().getTimeInMillis() / 1000L);
                        contentValues.put("name", "");
                        // The key comes from the clock in milliseconds, moved on past the last key
                        // given, so two inserts in the same millisecond keep their own _id.
                        sLastKey = Math.max(sLastKey + 1, Calendar.getInstance().getTimeInMillis());
                        // For example, with sLastKey at 1700000000005 and the clock reading
                        // 1700000000003, the key becomes 1700000000006.
                        contentValues.put("_id", sLastKey);
                        contentValues.put("person_id", mPersonId);
                        AppgradeDatabase.mSqliteDatabase.insertWithOnConflict("participant_agenda", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
        }
        sendFinishedStatus(true);
    }

    private void sendFinishedStatus(boolean success) {
        Intent localIntent = new Intent(PARTICIPANT_CALENDAR_BROADCAST);
        localIntent.putExtra(PARTICIPANT_CALENDAR_PERSON_ID, mPersonId);
        localIntent.putExtra(PARTICIPANT_CALENDAR_STATUS, success);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(localIntent);
    }

    /**
     * Deletes by person and event together, so agendas stored for other events are left alone.
     */
    private void deleteAllMailData() {
        AppgradeDatabase.mSqliteDatabase.delete("participant_agenda", "person_id" +
                " = ? AND " + "event_slug" + " = ?", new String[]{String.valueOf(mPersonId), mParams.eventSlug});

    }


}
