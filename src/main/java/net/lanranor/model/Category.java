package net.lanranor.model;

/**
 * A category of the event; a subcategory names its parent, and color is "#rrggbb" or empty.
 */
public class Category extends Entity {
    public static final String ENTITY = "category";

    /**
     * The parent category's id; nothing here checks that such a category exists.
     */
    private long parent;
    private String color;

    public Category() {
        super(ENTITY);
    }

    public long getParent() {
        return parent;
    }

    public void setParent(long parent) {
        this.parent = parent;
    }

    public String getColor() {
        return color;
    }

    /**
     * Stored as given; the "#rrggbb" form is not checked here.
     */
    public void setColor(String color) {
        this.color = color;
    }
}
