package net.lanranor.database.model.ralf;

/**
 * A link of an entity (mode, link) or of the event.
 */
public class RawHyperlink extends RawEntity {
    private String url;
    private String mode;
    private String link;
    private String icon;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
