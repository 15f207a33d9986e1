/*
 * Holds one mail row as Gson reads it from the event API. Each JSON key fills the field of the
 * same name, except from_person and created_time, which the annotations map onto from and
 * create_time. Times are plain long values, and relations are ids: from, parent and the person
 * list of recipients. The getters and setters only read and write the fields, with no checks or
 * conversion.
 */
package net.lanranor.database.model.ralf;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * A message, meeting or appointment; person holds its recipients.
 */
public class RawMail extends RawEntity {
    private String local;
    /**
     * Without this annotation Gson would look for a JSON key named from, so the sender id would
     * stay 0.
     */
    @SerializedName("from_person")
    private long from;
    @SerializedName("created_time")
    private long create_time;
    private long start_time;
    private long end_time;
    private int status;
    private long parent;
    private int mandatory;
    private long updated_time;
    /**
     * Null when the JSON has no person key, so callers must check it before iterating.
     */
    private List<Long> person;

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public long getFrom() {
        return from;
    }

    public void setFrom(long from) {
        this.from = from;
    }

    public long getCreateTime() {
        return create_time;
    }

    public void setCreateTime(long create_time) {
        this.create_time = create_time;
    }

    public long getStartTime() {
        return start_time;
    }

    public void setStartTime(long start_time) {
        this.start_time = start_time;
    }

    public long getEndTime() {
        return end_time;
    }

    public void setEndTime(long end_time) {
        this.end_time = end_time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getParent() {
        return parent;
    }

    public void setParent(long parent) {
        this.parent = parent;
    }

    public int getMandatory() {
        return mandatory;
    }

    public long getUpdatedTime() {
        return updated_time;
    }

    public void setUpdatedTime(long updated_time) {
        this.updated_time = updated_time;
    }

    public List<Long> getPerson() {
        return person;
    }

    public void setPerson(List<Long> person) {
        this.person = person;
    }
}
