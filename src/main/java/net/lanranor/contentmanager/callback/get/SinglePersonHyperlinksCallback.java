/*
 * Writes a fetched person's hyperlinks into the hyperlink table of the event, each row linked to
 * the person's id with mode 'person'. Failure does nothing.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawHyperlink;
import net.lanranor.database.model.ralf.RawPerson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Saves the hyperlinks of a person (the user's own, after sign-in or a profile edit).
 */
public class SinglePersonHyperlinksCallback implements Callback<RawPerson> {
    private RequestParams mParams;

    public SinglePersonHyperlinksCallback(RequestParams params) {
        mParams = params;
    }

    @Override
    public void success(RawPerson person, Response response) {
        // A person with no hyperlink list changes nothing.
        if (person.getHyperlink() == null) return;
        for (RawHyperlink hyperlink : person.getHyperlink()) {
            // INSERT OR REPLACE keyed on _id, the server's hyperlink id, so fetching again
            // overwrites rows instead of adding copies.
            AppgradeDatabase.mSqliteDatabase.execSQL("INSERT OR REPLACE INTO hyperlink(_id,event_slug,name,url,mode,link,icon) VALUES (?,?,?,?,?,?,?)",
                    new Object[]{hyperlink.getId(), mParams.eventSlug, hyperlink.getName(), hyperlink.getUrl(), "person",
                            String.valueOf(person.getId()), hyperlink.getIcon()});
        }
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
