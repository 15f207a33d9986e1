/*
 * Resolves per-event strings, lists, flags, colors and drawable ids. Each value is looked up in
 * AppgradeDatabase under a name and an event slug, which defaults to the current event. When the
 * stored value is empty, the code falls back to the app's own resources. Colors check the app's
 * default event before the resource. Int-id overloads turn a resource id into its entry name,
 * which is the database key. Icon helpers build drawable names from prefixes.
 */
package net.lanranor.util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.AppgradeDatabase;

public class ResourceManager {

	/**
	 * Suffixes appended to an identifier to form database keys, e.g. "speaker" + ICON gives
	 * "speaker_icon". The DRAWABLE_ prefixes go before a name to form a drawable resource name.
	 */
	public final static String TITLE = "_title";
	public final static String ICON = "_icon";
	public final static String DETAIL = "_detail";
	public final static String EMPTY = "_empty";
	public final static String EMPTY_TITLE = "_empty_title";
	public final static String EMPTY_DESCRIPTION = "_empty_description";
	public final static String DRAWABLE_MENU = "menu_";
	public final static String DRAWABLE_ICON = "icon_";
	public final static String DRAWABLE_TIMELINE = "timeline_";

	public static String getString(String stringName) {
		return retrieveEventResource(stringName, AppgradeApplication.getCurrentEventSlug());
	}

	public static String getString(String stringName, String eventSlug) {
		return retrieveEventResource(stringName, eventSlug);
	}

	public static String getString(int stringId) {
		return retrieveEventResource(stringId, AppgradeApplication.getCurrentEventSlug());
	}

	public static String getString(int stringId, String eventSlug) {
		return retrieveEventResource(stringId, eventSlug);
	}

    /**
     * Keeps the part after the last colon and turns it into a quoted list: "x:a, b,c" gives "a,
     * b,c", then "a',' b','c", then "'a','b','c'". A value with no colon is used whole, and an
     * empty value gives "".
     */
    public static String getAlias(String stringName) {
        String result = AppgradeDatabase.getInstance().retrieveResource(stringName, AppgradeApplication.getCurrentEventSlug());
        if (!TextUtils.isEmpty(result)) {
			String[] split = result.split(":");
			String newString = split[split.length - 1];
			newString = newString.replace(",", "','");
			newString = newString.replace(" ", "");
			newString = "'" + newString + "'";
			return newString;
		} else {
			return "";
		}
    }

    public static List<String> getConfigList(String stringName) {
		return getConfigList(stringName, AppgradeApplication.getCurrentEventSlug());
	}

	/**
	 * Splits on commas without trimming, so "a, b" gives "a" and " b". The items go into a
	 * LinkedList because Arrays.asList is fixed-size, so the returned list is always changeable.
	 */
	public static List<String> getConfigList(String stringName, String eventSlug) {
		String stringList = AppgradeDatabase.getInstance().retrieveResource(stringName, eventSlug);
		List<String> list = new ArrayList<String>();
		if (!TextUtils.isEmpty(stringList)) {
			String[] temp = stringList.split(",");

			list = new LinkedList<String>(Arrays.asList(temp));
		}

		return list;
	}

    public static List<String> getConfigTabOrderList(String stringList) {
        List<String> list = new ArrayList<String>();
        if (!TextUtils.isEmpty(stringList)) {
            String[] temp = stringList.split(",");

            list = new LinkedList<String>(Arrays.asList(temp));
        }

        return list;
    }

	public static boolean getFlag(String stringName) {
		return getFlag(stringName, AppgradeApplication.getCurrentEventSlug());
	}

    /**
     * Only the exact value "1" counts as true, so "true" or "01" gives false. The stored value
     * must not be null, since equals is called on it.
     */
    public static boolean getFlag(String stringName, String eventSlug) {
		String flag = AppgradeDatabase.getInstance().retrieveResource(stringName, eventSlug);
        if (flag.equals("1")) {
			return true;
		}

		return false;
	}

	public static int getColor(int colorId) {
		return getColor(colorId, AppgradeApplication.getCurrentEventSlug());
	}

