package net.lanranor.database.model.ralf;

/**
 * A banner: what it opens (mode, link) and its image.
 */
public class RawAdvertisement extends RawEntity {
    /**
     * mode and link name the target entity, as in the other rows.
     */
    private String mode;
    private String link;
    private String photo;

    public String getMode() {
        return mode;
    }

    public String getLink() {
        return link;
    }

    public String getPhoto() {
        return photo;
    }
}
