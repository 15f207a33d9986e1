/*
 * Retrofit callback for RalfRequest.deleteAppointment: on success it deletes the appointment's
 * mail row and its rel_person_mail links in the local SQLite database, scoped to the event slug in
 * RequestParams, then broadcasts UPDATE_MAIL_BROADCAST locally.
 */
package net.lanranor.contentmanager.callback.delete;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.UpdateMailManager;
import net.lanranor.database.AppgradeDatabase;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Removes an appointment the server deleted, with its people, and refreshes the mail screens.
 */
public class DeleteAppointmentCallback implements Callback<List<Long>> {
    private RequestParams mParams;
    private long mAppointmentId;

    public DeleteAppointmentCallback(RequestParams params, long appointmentId) {
        mParams = params;
        mAppointmentId = appointmentId;
    }

    @Override
    public void success(List<Long> ids, Response response) {
        // The same two arguments fit both WHERE clauses, because the appointment id is the mail
        // _id and the mail_id of each link row.
        String[] args = {String.valueOf(mAppointmentId), mParams.eventSlug};
        AppgradeDatabase.mSqliteDatabase.delete("mail", "_id = ? AND event_slug = ?", args);
        AppgradeDatabase.mSqliteDatabase.delete("rel_person_mail", "mail_id = ? AND event_slug = ?", args);
        // Sent even when no row matched, so listeners reload either way.
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(new Intent(UpdateMailManager.UPDATE_MAIL_BROADCAST));
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
