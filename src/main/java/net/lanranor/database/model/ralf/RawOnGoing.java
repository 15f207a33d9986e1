package net.lanranor.database.model.ralf;

import java.util.List;

/**
 * A session of the agenda.
 */
public class RawOnGoing extends RawEntity {
    private long start_time;
    private long end_time;
    private long company;
    private long place;
    private List<Long> person;
    private String slido;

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

    public long getCompany() {
        return company;
    }

    public void setCompany(long company) {
        this.company = company;
    }

    public long getPlace() {
        return place;
    }

    public void setPlace(long place) {
        this.place = place;
    }

    public List<Long> getPerson() {
        return person;
    }

    public void setPerson(List<Long> person) {
        this.person = person;
    }

    public String getSlido() {
        return slido;
    }

    public void setSlido(String slido) {
        this.slido = slido;
    }
}
