/*
 * Request body for creating a lead on the server. set copies the fields of a Lead one by one into
 * public fields named as the JSON keys.
 */
package net.lanranor.contentmanager.callback.post.jsonbody;

import android.text.TextUtils;

import java.util.HashMap;

import net.lanranor.model.Lead;

public class CreateLead {
    public long id;
    public String type;
    public HashMap<String, String> meta;
    public String name;
    public String info;
    public String credential_id;
    public String scanned_info;
    public String job_title;
    public String company_name;
    public String phone;
    public String email;
    public long person_id;
    public long from_person;
    public long team;
    public long pub_date;


    public void set(Lead lead) {
        id = lead.getRalfId();
        type = lead.getType();
        name = lead.getName();
        info = lead.getInfo();
        credential_id = lead.getCredentialId();
        scanned_info = lead.getScannedInfo();
        job_title = lead.getJobTitle();
        company_name = lead.getCompanyName();
        phone = lead.getPhone();
        email = lead.getEmail();
        person_id = lead.getPersonId();
        from_person = lead.getFromPerson();
        team = lead.getTeam();
        pub_date = lead.getPubDate();

        // meta is created only when the credential type is non-empty, so otherwise it stays null.
        // When created it holds the single key credential_type.
        if (!TextUtils.isEmpty(lead.getCredentialType())) {
            meta = new HashMap<>();
            meta.put("credential_type", lead.getCredentialType());
        }
    }
}
