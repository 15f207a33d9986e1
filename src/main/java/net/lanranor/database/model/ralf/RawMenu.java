/*
 * Carries a menu row's mode, link, icon and sort as read from JSON; MenuQuery copies each into the
 * menu table unchanged.
 */
package net.lanranor.database.model.ralf;

/**
 * A drawer (main_menu) or home button (home_menu) row.
 */
public class RawMenu extends RawEntity {
    private String mode;
    private String link;
    private String icon;
    private int sort;

    public String getMode() {
        return mode;
    }

    public String getLink() {
        return link;
    }

    public String getIcon() {
        return icon;
    }

    public int getSort() {
        return sort;
    }
}
