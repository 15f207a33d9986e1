/*
 * Stores leads locally, queues them for the server, and syncs them for one event and participant
 * in three steps: upload unsynced active leads, then send deletions for removed leads the server
 * already knows, then request leads from the server. A step with nothing to do moves straight to
 * the next step. A step that sends a request passes this manager to the request's callback, and
 * finishPost and finishDelete resume the chain at the next step. The static helpers save, delete
 * and parse scanned badge text, which can be a vCard or a semicolon-separated code with Base64
 * fields, into a Lead. The sync instance only keeps the event slug and participant id set by init.
 */
package net.lanranor.contentmanager;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Base64;

import ezvcard.VCard;
import ezvcard.io.text.VCardReader;
import ezvcard.property.Url;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.lanranor.contentmanager.callback.SyncManagerCallback;
import net.lanranor.contentmanager.callback.delete.DeleteLeadCallback;
import net.lanranor.contentmanager.callback.get.LeadCallback;
import net.lanranor.contentmanager.callback.post.CreateLeadCallback;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateLead;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Lead;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;

public class LeadManager implements SyncManagerCallback {

    /**
     * Charset name used to turn the Base64-decoded bytes of a scanned code into text.
     */
    private static final String UTF8 = "UTF-8";

    private String mEventSlug;
    /**
     * Read once in init, so the from_person filters match the participant id at the time init ran,
     * not at query time.
     */
    private long mParticipantId;

    /**
     * Factory for a sync run; create instances here so the participant id is filled from User for
     * this event.
     */
    public static LeadManager init(String eventSlug) {
        LeadManager manager = new LeadManager();
        manager.mEventSlug = eventSlug;
        manager.mParticipantId = User.getParticipantId(eventSlug);
        return manager;
    }

    /**
     * Marks the lead unsynced and active, stamps type, sender and team from the current user,
     * stores it, and then asks RequestsManager to push it straight away.
     */
    public static void save(Lead lead) {
        lead.setSynced(false);
        lead.setActive(1);
        lead.setType("lead_retrieved");
        lead.setFromPerson(User.getParticipantId());
        lead.setTeam(User.getTeamId());
        // Id 0 means the lead has no local row yet: it is inserted with a pub date in Unix seconds
        // (1700000000123 ms / 1000 = 1700000000), and the new row id is written back so a later
        // save takes the update branch.
        if (lead.getId() == 0) {
            lead.setPubDate(Calendar.getInstance().getTimeInMillis() / 1000);

            AppgradeDatabase database = AppgradeDatabase.getInstance();
            long leadId = database.createLead(lead);
            lead.setId(leadId);
        } else {
            AppgradeDatabase.getInstance().updateLead(lead);
        }

        RequestsManager.createOrUpdateLead(lead);
    }

    /**
     * A ralf_id of 0 means the server never assigned an id, so the row is removed locally and no
     * request is made. Otherwise the row stays inactive and unsynced, which matches
     * retrieveDeletedLeadsNotSynced, so a later sync can resend the deletion.
     */
    public static void delete(Lead lead) {
        lead.setSynced(false);
        lead.setActive(0);
        if (lead.getRalfId() == 0) {
            AppgradeDatabase.getInstance().deleteLead(lead);
        } else {
            AppgradeDatabase.getInstance().updateLead(lead);
            RequestsManager.deleteLead(lead);
        }
    }

    public void syncLeads() {
        stepPost();
    }

    /**
     * An empty list skips the upload; without a request finishPost never runs, so the next step
     * must be called directly.
     */
    private void stepPost() {
        List<Lead> leadList = retrieveLeadsNotSynced();
        if (leadList.size() > 0) {
            createLeads(leadList);
        } else {
            stepDelete();
        }
    }

    @Override
    public void finishPost() {
        stepDelete();
    }

    /**
     * Same hand-off as stepPost: an empty list goes straight to the fetch, otherwise finishDelete
     * continues after the request.
     */
    private void stepDelete() {
        List<Lead> leadList = retrieveDeletedLeadsNotSynced();
        if (leadList.size() > 0) {
            deleteLeads(leadList);
        } else {
            stepGet();
        }
    }

