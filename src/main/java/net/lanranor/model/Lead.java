/*
 * Models a lead captured at an event and builds it from one of two sources: rows of the local
 * database, or the text of a scanned vCard. retrieveAllData fills a light subset of columns for
 * list pages and stores only the rating bookmark. retrieveData loads one full record, then makes
 * follow-up queries for attachments, bookmarks and the owning person. vCardToLead never touches
 * the database; it keeps the raw text and copies the first name, URL, organization, role or title,
 * phone and email it finds. If parsing throws, it falls back to using the raw text as the
 * credential id.
 */
package net.lanranor.model;

import android.database.Cursor;
import android.text.TextUtils;

import ezvcard.VCard;
import ezvcard.io.text.VCardReader;
import ezvcard.property.Email;
import ezvcard.property.Organization;
import ezvcard.property.Role;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;
import ezvcard.property.Title;
import ezvcard.property.Url;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.ResourceManager;

/**
 * Inherits id, name, photo, info, active, event slug and bookmark storage from AsyncEntity; ENTITY
 * is the key under which lead attachments are looked up.
 */
public class Lead extends AsyncEntity {

	public static final String ENTITY = "lead";
	public static final String LEAD_RETRIEVED = "lead_retrieved";
	public static final String CREDENTIAL_TYPE = "credential_type";

	private String credentialId;
	private String scannedInfo;
	private String jobTitle;
	private String companyName;
	private long personId;
	private long fromPerson;
	private long team;
	private String phone;
	private String email;
	private long pubDate;
	private String credentialType;
	private Person owner;

	public Lead() {
		super(ENTITY);
	}

	/**
	 * Turns a null or empty credential id into "" so callers can compare or display it without a
	 * null check.
	 */
	public String getCredentialId() {
		return TextUtils.isEmpty(credentialId) ? "" : credentialId;
	}

	public void setCredentialId(String credentialId) {
		this.credentialId = credentialId;
	}

	public String getScannedInfo() {
		return scannedInfo;
	}

