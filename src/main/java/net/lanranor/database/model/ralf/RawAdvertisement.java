package net.lanranor.database.model.ralf;

/**
 * A banner: what it opens (mode, link) and its image.
 */
public class RawAdvertisement extends RawEntity {
    private String mode;
    private String link;
    private String photo;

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

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
