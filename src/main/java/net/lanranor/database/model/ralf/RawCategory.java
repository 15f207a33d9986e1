package net.lanranor.database.model.ralf;

/**
 * A category of the event (API key "category").
 */
public class RawCategory extends RawEntity {
    /**
     * Getters only: these rows are filled from JSON. The field names are the JSON keys.
     */
    private long parent;
    private String color;
    private int login_option;

    public long getParent() {
        return parent;
    }

    public String getColor() {
        return color;
    }

    public int getLoginOption() {
        return login_option;
    }
}
