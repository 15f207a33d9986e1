/*
 * Maps a module name and a text label to a list-style screen without touching the database. Most
 * modules forward the label to a fragment factory, and a few build fixed screens. Mail, calendar,
 * leads and participant lists require a logged-in user; otherwise they fall back to `showLogin`,
 * which itself picks a profile, login-option or form-login screen. Unknown module names get
 * `UnknownEntityFragment` rather than null.
 */
package net.lanranor.navigationmanager;

import android.support.v4.app.Fragment;

import net.lanranor.R;
import net.lanranor.appgrade.UnknownEntityFragment;
import net.lanranor.appgrade.calendar.CalendarFragment;
import net.lanranor.appgrade.company.CompanyFragment;
import net.lanranor.appgrade.entry.EntryFragment;
import net.lanranor.appgrade.favorite.FavoriteFragment;
import net.lanranor.appgrade.feedback.FeedbackFragment;
import net.lanranor.appgrade.floorplan.FloorplanManager;
import net.lanranor.appgrade.lead.LeadFragment;
import net.lanranor.appgrade.login.FormAuthFragment;
import net.lanranor.appgrade.login.LoginOptionFragment;
import net.lanranor.appgrade.login.ProfileFragment;
import net.lanranor.appgrade.mail.MailFragment;
import net.lanranor.appgrade.note.NoteFragment;
import net.lanranor.appgrade.ongoing.OnGoingFragment;
import net.lanranor.appgrade.person.PersonFragment;
import net.lanranor.appgrade.person.PersonMatchFragment;
import net.lanranor.appgrade.product.ProductFragment;
import net.lanranor.appgrade.question.SessionListFragment;
import net.lanranor.appgrade.subevent.SubeventFragment;
import net.lanranor.appgrade.webview.WebViewFragment;
import net.lanranor.appgrade.webview.WebviewListFragment;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;

public class ListFragmentManager {

	/**
	 * These values equal the corresponding switch labels in `open`, but the switch uses literals,
	 * so changing a constant does not change routing.
	 */
	public final static String MODE_FAVORITE = "favorite";
	public final static String MODE_FEEDBACK = "feedback";
	public final static String MODE_CALENDAR = "calendar";
	public final static String MODE_ABOUT_APP = "about_app";
	public final static String MODE_LOGIN = "login";
	
	public static Fragment open(String module, String label) {
		Fragment fragment;
		
		// A null module throws NullPointerException from the string switch. The label is only used
		// by the cases that pass it on, and cases such as "favorite" or "note" ignore it.
		switch(module) {
		case "person":
			fragment = showPerson(label);
			break;
		case "company":
			fragment = CompanyFragment.newInstance(label);
			break;
		case "entry":
			fragment = EntryFragment.newInstance(label);
			break;
		case "product":
			fragment = ProductFragment.newInstance(label);
			break;
		case "ongoing":
			fragment = OnGoingFragment.newInstance(label);
			break;
		case "subevent":
			fragment = SubeventFragment.newInstance(label);
			break;
		case "mail":
			fragment = showMail();
			break;
		case "favorite":
			fragment = new FavoriteFragment();
			break;
		case "question":
			fragment = new SessionListFragment();
			break;
		case "floorplan":
			// A null place list is passed here, whereas the detail path passes a one-place list
			// for a specific id.
			fragment = FloorplanManager.showFloorplan(null);
			break;
		case "note":
			fragment = new NoteFragment();
			break;
		case "webview":
			fragment = WebviewListFragment.newInstance(label);
			break;
		case "feedback":
			fragment = FeedbackFragment.newInstance(label);
			break;
		case "login":
			fragment = showLogin();
			break;
		case "about_app":
			fragment = showAboutApp();
			break;
		case "lead":
			fragment = showLeads(label);
			break;
		case "calendar":
			fragment = showCalendar();
			break;
		case "matchmaking":
			fragment = PersonMatchFragment.newInstance();
			break;
		default: 
			fragment = new UnknownEntityFragment();
		}
		
		return fragment;
	}
	
	private static Fragment showLogin() {
		Fragment fragment = null;
		
		// Logged-in state is checked first, so a logged-in user always gets `ProfileFragment`.
		// Otherwise the "login_exhibitor_enable" flag chooses between the option screen (true) and
		// the plain form (false).
		if (User.isLoggedIn())
			fragment = new ProfileFragment();
		else if (ResourceManager.getFlag("login_exhibitor_enable"))
			fragment = new LoginOptionFragment();
		else
			fragment = new FormAuthFragment();
		
		return fragment;
	}
	
	private static Fragment showAboutApp() {
		String content = ResourceManager.getString(R.string.html_lanranor);
		String title = ResourceManager.getString(R.string.about_app_title);
		// The page body comes from the string resource `R.string.html_lanranor` and is loaded with
		// mode "file".
		return WebViewFragment.newInstance(content, title, false, false, "file", "Info About Appmaker");
	}
	
	private static Fragment showPerson(String label) {
		Fragment fragment= null;
		
		// Only the exact label "participant" is gated by login; a null label throws
		// NullPointerException here.
		if (label.equals("participant")) { // Participant
			// Show login if haven't login
			fragment = showParticipant(label);
		} else { // Exhibitor or Others
			fragment = PersonFragment.newInstance(label);
		}
		
		return fragment;
	}
	
	private static Fragment showParticipant(String label) {
		Fragment fragment = null;
		
		// When logged out this calls `showLogin`, which is also logged out at that point, so the
		// result is `LoginOptionFragment` or `FormAuthFragment`, never `ProfileFragment`.
		if (User.isLoggedIn())
			fragment = PersonFragment.newInstance(label);
		else
			fragment = showLogin();
		
		return fragment;
		
	}
	
	
	private static Fragment showMail() {
		Fragment fragment = null;
		
		// Mail, calendar and leads all share this gate: the real screen when logged in, otherwise
		// the same fallback as the "login" module.
		if (User.isLoggedIn()) {
			fragment = new MailFragment();
		} else {
			fragment = showLogin();
		}
		
		return fragment;
	}
	
	private static Fragment showCalendar() {
		Fragment fragment = null;
		
		if (User.isLoggedIn()) {
			fragment = new CalendarFragment();
		} else {
			fragment = showLogin();
		}
		
		return fragment;
	}
	
	private static Fragment showLeads(String tag) {
		Fragment fragment = null;
		
		if (User.isLoggedIn()) {
			fragment = LeadFragment.newInstance(tag);
		} else {
			fragment = showLogin();
		}
		
		return fragment;
	}
	
}
