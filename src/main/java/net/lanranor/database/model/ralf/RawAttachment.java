/*
 * Gson fills two parallel URL lists, but nothing here ties image.get(i) to thumbnail.get(i) or
 * keeps the lengths equal, and either list is null when its key is absent.
 */
package net.lanranor.database.model.ralf;

import java.util.List;

/**
 * Image URLs of an entity: full images and their thumbnails.
 */
public class RawAttachment {
    private List<String> image;
    private List<String> thumbnail;

    public List<String> getImage() {
        return image;
    }

    public void setImage(List<String> image) {
        this.image = image;
    }

    public List<String> getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(List<String> thumbnail) {
        this.thumbnail = thumbnail;
    }
}
