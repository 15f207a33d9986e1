/*
 * A lead row as the API sends it, read-only: Gson fills the snake_case fields and the getters
 * expose them under camelCase names. An absent key leaves a string field null and a numeric field
 * at 0, so a person_id or team of 0 can mean the key was missing.
 */
package net.lanranor.database.model.ralf;

/**
 * A lead captured by an exhibitor team member.
 */
public class RawLead extends RawEntity {
    private String credential_id;
    private String company_name;
    private String job_title;
    private String phone;
    private String email;
    private String scanned_info;
    private long person_id;
    private long from_person;
    private long team;
    private long pub_date;

    public String getCredentialId() {
        return credential_id;
    }

    public String getCompanyName() {
        return company_name;
    }

    public String getJobTitle() {
        return job_title;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getScannedInfo() {
        return scanned_info;
    }

    public long getPersonId() {
        return person_id;
    }

    public long getFromPerson() {
        return from_person;
    }

    public long getTeam() {
        return team;
    }

    public long getPubDate() {
        return pub_date;
    }
}
