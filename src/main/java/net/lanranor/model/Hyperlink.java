package net.lanranor.model;

/**
 * A link shown on an entity's detail; icon names the drawable "icon_" + icon.
 */
public class Hyperlink extends Entity {
    public static final String ENTITY = "hyperlink";

    private String icon;
    private String url;

    public Hyperlink() {
        super(ENTITY);
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Store the bare name, without the "icon_" prefix the drawable name adds.
     */
    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