    @Override
    public void finishDelete() {
        stepGet();
    }

    private void stepGet() {
        getLeads();
    }

    /**
     * Unions two sets: leads that are themselves unsynced, and leads already synced that have an
     * unsynced attachment, so a new photo makes its lead upload again. UNION drops duplicate rows.
     * The three placeholders bind, in order, to the first query's event_slug,
     * attachment.event_slug and lead.event_slug, all with the same slug.
     */
    public List<Lead> retrieveLeadsNotSynced() {
        String sql = "SELECT * FROM lead"
                + " WHERE sync = 0 "
                + " AND active = 1"
                + " AND from_person = " + mParticipantId
                + " AND event_slug = ?";

        String sql2 = "SELECT lead.* FROM lead INNER JOIN attachment"
                + " ON "
                + " attachment.link = lead._id"
                + " AND attachment.mode = 'lead'"
                + " AND attachment.sync = 0 "
                + " AND attachment.event_slug = ?"
                + " WHERE lead.sync = 1 "
                + " AND lead.active = 1"
                + " AND lead.from_person = " + mParticipantId
                + " AND lead.event_slug = ?";

        sql = sql + " UNION " + sql2;

        // String.valueOf turns a null slug into the text "null", so the query runs and matches no
        // real slug.
        String eventSlug = String.valueOf(mEventSlug);
        Cursor cur = AppgradeDatabase.mSqliteDatabase.rawQuery(sql, new String[]{eventSlug, eventSlug, eventSlug});

        List<Lead> leadList = new ArrayList<>();

        while (cur.moveToNext()) {
            Lead lead = new Lead();
            lead.setId(cur.getLong(cur.getColumnIndex("_id")));
            lead.setRalfId(cur.getLong(cur.getColumnIndex("ralf_id")));
            lead.setActive(cur.getInt(cur.getColumnIndex("active")));

            lead.setName(cur.getString(cur.getColumnIndex("name")));
            lead.setInfo(cur.getString(cur.getColumnIndex("info")));
            lead.setType(cur.getString(cur.getColumnIndex("type")));
            lead.setCompanyName(cur.getString(cur.getColumnIndex("company_name")));
            lead.setJobTitle(cur.getString(cur.getColumnIndex("job_title")));
            lead.setPhone(cur.getString(cur.getColumnIndex("phone")));
            lead.setEmail(cur.getString(cur.getColumnIndex("email")));
            lead.setCredentialId(cur.getString(cur.getColumnIndex("credential_id")));
            lead.setScannedInfo(cur.getString(cur.getColumnIndex("scanned_info")));

            lead.setPersonId(cur.getLong(cur.getColumnIndex("person_id")));
            lead.setFromPerson(cur.getLong(cur.getColumnIndex("from_person")));
            lead.setTeam(cur.getLong(cur.getColumnIndex("team")));
            lead.setPubDate(cur.getLong(cur.getColumnIndex("pub_date")));

            lead.setCredentialType(cur.getString(cur.getColumnIndex("credential_type")));

            // One attachment query per lead; only the first row's source becomes the photo, and
            // any further attachments are ignored here.
            Cursor curImg = AppgradeDatabase.getInstance().retrieveAttachByEntityId("lead", lead.getId());
            if (curImg.moveToFirst()) {
                lead.setPhoto(curImg.getString(curImg.getColumnIndex("source")));
            }
            curImg.close();

            leadList.add(lead);
        }

        cur.close();

        return leadList;
    }

    /**
     * Sends every pending lead in one batch request. If no request params are available, nothing
     * is sent and the chain stops for this run, because finishPost is only reached through the
     * callback.
     */
    public void createLeads(List<Lead> leadList) {
        RequestParams params = RequestsManager.getRequestParamsForUser("", mEventSlug);
        if (hasAuthorization(params)) {
            ArrayList<CreateLead> arrayCreateLead = new ArrayList<>();
            for (Lead lead : leadList) {
                CreateLead data = new CreateLead();
                data.set(lead);

                arrayCreateLead.add(data);
            }

            params.request.createLead(params.userId, arrayCreateLead, params.source, new CreateLeadCallback(params, leadList, this));
        }
    }

