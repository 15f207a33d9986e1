/*
 * Base of the Raw row models: Gson fills the private fields straight from JSON keys with the same
 * names, and each subclass adds only its own keys. The scalar fields and attachment have setters,
 * while category, meta and hyperlink have only getters, so those three come from parsing alone.
 */
package net.lanranor.database.model.ralf;

import java.util.HashMap;
import java.util.List;

/**
 * Fields shared by the JSON rows of the event API (snake_case keys, read by Gson); `active` 0 means
 * the row was deleted on the server.
 */
public abstract class RawEntity {
    private long id;
    private String ext_id;
    private String name;
    private String info;
    private String type;
    /**
     * It is an int to match the numeric flag in the JSON; a row whose JSON lacks the key keeps the
     * default 0, which reads as deleted.
     */
    private int active;
    private List<Long> category;
    private RawAttachment attachment;
    /**
     * Free-form string map, null when the row has no meta key.
     */
    private HashMap<String, String> meta;
    /**
     * Nested links use RawHyperlink, which itself extends RawEntity, so each link has its own id,
     * name and active flag.
     */
    private List<RawHyperlink> hyperlink;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getExtId() {
        return ext_id;
    }

    public void setExtId(String ext_id) {
        this.ext_id = ext_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public List<Long> getCategory() {
        return category;
    }

    public RawAttachment getAttachment() {
        return attachment;
    }

    public void setAttachment(RawAttachment attachment) {
        this.attachment = attachment;
    }

    public HashMap<String, String> getMeta() {
        return meta;
    }

    public List<RawHyperlink> getHyperlink() {
        return hyperlink;
    }
}
