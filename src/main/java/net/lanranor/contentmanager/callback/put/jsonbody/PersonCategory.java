package net.lanranor.contentmanager.callback.put.jsonbody;

import java.util.List;

/**
 * The user's person with the categories of interest chosen.
 */
public class PersonCategory extends PersonBody {
    /**
     * Server ids of the chosen categories. When left null, Gson omits the key.
     */
    private List<Long> category;

    public List<Long> getCategory() {
        return category;
    }

    public void setCategory(List<Long> category) {
        this.category = category;
    }
}
