/*
 * Fills the paging hooks of GenericCallback for the event's people. getPage asks for the next page
 * using the page number the base class has already advanced. saveData hands each page to
 * InsertionContentManager. sendFinishedStatus broadcasts PARTICIPANT_FINISH, and so does a
 * failure.
 */
package net.lanranor.contentmanager.callback.get;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawPerson;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Pages through the event's people, saves each page and reports the end on PARTICIPANT_FINISH.
 */
public class PersonCallback extends GenericCallback<RawPerson> {

    /**
     * Carries no extras; sent both when paging ends and when a request fails.
     */
    public static final String PARTICIPANT_FINISH = "participant_finish";

    public PersonCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void getPage() {
        // Passes this callback again, so each response comes back to GenericCallback.success until
        // a page comes back empty.
        mParams.request.responsePerson(mParams.type, mParams.lastUpdate, mParams.language, mParams.source, mParams.page, mParams.rpp, this);
    }

    @Override
    protected void saveData(RequestJson<RawPerson> content) {
        InsertionContentManager.managePersons(content, mParams.eventSlug);
    }

    @Override
    protected void sendFinishedStatus() {
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(new Intent(PARTICIPANT_FINISH));
    }
}
