/*
 * Holds one session as parsed from JSON: start and end times, company and place ids, the person
 * ids in person, and a slido value that OnGoingQuery prefers over the slido meta entry.
 */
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

    public long getEndTime() {
        return end_time;
    }

    public long getCompany() {
        return company;
    }

    public long getPlace() {
        return place;
    }

    public List<Long> getPerson() {
        return person;
    }

    public String getSlido() {
        return slido;
    }
}
