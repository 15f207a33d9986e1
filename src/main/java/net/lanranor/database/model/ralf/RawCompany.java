/*
 * An exhibitor row is the RawEntity fields plus contact strings, an int premium value, and lists
 * of place and product ids; Gson fills it, and no setters exist.
 */
package net.lanranor.database.model.ralf;

import java.util.List;

/**
 * An exhibitor.
 */
public class RawCompany extends RawEntity {
    private String address;
    private String phone;
    private String email;
    private String site;
    private int premium;
    /**
     * Either list stays null when its key is absent from the JSON, so check for null before
     * iterating.
     */
    private List<Long> place;
    private List<Long> product;

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getSite() {
        return site;
    }

    public int getPremium() {
        return premium;
    }

    public List<Long> getPlace() {
        return place;
    }

    public List<Long> getProduct() {
        return product;
    }
}
