package net.lanranor.model;

/**
 * A key (name) and value (info) attached to an entity.
 */
public class Meta extends Entity {

    /**
     * The entity name goes straight to Entity; Meta adds no fields.
     */
    public Meta(String entity) {
        super(entity);
    }
}
