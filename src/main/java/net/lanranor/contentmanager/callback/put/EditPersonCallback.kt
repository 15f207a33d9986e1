/*
 * Turns the outcome of a person update request into local state. On success it writes the person's
 * team to the matching person row. Both outcomes then end in a single local broadcast carrying a
 * boolean.
 */
package net.lanranor.contentmanager.callback.put

import android.content.ContentValues
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager

import net.lanranor.AppgradeApplication
import net.lanranor.contentmanager.RequestParams
import net.lanranor.contentmanager.callback.post.jsonbody.NewPerson
import net.lanranor.database.AppgradeDatabase

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

/**
 * The class receives callbacks from request to update a `Person`'s team.
 * It will update the DB with the new team and notify a broadcast receiver.
 */
public class EditPersonCallback(var params: RequestParams, var person: NewPerson) : Callback<List<Long>> {
    /**
     * Local Broadcast ID String
     */
    val PERSON_POST_BROADCAST = "PERSON_POST_BROADCAST"
    val SUCCESS = "success"

    /**
     * An ordinary member function named like the class, not a constructor; calling it replaces
     * both properties already set by the primary constructor.
     */
    fun EditPersonCallback(requestParams: RequestParams, NewPerson: NewPerson) {
        this.params = requestParams
        this.person = NewPerson
    }

    /**
     * The returned id list is ignored. The row is matched by id and slug, so id 42 and slug "conf"
     * give arguments ["42", "conf"], and true is sent even if no row matched.
     */
    override fun success(t: List<Long>?, response: Response?) {
        val contentValues = ContentValues()
        contentValues.put("team", person.team)
        AppgradeDatabase.mSqliteDatabase.update("person",
                contentValues, "_id = ? AND event_slug= ?",
                arrayOf(person.id.toString(), params.eventSlug))
        sendFinishedStatus(true)
    }

    override fun failure(error: RetrofitError?) {
        sendFinishedStatus(false)
    }

    private fun sendFinishedStatus(success: Boolean) {
        val localIntent = Intent(PERSON_POST_BROADCAST)
        localIntent.putExtra(SUCCESS, success)
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(localIntent)
    }
}
