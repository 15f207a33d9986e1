package net.lanranor.notification.model;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * <p>
 * Contains all the informations to generate specific helper methods allowing to easily retrieve
 * notification attributes.
 * </p>
 */
public class NotificationAdditionalData {
    /*
        Contains the slug, needed to get the resource mananger
     */
    private String slug;
    /*
        Contains the mode link to redirection
     */
    private String mode;
    /*
        Contains the link to specific url
     */
    private String link;
    /*
        Contains the specific item id
     */
    private long parent;
    /*
        Contains the specific entity id
     */
    private long id;
    /*
        Contains the model name and the id of the model like person, user.
     */
    private HashMap<String,List<Long>> dependency = new HashMap<>();

    NotificationAdditionalData() {
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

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

    public HashMap<String,List<Long>> getDependency() {
        return dependency;
    }

    public void setDependency(HashMap<String,List<Long>> dependency) {
        this.dependency = dependency;
    }


    /**
     * A null JSON object gives an empty instance with numeric fields 0, strings null and an empty
     * dependency map.
     */
    public static NotificationAdditionalData get(JSONObject data) {
        NotificationAdditionalData additionalData = null;
        if (data != null) {
            JsonParser parser = new JsonParser();
            Gson gson = new Gson();
            // Fields are filled by Gson from keys matching the field names: slug, mode, link,
            // parent, id, dependency.
            additionalData = gson.fromJson(parser.parse(data.toString()),
                    NotificationAdditionalData.class);
        } else {
            additionalData = new NotificationAdditionalData();
        }
        return additionalData;
    }

    public long getParent() {
        return parent;
    }

    public void setParent(long parent) {
        this.parent = parent;
    }

}
