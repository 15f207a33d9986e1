package net.lanranor.contentmanager.callback.post.jsonbody;

/**
 * A size the server makes of an uploaded image.
 */
public class Image {
    public int height;
    public int width;
    /**
     * One instance is sent for the full image and one for the thumbnail.
     */
    public boolean crop;
}
