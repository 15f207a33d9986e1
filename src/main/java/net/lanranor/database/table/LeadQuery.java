/*
 * Upserts lead records from a request payload into the lead table, rebuilds each lead's attachment
 * row, and builds a normalized search column from the text fields. insertOrUpdateLead looks up an
 * existing row by server id or by publication date plus author, then updates it or inserts a new
 * one. It then rewrites the lead's id to the local _id so that the attachment step links rows by
 * that local key. Delete removes lead rows by ralf_id within the event.
 */
package net.lanranor.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawAttachment;
import net.lanranor.database.model.ralf.RawLead;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.util.StringNormalizer;

public class LeadQuery extends EntityUpdater<RawLead> {

    /**
     * Shared field that insertOrUpdateLead replaces with a fresh ContentValues on each call.
     */
    ContentValues contentValues;

    public LeadQuery(RequestJson<RawLead> rawLeadRequestJson, String eventSlug) {
        mTableName = "lead";
        mData = rawLeadRequestJson.content;
        mEventSlug = eventSlug;
    }

    @Override
    public void insert(RawLead lead) {
        insertOrUpdateLead(lead);
    }

    /**
     * The steps are: build column values, find a match, update or insert, store the local id on
     * the lead, then sync attachments. The attachment step depends on the id set just before it.
     */
    protected void insertOrUpdateLead(RawLead lead) {
        contentValues = new ContentValues();
        contentValues.put("event_slug", mEventSlug);
        contentValues.put("ralf_id", lead.getId());
        contentValues.put("credential_id", lead.getCredentialId() != null ? lead.getCredentialId() : "");
        contentValues.put("name", lead.getName() != null ? lead.getName() : "");
        contentValues.put("info", lead.getInfo() != null ? lead.getInfo() : "");
        contentValues.put("sync", 1);
        contentValues.put("active", lead.getActive());
        contentValues.put("type", lead.getType() != null ? lead.getType() : "");
        contentValues.put("company_name", lead.getCompanyName() != null ? lead.getCompanyName() : "");
        contentValues.put("job_title", lead.getJobTitle() != null ? lead.getJobTitle() : "");
        contentValues.put("phone", lead.getPhone() != null ? lead.getPhone() : "");
        contentValues.put("email", lead.getEmail() != null ? lead.getEmail() : "");
        contentValues.put("scanned_info", lead.getScannedInfo() != null ? lead.getScannedInfo() : "");
        contentValues.put("search_ascii", getSearchAscii(lead));
        contentValues.put("person_id", lead.getPersonId());
        contentValues.put("from_person", lead.getFromPerson());
        contentValues.put("team", lead.getTeam());
        contentValues.put("pub_date", lead.getPubDate());
        // credential_type is only put when the meta map has the key, so an update leaves the
        // stored column unchanged when the key is absent.
        if (lead.getMeta() != null && lead.getMeta().containsKey("credential_type"))
            contentValues.put("credential_type", lead.getMeta().get("credential_type"));

        long id = 0;

        long ralfId = contentValues.getAsLong("ralf_id");
        long pubDate = contentValues.getAsLong("pub_date");
        long fromPerson = contentValues.getAsLong("from_person");

        // A row matches if it has the same ralf_id, or the same pub_date and from_person pair,
        // within this event. For example, ralf_id 42 matches an existing row with ralf_id 42 even
        // if its dates differ.
        Cursor cursor = AppgradeDatabase.mSqliteDatabase.rawQuery("SELECT * FROM lead WHERE (ralf_id=? OR (pub_date=? AND from_person=? )) AND event_slug=?",
                new String[]{String.valueOf(ralfId), String.valueOf(pubDate), String.valueOf(fromPerson), mEventSlug});

        if (cursor.moveToFirst()) {
            id = cursor.getLong(cursor.getColumnIndex("_id"));
            // The update reuses the lookup's where clause, so it changes every matching row, while
            // id takes only the first row's _id.
            AppgradeDatabase.mSqliteDatabase.update(mTableName, contentValues, "(ralf_id=? OR (pub_date=? AND from_person=? )) AND event_slug=?",
                    new String[]{String.valueOf(ralfId), String.valueOf(pubDate), String.valueOf(fromPerson), mEventSlug});
        } else {
            // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
            id = AppgradeDatabase.mSqliteDatabase.insert(mTableName, "_id", contentValues);
        }
        cursor.close();

        // From here on, the lead's id is the local _id rather than the server id.
        lead.setId(id);

        insertOrUpdateAttachments(lead);
    }

    /**
     * Joins the non-empty name, company name, job title and info with spaces, then normalizes the
     * result. For example, name "Ana", an empty company and job title "CTO" give "Ana CTO". An
     * empty name with a company set gives a leading space.
     */
    private String getSearchAscii(RawLead lead) {
        String result = "";
        if (!TextUtils.isEmpty(lead.getName())) {
            result = lead.getName();
        }
        if (!TextUtils.isEmpty(lead.getCompanyName())) {
            result += " " + lead.getCompanyName();
        }
        if (!TextUtils.isEmpty(lead.getJobTitle())) {
            result += " " + lead.getJobTitle();
        }
        if (!TextUtils.isEmpty(lead.getInfo())) {
            result += " " + lead.getInfo();
        }
        return StringNormalizer.normalize(result);
    }

    private void insertOrUpdateAttachments(RawLead lead) {
        // Existing attachment rows are replaced only when this check returns false for the lead's
        // local id. Otherwise they are left as they are.
        if (!AppgradeDatabase.getInstance().entityHasAttachmentNotSynced(mTableName, lead.getId())) {
            deleteAllAttachments(lead.getId());
            if (lead.getAttachment() != null)
                createAttachments(lead);
        }
    }

    private void deleteAllAttachments(long leadId) {
        AppgradeDatabase.mSqliteDatabase.delete(
                "attachment",
                "mode = ? AND link = ? AND event_slug = ?",
                new String[]{"lead", String.valueOf(leadId), mEventSlug});
    }

    private void createAttachments(RawLead lead) {
        RawAttachment attachment = lead.getAttachment();
        if (attachment.getImage() == null || attachment.getImage().isEmpty())
            return;

        ContentValues contentValues = new ContentValues();
        contentValues.put("event_slug", mEventSlug);
        contentValues.put("mode", "lead");
        // link holds the local lead id that was set in insertOrUpdateLead.
        contentValues.put("link", lead.getId());
        // Only the first image is stored; an empty or null image list stores no attachment.
        contentValues.put("source", attachment.getImage().get(0) != null ? attachment.getImage().get(0) : "");
        contentValues.put("sync", 1);
        AppgradeDatabase.mSqliteDatabase.insert("attachment", null, contentValues);

        // Starts an asynchronous image load for the decoded first image. The listener does nothing
        // with the result.
        ImageLoader.getInstance().loadImage(Uri.decode(attachment.getImage().get(0)), new SimpleImageLoadingListener() {
        });
    }

    @Override
    protected void delete(RawLead lead) {
        // Matches ralf_id against the lead's id within the current event.
        AppgradeDatabase.mSqliteDatabase.delete(
                "lead",
                "ralf_id = ? AND event_slug = ?",
                new String[]{String.valueOf(lead.getId()), mEventSlug});
    }

}
