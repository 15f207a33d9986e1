/*
 * Stores the thumbnail URL returned after a profile photo upload. With unified login enabled and a
 * non-empty apid, every local person row with that apid gets the new photo, across events.
 * Otherwise only the current participant's row for the event in mParams changes.
 * PROFILE_IMAGE_BROADCAST then reports the outcome.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.post.jsonresponse.UploadImage;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PersonImageCallback implements Callback<UploadImage> {

    public static final String PROFILE_IMAGE_BROADCAST = "profile_image_broadcast";
    public static final String BROADCAST_SUCCESS = "success";
    private RequestParams mParams;

    public PersonImageCallback(RequestParams params) {
        mParams = params;
    }

    @Override
    public void success(UploadImage result, Response response) {
        ContentValues contentValues = new ContentValues();
        // Only the thumbnail URL is saved locally. The rest of the upload response is ignored.
        contentValues.put("photo", result.thumbnail);

        // The flag check and the user's own record use the application's event slug, while the
        // fallback update below uses mParams.eventSlug.
        String eventSlug = AppgradeApplication.getAppEventSlug();
        Person myPerson = Person.retrieveMyData(eventSlug);

        // update all persons records with same 'apid' (if unified login)
        if (ResourceManager.getFlag("event_unified_login_enable", eventSlug) && !myPerson.getApid().isEmpty()) {
            // Matches only on apid, with no event filter, so one upload updates the user's person
            // rows in every stored event.
            AppgradeDatabase.mSqliteDatabase.update("person", contentValues, "apid" + " = ?", new String[] { String.valueOf(myPerson.getApid())});
        }
        // or update this event's person record only
        else {
            AppgradeDatabase.mSqliteDatabase.update("person", contentValues, "_id" + " = ? AND " + "event_slug" + " = ?",
                        new String[]{String.valueOf(User.getParticipantId(mParams.eventSlug)), mParams.eventSlug});
        }
        sendFinishedStatus(true);
    }

    @Override
    public void failure(RetrofitError error) {
        // A failed upload leaves every stored photo unchanged.
        sendFinishedStatus(false);
    }

    private void sendFinishedStatus(boolean status) {
        Intent localIntent = new Intent(PROFILE_IMAGE_BROADCAST);
        localIntent.putExtra(BROADCAST_SUCCESS, status);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(localIntent);
    }
}
