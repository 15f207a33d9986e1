/*
 * Public fields named after the JSON keys; attachment nests the image and thumbnail URL lists.
 */
package net.lanranor.contentmanager.callback.post.jsonbody;

/**
 * Request body for a timeline post.
 */
public class CreateEntry {
    public String type;
    public String info;
    public String name;
    public String mode;
    public String link;
    public long premium;
    public long from_person;
    public CreateAttachment attachment;
}