	public void setScannedInfo(String scannedInfo) {
		this.scannedInfo = scannedInfo;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public long getPersonId() {
		return personId;
	}

	public void setPersonId(long personId) {
		this.personId = personId;
	}

	public long getFromPerson() {
		return fromPerson;
	}

	public void setFromPerson(long fromPerson) {
		this.fromPerson = fromPerson;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public long getTeam() {
		return team;
	}

	public void setTeam(long team) {
		this.team = team;
	}

	public long getPubDate() {
		return pubDate;
	}

	public void setPubDate(long pubDate) {
		this.pubDate = pubDate;
	}

	public Person getOwner() {
		return owner;
	}

	public void setOwner(Person owner) {
		this.owner = owner;
	}

	public String getCredentialType() {
		return credentialType;
	}

	public void setCredentialType(String credentialType) {
		this.credentialType = credentialType;
	}

	/**
	 * Emptiness depends only on the name, so a lead holding just a credential id (for example, the
	 * fallback in vCardToLead) still counts as empty.
	 */
	public boolean isEmpty() {
		return TextUtils.isEmpty(getName());
	}


    /**
     * Retrieves a page of leads of the given list type, with their rating bookmark.
     */
	public static ArrayList<Lead> retrieveAllData(long page, String listType, String queryComplement, String search, long leadOwnerId) {
		// Paging, list type, extra query text, search and owner filter go to the database
		// unchanged; rows come back in cursor order.
		ArrayList<Lead> leads = new ArrayList<Lead>();
		
		AppgradeDatabase mDatabase = AppgradeDatabase.getInstance();
		Cursor cursor = mDatabase.retrieveAllLeadsByType(page,listType,queryComplement, search, leadOwnerId);
		
		while (cursor.moveToNext()) {
			Lead lead = new Lead();
			lead.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			lead.setRalfId(cursor.getLong(cursor.getColumnIndex("ralf_id")));
			lead.setName(cursor.getString(cursor.getColumnIndex("name")));
			// Here the photo comes from the row's "source" column, whereas retrieveData takes it
			// from the attachment table.
			lead.setPhoto(cursor.getString(cursor.getColumnIndex("source")));
			lead.setFromPerson(cursor.getLong(cursor.getColumnIndex("from_person")));
			lead.setCompanyName(cursor.getString(cursor.getColumnIndex("company_name")));
            lead.setCredentialId(cursor.getString(cursor.getColumnIndex("credential_id")));
            lead.setPersonId(cursor.getLong(cursor.getColumnIndex("person_id")));
            // A fresh map must be set before the put below, which writes into whatever
            // getBookmarks returns.
            lead.setBookmarks(new HashMap<String, Bookmark>());

            Bookmark bookmarkRating = new Bookmark();
            // Only the rating is kept, under the key "rating", as a bare Bookmark holding the
            // column's int value.
            bookmarkRating.setValue(cursor.getInt(cursor.getColumnIndex("bookmark_rating")));
            lead.getBookmarks().put("rating", bookmarkRating);

			leads.add(lead);
		}
		cursor.close();
		return leads;
	}

	/**
	 * Always returns a Lead; when no row matches leadId, every field keeps its default (ids 0,
	 * strings null) and isEmpty() is true.
	 */
	public static Lead retrieveData(long leadId) {
		Lead lead = new Lead();
		AppgradeDatabase mDatabase = AppgradeDatabase.getInstance();
		Cursor cursor = mDatabase.retrieveLeadById(leadId);

		if (cursor.moveToFirst()) {
			lead.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			lead.setRalfId(cursor.getLong(cursor.getColumnIndex("ralf_id")));
			lead.setName(cursor.getString(cursor.getColumnIndex("name")));
            lead.setCredentialId(cursor.getString(cursor.getColumnIndex("credential_id")));
			lead.setActive(cursor.getInt(cursor.getColumnIndex("active")));
            lead.setScannedInfo(cursor.getString(cursor.getColumnIndex("scanned_info")));
            lead.setJobTitle(cursor.getString(cursor.getColumnIndex("job_title")));
            lead.setCompanyName(cursor.getString(cursor.getColumnIndex("company_name")));
            lead.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
            lead.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            lead.setPersonId(cursor.getLong(cursor.getColumnIndex("person_id")));
            lead.setFromPerson(cursor.getLong(cursor.getColumnIndex("from_person")));
            lead.setTeam(cursor.getLong(cursor.getColumnIndex("team")));
			lead.setInfo(cursor.getString(cursor.getColumnIndex("info")));
            lead.setPubDate(cursor.getLong(cursor.getColumnIndex("pub_date")));
            lead.setCredentialType(cursor.getString(cursor.getColumnIndex("credential_type")));
            lead.setEventSlug(cursor.getString(cursor.getColumnIndex("event_slug")));
			
			// Each attachment row overwrites the photo, so with several attachments the last row
			// returned wins.
			Cursor cursorImages = mDatabase.retrieveAttachByEntityId(Lead.ENTITY, leadId);
			while (cursorImages.moveToNext()) {
				String link = cursorImages.getString(cursorImages.getColumnIndex("source"));
				lead.setPhoto(link);
			}
			cursorImages.close();


            // Runs after the fields above are set because it is given the populated lead.
            HashMap<String, Bookmark> bookmarks = Bookmark.retrieveRatingByAsyncEntityId(lead);
            lead.setBookmarks(bookmarks);

            // Must follow setFromPerson, since the owner is looked up by that id.
            lead.setOwner(Person.retrieveSimpleData(lead.getFromPerson()));

		}
		cursor.close();
		return lead;
	}

    /**
     * Null or empty text yields a blank Lead with no scanned info.
     */
    public static Lead vCardToLead(String capturedText) {
        Lead lead = new Lead();
        if (!TextUtils.isEmpty(capturedText)) {
            lead.setScannedInfo(capturedText);
            try {
                VCardReader reader = new VCardReader(capturedText);
                // Only the first vCard in the text is read; a null result makes the next line
                // throw, which ends in the catch fallback.
                VCard vcard = reader.readNext();

                StructuredName structuredName = vcard.getStructuredName();

                if (structuredName != null ) {
                    String family = !TextUtils.isEmpty(structuredName.getFamily()) ? structuredName.getFamily() : "";
                    String given = !TextUtils.isEmpty(structuredName.getGiven()) ? structuredName.getGiven() : "";
                    // Missing parts become "", so a card with only family "Doe" gives the name "
                    // Doe" with a leading space.
                    String name = given + " " + family;
                    lead.setName(name);
                }

                List<Url> urls = vcard.getUrls();
                if (urls != null && urls.size() > 0) {
                    // The first URL on the card becomes the credential id; any later URLs are
                    // ignored.
                    lead.setCredentialId(urls.get(0).getValue());
                }

                // Fallback for cards without URLs, behind the "credential_full_name_enable" flag:
                // if the first space-separated word of the formatted name is all digits, it
                // becomes the credential id, e.g. "12345 Jane Doe" gives "12345". A card with no
                // formatted name throws here and lands in the catch.
                if (urls == null || urls.size() == 0) {
                    if (ResourceManager.getFlag("credential_full_name_enable")) {
                        String[] names = vcard.getFormattedName().getValue().split(" ");
                        if (names.length > 0 && names[0].matches("[0-9]+")) {
                            lead.setCredentialId(names[0]);
                        }
                    }
                }

                Organization organization = vcard.getOrganization();
                // Only the first organization value is used as the company name; further units are
                // dropped.
                if (organization != null && organization.getValues() != null && organization.getValues().size() > 0) {
                    lead.setCompanyName(organization.getValues().get(0));
                }

                List<Role> roles = vcard.getRoles();
                List<Title> title = vcard.getTitles();
                // A ROLE is preferred; TITLE is used only when the card has no roles.
                if (roles != null && roles.size() > 0) {
                    lead.setJobTitle(roles.get(0).getValue());
                } else if(title != null && title.size() > 0) {
                    lead.setJobTitle(title.get(0).getValue());
                }

                List<Telephone> telephoneNumbers = vcard.getTelephoneNumbers();
                if (telephoneNumbers != null && telephoneNumbers.size() > 0) {
                    // Takes the text form of the first telephone entry only.
                    lead.setPhone(telephoneNumbers.get(0).getText());
                }

                List<Email> emails = vcard.getEmails();
                if (emails != null && emails.size() > 0) {
                    lead.setEmail(emails.get(0).getValue());
                }
            } catch (Exception e) {
                // Any failure, not just a parse error, stores the whole captured text as the
                // credential id and replaces any URL value set before. Fields already filled
                // before the throw keep their values.
                lead.setCredentialId(capturedText);
            }
        }
        return lead;
    }
}
