/*
 * A web content Entity with a free-form mode string (three named values, file, html and url, are
 * defined here) and an integer sort key.
 */
package net.lanranor.model;

public class WebView extends Entity{
	
	public static final String LINK_PERSON = "person_webview";
	public static final String MODE_FILE = "file";
	public static final String MODE_HTML = "html";
	public static final String MODE_URL = "url";
	public static final String ENTITY = "webview";
	
	private String mode;
	private int sort;
	
	public WebView() {
		super(ENTITY);
	}
	
	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}
	
	
}
