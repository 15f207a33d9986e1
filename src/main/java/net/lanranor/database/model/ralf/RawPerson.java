/*
 * Holds one person row from JSON. The annotation maps the mail key onto email, and every other key
 * fills the field of the same name. Ids such as company and team link to other rows, and
 * attending_start_time and attending_end_time bound the attendance. premium and
 * is_available_for_meeting are ints, not booleans. Only email, team and apid have setters; the
 * rest stay as parsed.
 */
package net.lanranor.database.model.ralf;

import com.google.gson.annotations.SerializedName;

/**
 * A participant, speaker or team member.
 */
public class RawPerson extends RawEntity {
    @SerializedName("mail")
    private String email;
    private String phone;
    private String job_title;
    private String credential_id;
    private int premium;
    private long company;
    private long attending_start_time;
    private long attending_end_time;
    private int is_available_for_meeting;
    private long team;
    private String apid;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public String getJobTitle() {
        return job_title;
    }

    public String getCredentialId() {
        return credential_id;
    }

    public int getPremium() {
        return premium;
    }

    public long getCompany() {
        return company;
    }

    public long getAttendingStartTime() {
        return attending_start_time;
    }

    public long getAttendingEndTime() {
        return attending_end_time;
    }

    public int isAvailableForMeeting() {
        return is_available_for_meeting;
    }

    public long getTeam() {
        return team;
    }

    public void setTeam(long team) {
        this.team = team;
    }

    public String getApid() {
        return apid;
    }

    public void setApid(String apid) {
        this.apid = apid;
    }
}
