/*
 * Mutable holder of the user's own person, serialized by Gson: the @SerializedName annotations map
 * camelCase fields to the API's snake_case keys, and the other fields go out under their own
 * names. meta and hyperlink start non-null, so callers can fill the company name and links without
 * creating them first. There is no setter for the link list, so a link is added by calling
 * createHyperlink, filling it, and adding it to the list getHyperlink returns.
 */
package net.lanranor.contentmanager.callback.put.jsonbody;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's own person as the API takes it on registration and profile edits.
 */
public class PersonBody {
    private long id;
    private String name;
    private String info;
    @SerializedName("job_title")
    private String jobTitle;
    private String phone;
    private String email;
    private String type;
    /**
     * An int flag rather than a boolean, so it is sent as a number.
     */
    @SerializedName("is_available_for_meeting")
    private int isAvailableForMeeting;
    /**
     * Starts as an empty Meta so getMeta().setCompanyName works without a null check;
     * setMeta(null) removes that guarantee.
     */
    private Meta meta = new Meta();
    private List<Hyperlink> hyperlink = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Named like a boolean getter but returns the raw int flag.
     */
    public int isAvailableForMeeting() {
        return isAvailableForMeeting;
    }

    public void setIsAvailableForMeeting(int isAvailableForMeeting) {
        this.isAvailableForMeeting = isAvailableForMeeting;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    /**
     * Returns the field itself, which is how callers add links.
     */
    public List<Hyperlink> getHyperlink() {
        return hyperlink;
    }

    /**
     * The new Hyperlink is empty and is not in the list yet; the caller must add it through
     * getHyperlink().
     */
    public Hyperlink createHyperlink() {
        return new Hyperlink();
    }

    /**
     * Nested object sent under the meta key, carrying the company name as company_name.
     */
    public static class Meta {
        @SerializedName("company_name")
        private String companyName;

        public String getCompanyName() {
            return companyName;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }
    }

    /**
     * One link of the person, whose name, icon and url fields are sent under those same names.
     */
    public static class Hyperlink {
        private String name;
        private String icon;
        private String url;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