    /**
     * Only a null check; any non-null params count as authorized.
     */
    private boolean hasAuthorization(RequestParams params) {
        return params != null;
    }

    /**
     * Selects inactive, unsynced leads that have a server id. Only the ids and the active flag are
     * loaded, because the delete request needs only server ids.
     */
    private List<Lead> retrieveDeletedLeadsNotSynced() {
        String sql = "SELECT * FROM lead"
                + " WHERE sync = 0 "
                + " AND active = 0 "
                + " AND ralf_id != 0 "
                + " AND from_person = " + mParticipantId
                + " AND event_slug = ?";

        Cursor cur = AppgradeDatabase.mSqliteDatabase.rawQuery(sql, new String[]{String.valueOf(mEventSlug)});

        List<Lead> leadList = new ArrayList<>();

        while (cur.moveToNext()) {
            Lead lead = new Lead();
            lead.setId(cur.getLong(cur.getColumnIndex("_id")));
            lead.setRalfId(cur.getLong(cur.getColumnIndex("ralf_id")));
            lead.setActive(cur.getInt(cur.getColumnIndex("active")));

            leadList.add(lead);
        }

        cur.close();

        return leadList;
    }

    /**
     * Sends the server ids of all given leads in one request, and passes the full lead list to the
     * callback.
     */
    public void deleteLeads(List<Lead> leadList) {
        RequestParams params = RequestsManager.getRequestParamsForUser("", mEventSlug);
        if (hasAuthorization(params)) {
            List<Long> leadId = new ArrayList<>();
            for (int i = 0; i < leadList.size(); i++) {
                leadId.add(leadList.get(i).getRalfId());
            }

            if (leadId.size() > 0) {
                params.request.deleteLeads(params.userId, leadId, params.source, new DeleteLeadCallback(params, leadList, this));
            }
        }
    }

    /**
     * Unlike the upload and delete steps, this uses team-scoped params for the "lead" entity and
     * sends their lastUpdate value with the request.
     */
    private void getLeads() {
        RequestParams params = RequestsManager.getRequestParamsForTeam("lead", mEventSlug);
        if (hasAuthorization(params)) {
            params.request.responseLead(params.userId, params.lastUpdate, params.source, new LeadCallback(params));
        }
    }

    /**
     * The text first goes through vCard extraction and optional zero trimming, then is split on
     * semicolons. Two or more fields are decoded as a structured code; for example "4711;VIP"
     * fails at the missing third field inside decodeQRCode but still yields id 4711 and type VIP.
     * A single field becomes the whole credential id. The raw scanned text is always kept.
     */
    public static Lead parseScannedCredential(String capturedText) {
        Lead lead = new Lead();
        String cardInfo = formatCapturedText(extractCredentialFromQRCode(capturedText));

        String[] splintedString = cardInfo.split(";");
        if (splintedString.length >= 2)
            lead = decodeQRCode(splintedString);
        else
            lead.setCredentialId(cardInfo);

        if (lead.getCredentialId().contains(";"))
            lead.setCredentialId(lead.getCredentialId().replace(";", ""));

        lead.setScannedInfo(capturedText);
        return lead;
    }

