/*
 * Collects fixed configuration keys and defaults: underscore-prefixed keys for required fields,
 * hidden fields and tab order, login registration field keys, default tab orders per list, tab
 * names, keys for logout timing, lead scanning and banner rotation, and a page size of 20.
 */
package net.lanranor.model;

public class Config {

    public static final String REQUIRED_FIELDS = "_required_fields";
	public static final String HIDDEN_FIELDS_LIST = "_hidden_fields";

	public static final String LOGIN_REGISTER_REQUIRED_FIELDS = "login_register_required_fields";
	public static final String LOGIN_REGISTER_HIDDEN_FIELDS = "login_register_hidden_fields";

	public static final String TAB_ORDER = "_tab_order";

	/**
	 * Each default order is a comma-separated list of the tab names below; ongoing lists use
	 * upcoming and past instead of premium and all.
	 */
	public static final String COMPANY_TAB_ORDER = "premium,all,recommendation";
	public static final String PERSON_TAB_ORDER = "all,recommendation";
	public static final String PRODUCT_TAB_ORDER = "premium,all,recommendation";
	public static final String ONGOING_TAB_ORDER = "upcoming,past,recommendation";

	public static final String PREMIUM_TAB = "premium";
	public static final String ALL_TAB = "all";
	public static final String RECOMMENDATION_TAB = "recommendation";
	public static final String UPCOMING_TAB = "upcoming";
	public static final String PAST_TAB = "past";

	public static final String LOGOUT_PERIODIC_TIME = "logout_periodic_time";

	public static final String LEAD_SCAN_CODE_TYPE = "lead_scan_code_type";
	public static final String SCANNER_CREDENTIAL_TIMEOUT = "scanner_credential_timeout";

	public static final String BANNER_ROTATION_TIME_INTERVAL = "banner_rotation_time_interval";

	public static final int COUNT_PER_PAGE = 20;
    
}
