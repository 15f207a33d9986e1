package net.lanranor.database.model.ralf;

/**
 * A link of an entity (mode, link) or of the event.
 */
public class RawHyperlink extends RawEntity {
    /**
     * Extends RawEntity, so each link also has its own id, name and active flag.
     */
    private String url;
    private String mode;
    private String link;
    private String icon;

    public String getUrl() {
        return url;
    }

    public String getMode() {
        return mode;
    }

    public String getLink() {
        return link;
    }

    public String getIcon() {
        return icon;
    }
}
