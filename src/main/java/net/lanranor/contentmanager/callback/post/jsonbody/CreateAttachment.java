package net.lanranor.contentmanager.callback.post.jsonbody;

import java.util.List;

/**
 * The images of a new entity: full images and thumbnails (URLs of uploaded files).
 */
public class CreateAttachment {
    /**
     * Field names are the JSON keys. Here each list holds one URL per uploaded image.
     */
    public List<String> image;
    public List<String> thumbnail;
}
