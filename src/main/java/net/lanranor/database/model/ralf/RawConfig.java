package net.lanranor.database.model.ralf;

/**
 * One configuration value of the event: name is the key, info the value.
 */
public class RawConfig extends RawEntity {
    /**
     * The only field of its own: the key and the value come from RawEntity's name and info.
     */
    private int sort;

    public int getSort() {
        return sort;
    }
}
