/*
 * Holds the fields of a LinkedIn profile response, including the member's positions, each with a
 * title and a company name.
 */
package net.lanranor.contentmanager.callback.get.jsonresponse;

import java.util.List;

/**
 * A LinkedIn member profile as the profile call returns it.
 */
public class LinkedInJson {
    public String firstName;
    public String lastName;
    public String summary;
    public String headline;
    public String emailAddress;
    public String publicProfileUrl;
    public String pictureUrl;
    public Positions positions;

    public static class Positions {
        /**
         * The total count the service reports, which can differ from the size of values.
         */
        public int _total;
        public List<Values> values;
    }

    public static class Values {
        public String title;
        public Company company;
    }

    public static class Company {
        public String name;
    }
}
