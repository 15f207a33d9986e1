/*
 * Writes each active web page into the webview table for one event with no relation rows; its
 * search text comes from the name alone.
 */
package net.lanranor.database.table;

import android.content.ContentValues;

import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.database.model.ralf.RawWebView;
import net.lanranor.util.StringNormalizer;

/**
 * Syncs the web pages of the app.
 */
public class WebViewQuery extends EntityUpdater<RawWebView> {

    public WebViewQuery(RequestJson<RawWebView> json, String eventSlug) {
        mTableName = "webview";
        mData = json.content;
        mEventSlug = eventSlug;
    }

    @Override
    protected void insert(RawWebView webView) {
        ContentValues values = new ContentValues();
        values.put("type", webView.getType());
        values.put("name", webView.getName());
        values.put("info", webView.getInfo());
        values.put("icon", webView.getIcon());
        values.put("sort", webView.getSort());
        // Only the name is searchable; info is stored but left out of search_ascii.
        values.put("search_ascii", StringNormalizer.normalize(webView.getName()));
        values.put("mode", webView.getMode());
        replace(webView, values);
    }
}
