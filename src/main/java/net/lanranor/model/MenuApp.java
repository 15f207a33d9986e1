/*
 * Reads menu definitions from the local database for the app's navigation. One check tells whether
 * a mode/link pair matches the first main-menu entry, and one lookup returns the mode for a link.
 * Home-menu buttons are loaded as a list, and the Android drawer Menu is rebuilt from main-menu
 * rows. Icon names from the "icon" column become int resource ids through ResourceManager. A
 * drawer entry whose mode is "lead" gets a coloured tag while the event's "isLeadMenuNew"
 * preference is true or unset.
 */
package net.lanranor.model;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.ResourceManager;

/**
 * A menu row: mode and link say what an entry opens, sort holds its order value, icon holds a
 * resolved resource id.
 */
public class MenuApp extends Entity {

	public static final String TYPE_MAIN_MENU = "main_menu", TYPE_HOME_MENU = "home_menu";

	public static final String ENTITY = "menu";

	public static final String META_BACKGROUND_IMAGE ="background_image"	;
	public static final String META_HOME_BUTTON_SUBTITLE ="home_button_subtitle"	;

	private String mode;
	private String link;
	private int sort;
	private int icon;
	private String subtitle;
	private Drawable drawableIcon;
	
	public MenuApp() {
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

	public Drawable getDrawableIcon() {
		return drawableIcon;
	}

	public void setDrawableIcon(Drawable drawableIcon) {
		this.drawableIcon = drawableIcon;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	/**
	 * Compares both mode and link against the first main-menu row. It returns false when either
	 * differs or when there are no main-menu rows.
	 */
	public static boolean isFirstMenu(String mode, String link) {
		AppgradeDatabase mDatabase = AppgradeDatabase.getInstance();
		Cursor cursor = mDatabase.retrieveFirstMenu(TYPE_MAIN_MENU);
		boolean isFirstMenu = false;
		if (cursor.moveToFirst()) {
			if (cursor.getString(cursor.getColumnIndex("mode")).equals(mode) &&
					cursor.getString(cursor.getColumnIndex("link")).equals(link)) {
				isFirstMenu = true;
			} else {
				isFirstMenu = false;
			}
		}

		cursor.close();
		return isFirstMenu;
	}

	/**
	 * Never returns null: only the mode is filled, and it stays null when no row matches the link.
	 */
	public static MenuApp retrieveMenuByLink(String linkToSearch) {
		AppgradeDatabase mDatabase = AppgradeDatabase.getInstance();
		Cursor cursor = mDatabase.retrieveMenuByLink(linkToSearch);
		MenuApp menuApp = new MenuApp();
		if (cursor.moveToFirst()) {
			menuApp.setMode(cursor.getString(cursor.getColumnIndex("mode")));
		}
		cursor.close();
		return menuApp;
	}

	public static List<MenuApp> retrieveHomeMenu() {
		List<MenuApp> homeMenu = new ArrayList<MenuApp>();
		AppgradeDatabase mDatabase = AppgradeDatabase.getInstance();

		Cursor cursor = mDatabase.retrieveHomeMenu();
		while (cursor.moveToNext()) {
			MenuApp menuApp = new MenuApp();
			menuApp.setId(cursor.getLong(cursor
					.getColumnIndex("_id")));
			menuApp.setType(cursor.getString(cursor
					.getColumnIndex("type")));
			menuApp.setName(cursor.getString(cursor
					.getColumnIndex("name")));
			menuApp.setInfo(cursor.getString(cursor
					.getColumnIndex("info")));
			menuApp.setMode(cursor.getString(cursor
					.getColumnIndex("mode")));
			menuApp.setLink(cursor.getString(cursor
					.getColumnIndex("link")));
			menuApp.setSort(cursor.getInt(cursor
					.getColumnIndex("sort")));
			// Home buttons resolve icons through getTimelineButtonIcon, while the drawer uses
			// getMenuIcon, so one icon name can map to different resources.
			menuApp.setIcon(ResourceManager.getTimelineButtonIcon(
											cursor.getString(
											cursor.getColumnIndex("icon"))));
			menuApp.setSubtitle(cursor.getString(
					cursor.getColumnIndex("subtitle")));

			homeMenu.add(menuApp);
		}

		cursor.close();
		return homeMenu;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

    /**
     * Base method to config the menu items in the drawer layout.
     * @param mainMenu Object with the drawer menu
     * @return List with all menu's items.
     */
	public static List<MenuApp> configMainMenu(Menu mainMenu) {
		AppgradeDatabase mDatabase = AppgradeDatabase.getInstance();
		Cursor cursor = mDatabase.retrieveMenuByType(TYPE_MAIN_MENU);
		List<MenuApp> mainMenuList = new ArrayList<MenuApp>();
        MenuApp menuApp;

		// Clearing first lets repeated calls rebuild the drawer without duplicate items.
		mainMenu.clear();

		int i = 0;
		while (cursor.moveToNext()) {
			menuApp = new MenuApp();
			menuApp.setId(cursor.getLong(cursor
					.getColumnIndex("_id")));
			menuApp.setType(cursor.getString(cursor
					.getColumnIndex("type")));
			menuApp.setName(cursor.getString(cursor
					.getColumnIndex("name")));
			menuApp.setInfo(cursor.getString(cursor
					.getColumnIndex("info")));
			menuApp.setMode(cursor.getString(cursor
					.getColumnIndex("mode")));
			menuApp.setLink(cursor.getString(cursor
					.getColumnIndex("link")));
			menuApp.setSort(cursor.getInt(cursor
					.getColumnIndex("sort")));
			menuApp.setIcon(ResourceManager.getMenuIcon(
							cursor.getString(
							cursor.getColumnIndex("icon"))));
			mainMenuList.add(menuApp);

			// Items go in group 0, with the row id cast to int as item id and cursor order as sort
			// order. The title comes from info, not name.
			MenuItem menuItem =  mainMenu.add(0, (int)menuApp.getId(), i++, menuApp.getInfo());
			menuItem.setIcon(menuApp.getIcon());
			menuItem.setCheckable(true);
			// The preference file is named after the current event slug, and a missing key counts
			// as true, so the tag shows until something stores false.
			boolean isLeadMenuNew = AppgradeApplication.getContext().
					getSharedPreferences(AppgradeApplication.getCurrentEventSlug(), Context.MODE_PRIVATE).getBoolean("isLeadMenuNew", true);

			if (menuApp.getMode().equals("lead") && isLeadMenuNew) {
                showNewTag(menuItem);
			}
		}
		cursor.close();
		
		return mainMenuList;
	}

    /**
     * Appends a highlighted tag to the title of a drawer menu item.
     * @param item the item that needs the tag.
     */
    private static void showNewTag(MenuItem item) {
        // Appends twelve spaces, the tag and a trailing space, then colours the last
        // tag.length()+2 characters. For "Leads" with a three-letter tag the title is 21
        // characters, and the spans cover indices 16 to 20: the last padding space, the tag and
        // the trailing space.
        String title = item.getTitle().toString();
        String tag = ResourceManager.getString(R.string.lead_onboard_menu_tag);
        title += "            " + tag + " ";
        SpannableString sColored= new SpannableString(title);
        sColored.setSpan(new BackgroundColorSpan(AppgradeApplication.listSectionColor),
                title.length()-(tag.length()+2), title.length(), 0);
        sColored.setSpan(new ForegroundColorSpan(Color.WHITE),
                title.length()-(tag.length()+2), title.length(), 0);
        item.setTitle(sColored);
    }

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}
	
}
