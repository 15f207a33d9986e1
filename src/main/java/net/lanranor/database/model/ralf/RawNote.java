package net.lanranor.database.model.ralf;

import java.util.List;

/**
 * A note of the user, attached to exhibitors.
 */
public class RawNote extends RawEntity {
    private long pub_date;
    /**
     * This is null when the JSON omits the list.
     */
    private List<Long> company;

    public long getPubDate() {
        return pub_date;
    }

    public List<Long> getCompany() {
        return company;
    }
}