    /**
     * Empty text gives "". For a vCard, the first URL value is the credential. When there is no
     * URL and the flag is on, a leading all-digit token of the formatted name is used instead
     * ("1234 A B" gives "1234"). Any exception while reading, such as text that is not a vCard,
     * makes the whole captured text the credential.
     */
    private static String extractCredentialFromQRCode(String capturedText){
        String credential = "";
        if (!TextUtils.isEmpty(capturedText)) {
            try {
                VCardReader vcard = new VCardReader(capturedText);
                VCard cardInfo = vcard.readNext();
                List<Url> urls = cardInfo.getUrls();

                if (urls != null && urls.size() > 0)
                    credential = urls.get(0).getValue();

                if ((urls == null || urls.size() == 0) && ResourceManager.getFlag("credential_full_name_enable")) {
                    String[] fullName = cardInfo.getFormattedName().getValue().split(" ");

                    if (fullName.length > 0 && fullName[0].matches("[0-9]+"))
                        credential = fullName[0];
                }
            } catch (Exception ignored) {
                credential = capturedText;
            }

        }
        return credential;
    }

    /**
     * Only when the flag is on and the text starts with "0": all leading zeros are stripped and
     * then the last character is dropped ("000123459" becomes "123459", then "12345"). An all-zero
     * text becomes "" and is left empty.
     */
    private static String formatCapturedText(String capturedText) {
        if (ResourceManager.getFlag("trim_credential_enable")) {
            if (capturedText.startsWith("0")) {
                capturedText = capturedText.replaceFirst("^0*", "");
                if (!capturedText.isEmpty())
                    capturedText = capturedText.substring(0, capturedText.length() - 1);
            }
        }

        return capturedText;
    }

    /**
     * Field 0 is the credential id and field 1 the credential type (set only if non-empty). Field
     * 2 is Base64 generic info, and the optional field 3 is a Base64 phone. Any failure, such as a
     * missing field or invalid Base64, falls to the outer catch, which keeps only the id and a
     * type that was already set.
     */
    private static Lead decodeQRCode(String[] splintedString) {
        Lead lead = new Lead();
        String credentialId = "";
        try {
            credentialId = splintedString[0];

            String codeCredentialType = splintedString[1];
            if (!TextUtils.isEmpty(codeCredentialType))
                lead.setCredentialType(codeCredentialType);

            String codeGenericInfo = splintedString[2];
            String codeContactNumber = "";
            if (splintedString.length >= 4)
                codeContactNumber = splintedString[3];

            if (!codeGenericInfo.contains(";") && !codeContactNumber.contains(";")) {

                String genericInfo;
                String contactNumber;

                try {
                    byte[] dataGenericInfo = Base64.decode(codeGenericInfo, Base64.DEFAULT);
                    genericInfo = new String(dataGenericInfo, UTF8);

                    // With no fourth field, the empty string decodes to no bytes, so the phone
                    // ends up empty.
                    byte[] dataContactNumber = Base64.decode(codeContactNumber, Base64.DEFAULT);
                    contactNumber = new String(dataContactNumber, UTF8);
                } catch (UnsupportedEncodingException e) {
                    lead.setCredentialId(credentialId);
                    return lead;
                }

                // The decoded info must hold at least four semicolon-separated parts: name,
                // company, job title and email. Fewer parts throw before any of them are set,
                // leaving only the id and type.
                String[] pluginInfos = genericInfo.split(";");
                String personName = pluginInfos[0];
                String companyName = pluginInfos[1];
                String jobTitle = pluginInfos[2];
                String email = pluginInfos[3];

                lead.setCredentialId(credentialId);
                lead.setName(personName);
                lead.setCompanyName(companyName);
                lead.setJobTitle(jobTitle);
                lead.setEmail(email);
                lead.setPhone(formatPhone(contactNumber));
            } else {
                lead.setCredentialId(credentialId);
            }
        } catch (Exception ignored) {
            if (!credentialId.isEmpty())
                lead.setCredentialId(credentialId);
        }

        return lead;
    }

    /**
     * Every character other than a digit or dot becomes a space, runs of spaces collapse, and the
     * first space turns into "+". So "(55) 11-9999" becomes " 55  11 9999", then " 55 11 9999",
     * then "+55 11 9999". Without a leading separator, "55 11" becomes "55+11".
     */
    private static String formatPhone(String phone) {
        return phone
                .replaceAll("[^0-9.]", " ")
                .replaceAll(" +", " ")
                .replaceFirst(" ", "+");
    }

}
