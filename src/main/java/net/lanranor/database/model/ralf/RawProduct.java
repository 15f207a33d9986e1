/*
 * Holds one product of an exhibitor as parsed from JSON and is read-only afterwards. It has a
 * code, brand, sort order and premium value, plus ids of the related session, place, company and
 * person, each 0 when its key is absent.
 */
package net.lanranor.database.model.ralf;

/**
 * A product of an exhibitor.
 */
public class RawProduct extends RawEntity {
    private String cod;
    private String brand;
    private int sort;
    private int premium;
    private long ongoing;
    private long place;
    private long company;
    private long person;

    public String getCod() {
        return cod;
    }

    public String getBrand() {
        return brand;
    }

    public int getSort() {
        return sort;
    }

    public int getPremium() {
        return premium;
    }

    public long getOngoing() {
        return ongoing;
    }

    public long getPlace() {
        return place;
    }

    public long getCompany() {
        return company;
    }

    public long getPerson() {
        return person;
    }
}
