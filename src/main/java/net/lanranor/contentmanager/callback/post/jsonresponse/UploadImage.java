package net.lanranor.contentmanager.callback.post.jsonresponse;

/**
 * The URLs of an uploaded image and of its thumbnail.
 */
public class UploadImage {
    /**
     * Gson leaves a field null when the response omits its key. Callers store the value as it is.
     */
    public String image;
    public String thumbnail;
}
