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

    public void setCredentialId(String credential_id) {
        this.credential_id = credential_id;
    }

    public String getCompanyName() {
        return company_name;
    }

    public void setCompanyName(String company_name) {
        this.company_name = company_name;
    }

    public String getJobTitle() {
        return job_title;
    }

    public void setJobTitle(String job_title) {
        this.job_title = job_title;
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

    public String getScannedInfo() {
        return scanned_info;
    }

    public void setScannedInfo(String scanned_info) {
        this.scanned_info = scanned_info;
    }

    public long getPersonId() {
        return person_id;
    }

    public void setPersonId(long person_id) {
        this.person_id = person_id;
    }

    public long getFromPerson() {
        return from_person;
    }

    public void setFromPerson(long from_person) {
        this.from_person = from_person;
    }

    public long getTeam() {
        return team;
    }

    public void setTeam(long team) {
        this.team = team;
    }

    public long getPubDate() {
        return pub_date;
    }

    public void setPubDate(long pub_date) {
        this.pub_date = pub_date;
    }
}
