/*
 * Fetches the user's mails page by page and stores them. It fills in the three hooks
 * GenericCallback declares: getPage issues the request with this object as its Retrofit callback,
 * saveData hands each parsed page to InsertionContentManager for the event in mParams, and
 * sendFinishedStatus announces MAIL_BROADCAST, which UpdateMailManager listens for.
 */
package net.lanranor.contentmanager.callback.get;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawMail;
import net.lanranor.database.model.ralf.RequestJson;

public class MailCallback extends GenericCallback<RawMail> {

    public static final String MAIL_BROADCAST = "mail_broadcast";

    public MailCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void getPage() {
        // Every paging value (last update, source, page, rows per page) comes from the shared
        // RequestParams, so moving to the next page means changing mParams.page before this is
        // called.
        mParams.request.responseMail(mParams.userId, mParams.lastUpdate, mParams.source, mParams.page, mParams.rpp, this);
    }

    @Override
    protected void saveData(RequestJson<RawMail> content) {
        InsertionContentManager.manageMails(content, mParams.eventSlug);
    }

    @Override
    protected void sendFinishedStatus() {
        Intent localIntent = new Intent(MAIL_BROADCAST);
        // The shown code sets "success" to true on every call, so listeners cannot tell a failed
        // download from a good one by this extra.
        localIntent.putExtra("success", true);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(localIntent);
    }
}
