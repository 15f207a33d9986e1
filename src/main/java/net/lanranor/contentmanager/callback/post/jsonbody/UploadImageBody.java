package net.lanranor.contentmanager.callback.post.jsonbody;

/**
 * The sizes the server makes of an uploaded image.
 */
public class UploadImageBody {
    /**
     * One Image per output: the full picture and its thumbnail.
     */
    public Image image;
    public Image thumbnail;
}
