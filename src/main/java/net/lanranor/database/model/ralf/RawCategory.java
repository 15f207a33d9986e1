package net.lanranor.database.model.ralf;

/**
 * A category of the event (API key "category").
 */
public class RawCategory extends RawEntity {
    private long parent;
    private String color;
    private int login_option;

    public long getParent() {
        return parent;
    }

    public void setParent(long parent) {
        this.parent = parent;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getLoginOption() {
        return login_option;
    }

    public void setLoginOption(int login_option) {
        this.login_option = login_option;
    }
}
