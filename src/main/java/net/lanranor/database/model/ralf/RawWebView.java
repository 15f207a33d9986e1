/*
 * Holds a web page row's icon, sort and mode from JSON; WebViewQuery writes each into the webview
 * table.
 */
package net.lanranor.database.model.ralf;

/**
 * A web page of the app.
 */
public class RawWebView extends RawEntity {
    private String icon;
    private int sort;
    private String mode;

    public String getIcon() {
        return icon;
    }

    public int getSort() {
        return sort;
    }

    public String getMode() {
        return mode;
    }
}