	/**
	 * Tries three sources in order: the value stored for eventSlug, then the value stored for the
	 * app event slug if that differs, then the color resource. A stored value counts only if it
	 * starts with "#". For example, "#FF0000" stored for the app event, with nothing stored for
	 * this event, gives 0xFFFF0000. Color.parseColor throws IllegalArgumentException on a
	 * malformed value such as "#12".
	 */
	public static int getColor(int colorId, String eventSlug) {
		AppgradeDatabase dh = AppgradeDatabase.getInstance();
        Context c = AppgradeApplication.getContext();

		String colorName = AppgradeApplication.getContext().getResources().getResourceEntryName(colorId);

        String storedColor = dh.retrieveResource(colorName, eventSlug);
		int color;

		if (TextUtils.isEmpty(storedColor) || !storedColor.startsWith("#")) {
			// no color string found for this event
			// check default event if current is not default
			if (!TextUtils.equals(eventSlug, AppgradeApplication.getAppEventSlug())) {
				storedColor = dh.retrieveResource(colorName, AppgradeApplication.getAppEventSlug());
				if (!TextUtils.isEmpty(storedColor)
						&& storedColor.startsWith("#")) {
					color = Color.parseColor(storedColor);
					return color;
				}
			}

			// no color string found for default event, fallback to colors.xml in resources
			color = c.getResources().getColor(colorId);

		} else {
			// color string found
			color = Color.parseColor(storedColor);
		}

		return color;
	}

	public static int getDrawableIdByName(String drawableName) {
		String pkgName = AppgradeApplication.getContext().getPackageName();
		// getIdentifier returns 0 when no drawable has that name, so each icon helper below can
		// return 0.
		int resId = AppgradeApplication.getContext().getResources().getIdentifier(drawableName, "drawable", pkgName);
		return resId;
	}

    public static int getMenuIcon(String iconPrefix) {
        int drawableId = getDrawableIdByName(DRAWABLE_MENU + (TextUtils.isEmpty(iconPrefix) ? "none" : iconPrefix));
        return drawableId;
    }

    public static int getDetailIcon(final String text) {
        // Uses the string stored under text + "_icon". For example, "mic" stored for "speaker"
        // gives "icon_mic", and an empty value gives "icon_none". The timeline helper below has no
        // such fallback.
        int drawableId = getDrawableIdByName(DRAWABLE_ICON + getImageReference(text));
        return drawableId;
    }

    public static int getTimelineButtonIcon(String text) {
        int drawableId = getDrawableIdByName(DRAWABLE_TIMELINE + text);
        return drawableId;
    }

    private static String getImageReference(String identifier) {
        String icon = getString(identifier + ICON);
        if (TextUtils.isEmpty(icon))
            icon = "none";

        return icon;
    }

	public static String getTitle(int stringId) {
		// Goes through getString, so it falls back to a string resource. The String overloads
		// below read only the database and can return an empty value.
		String stringName = AppgradeApplication.getContext().getResources().getResourceEntryName(stringId) + TITLE;
		return getString(stringName);
	}

	public static String getTitle(String identifier) {
		return AppgradeDatabase.getInstance().retrieveResource(identifier + TITLE, AppgradeApplication.getCurrentEventSlug());
	}

    public static String getTitle(String identifier, String eventSlug) {
        return AppgradeDatabase.getInstance().retrieveResource(identifier + TITLE, eventSlug);
    }

	public static String retrieveEventResource(String name, String eventSlug) {
		AppgradeDatabase dh = AppgradeDatabase.getInstance();
        Context c = AppgradeApplication.getContext();

		// get current event string
		String eventResource = dh.retrieveResource(name, eventSlug);

		// load app string if no event string found for current event and id is
		// valid
		if (TextUtils.isEmpty(eventResource)) {
			// With no string resource of that name, getIdentifier returns 0 and the result is "".
			int result = c.getResources().getIdentifier(name, "string", c.getPackageName());
			if (result != 0) {
				eventResource = c.getString(result);
			} else {
				eventResource = "";
			}
		}

		return eventResource;
	}

    public static String retrieveEventResource(int id, String eventSlug) {
		AppgradeDatabase dh = AppgradeDatabase.getInstance();
        Context c = AppgradeApplication.getContext();

		// get current event string
		String eventResource = dh.retrieveResource(c.getResources().getResourceEntryName(id), eventSlug);

		// load app string if no event string found for current event
		if (TextUtils.isEmpty(eventResource)) {
			eventResource = c.getString(id);
		}

		return eventResource;
	}
}
