/*
 * Turns a module name and a numeric record id into a detail fragment, or into null when nothing
 * should be shown. `open` picks a private helper per module. Most helpers return null for id 0,
 * then ask `AppgradeDatabase` whether the record exists. They build the fragment when it does and
 * otherwise show the long sync toast and return null. The "person" and "entry" paths also carry an
 * event slug, and an empty slug is replaced by the application's current one. Callers only commit
 * a transaction for a non-null result, so every null here means the screen stays unchanged.
 */
package net.lanranor.navigationmanager;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.util.ArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.company.CompanyDetailFragment;
import net.lanranor.appgrade.entry.EntryDetailFragment;
import net.lanranor.appgrade.floorplan.FloorplanManager;
import net.lanranor.appgrade.lead.LeadDetailFragment;
import net.lanranor.appgrade.mail.MailThreadFragment;
import net.lanranor.appgrade.ongoing.OnGoingDetailFragment;
import net.lanranor.appgrade.person.PersonDetailFragment;
import net.lanranor.appgrade.product.ProductDetailFragment;
import net.lanranor.appgrade.question.QuestionOnGoingFragment;
import net.lanranor.appgrade.subevent.SubeventDetailFragment;
import net.lanranor.appgrade.webview.WebViewFragment;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.model.Place;
import net.lanranor.model.User;
import net.lanranor.util.DialogUtils;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

public class DetailFragmentManager {
	
	public static Fragment open(BaseActivity activity, String module, long id, String eventSlug) {
		Fragment fragment = null;
		
		// A null module throws NullPointerException from the string switch, and any module not
		// listed leaves `fragment` null because there is no default branch.
		switch(module) {
		case "company":
			fragment = showCompanyDetail(activity, id);
			break;
		case "person":
			// Null or empty slugs go through the two-argument overload, so open(a, "person", 42,
			// "") looks up person 42 under `AppgradeApplication.getCurrentEventSlug()`.
			if (!TextUtils.isEmpty(eventSlug))
				fragment = showPersonDetail(activity, id, eventSlug);
			else
				fragment = showPersonDetail(activity, id);
			break;
		case "entry":
			if (!TextUtils.isEmpty(eventSlug))
				fragment = showEntryDetail(activity, id, eventSlug);
			else
				fragment = showEntryDetail(activity, id);
			break;
		case "product":
			fragment = showProductDetail(activity, id);
			break;
		case "ongoing":
			fragment = showOnGoingDetail(activity, id);
			break;
		case "subevent":
			fragment = showSubeventDetail(activity, id);
			break;
		case "place":
			fragment = showFloorplanWithPlace(id);
			break;
		case "question:ongoing":
			fragment = showQuestionOnGoing(id);
			break;
		case "mail":
			fragment = showMailThread(activity, id);
			break;
		case "lead":
			fragment = showLeadDetail(activity, id);
			break;
		case "webview":
			fragment = showWebViewDetail(id);
			// `showWebViewDetail` takes no activity, so the toast is raised here. It fires only
			// for a nonzero id whose row was missing, because id 0 also yields null but means
			// nothing was requested.
			if (fragment == null && id != 0)
				showSyncingDataMessage(activity);
		}
		
		return fragment;
	}
	
	private static Fragment showCompanyDetail(BaseActivity activity, long id) {
		Fragment fragment = null;
		
		// Id 0 returns null without a toast; any other id either builds the fragment or shows the
		// sync message when `hasEntityById` returns false.
		if (id != 0) {
			if (AppgradeDatabase.getInstance().hasEntityById("company", id))
				fragment = CompanyDetailFragment.newInstance(id);
			else 
				showSyncingDataMessage(activity);
		}
		
		return fragment;
	}
	
	/**
	 * Unlike the other helpers there is no id 0 guard and no database check, so the id reaches the
	 * fragment unchanged.
	 */
	private static Fragment showQuestionOnGoing(long id) {
		return QuestionOnGoingFragment.newInstance(id);
	}

	private static Fragment showEntryDetail(BaseActivity activity, long id) {		
		return showEntryDetail(activity, id, AppgradeApplication.getCurrentEventSlug()); 	
	}
	
	/**
	 * The existence check is scoped by both id and event slug, and the same slug is handed to the
	 * fragment so it reads the same event's data.
	 */
	private static Fragment showEntryDetail(BaseActivity activity, long id, String eventSlug) {
		Fragment fragment = null;
		
		if (id != 0) {
			if (AppgradeDatabase.getInstance().hasEntityByIdWithUnifiedLogin("entry", id, eventSlug))
				fragment = EntryDetailFragment.newInstance(id, eventSlug);
			else
				showSyncingDataMessage(activity);
		}
		
		return fragment;		
	}
	
	private static Fragment showProductDetail(BaseActivity activity, long id) {
		Fragment fragment = null;
		
		if (id != 0) {
			if (AppgradeDatabase.getInstance().hasEntityById("product", id))
				fragment = ProductDetailFragment.newInstance(id);
			else
				showSyncingDataMessage(activity);
		}
		
		return fragment;
	}
	
	private static Fragment showLeadDetail(BaseActivity activity, long id) {
		Fragment fragment = null;
		
		if (id != 0) {
			if (AppgradeDatabase.getInstance().hasEntityById("lead", id))
				fragment = LeadDetailFragment.newInstance(id);
			else
				showSyncingDataMessage(activity);
		}
		
		return fragment;
	}
	
	private static Fragment showWebViewDetail(long id) {
		Fragment fragment = null;
		
		// A missing row returns null. The cursor is read only when moveToFirst finds a row, and the
		// returned cursor is not closed here.
		if(id != 0){
			Cursor cursor = AppgradeDatabase.getInstance().retrieveWebviewById(id);
			if (!cursor.moveToFirst())
				return null;
			
			// The row's "mode", "info" and "name" columns become the fragment's mode, content and
			// title.
			String mode = cursor.getString(cursor.getColumnIndex("mode"));
			String content = cursor.getString(cursor.getColumnIndex("info"));
			String title = cursor.getString(cursor.getColumnIndex("name"));
			
			// Only the exact mode "html" passes false as the third flag; every other mode passes
			// true. The label "Custom Item" is the same for both.
			if(mode.equals("html"))
				fragment = WebViewFragment.newInstance(content, title, false, false, mode, "Custom Item");
			else
				fragment = WebViewFragment.newInstance(content, title, true, false, mode, "Custom Item");
		}
		
		return fragment;
	}
	
	private static Fragment showMailThread(BaseActivity activity, long id) {
		Fragment fragment = null;
		
		if (id != 0) {
			if (AppgradeDatabase.getInstance().hasEntityById("mail", id))
				fragment = MailThreadFragment.newInstance(id);
			else
				showSyncingDataMessage(activity);
		}
		
		return fragment;
	}
	
	private static Fragment showOnGoingDetail(BaseActivity activity, long id) {
		Fragment fragment = null;
		
		if (id != 0) {
			if (AppgradeDatabase.getInstance().hasEntityById("ongoing", id))
				fragment = OnGoingDetailFragment.newInstance(id);
			else
				showSyncingDataMessage(activity);
		}
		
		return fragment;
	}
	
	private static Fragment showPersonDetail(BaseActivity activity, long id) {
		return showPersonDetail(activity, id, AppgradeApplication.getCurrentEventSlug());
	}

	private static Fragment showPersonDetail(BaseActivity activity, long id, String eventSlug) {
		
		Fragment fragment = null;
		
		if (id != 0) {
			Cursor cursor = AppgradeDatabase.getInstance().retrievePersonById(id, eventSlug);
			
			// The row count decides existence here instead of `hasEntityById`, because the row's
			// "type" column is also needed.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				
				String type = cursor.getString(cursor.getColumnIndex("type"));
				
				// The condition reduces to: any type other than "participant" opens directly,
				// while a participant opens only when `User.isLoggedIn()` is true. Otherwise the
				// login dialog is shown and null is returned, with no sync toast.
				if (!type.equals("participant") || (type.equals("participant") && User.isLoggedIn())) {
					fragment = PersonDetailFragment.newInstance(id, eventSlug);
				} else {
					DialogUtils.showLoginDialog(activity);
				}
				
			} else {
				showSyncingDataMessage(activity);
			}
		}
		
		return fragment;
	}
	
	private static Fragment showSubeventDetail(BaseActivity activity, long id) {
		Fragment fragment = null;
		
		if (id != 0) {
			if (AppgradeDatabase.getInstance().hasEntityById("subevent", id))
				fragment = SubeventDetailFragment.newInstance(id);
			else
				showSyncingDataMessage(activity);
		}

		return fragment;
	}
	
	/**
	 * Wraps the id in a one-element list of `Place` with only its id set. There is no existence
	 * check, so id 0 is passed through as a place id.
	 */
	private static Fragment showFloorplanWithPlace(long id) {
		Fragment fragment = null;

		ArrayList<Place> places = new ArrayList<Place>();
		
		
		Place p = new Place();
		p.setId(id);
		places.add(p);
			
		fragment = FloorplanManager.showFloorplan(places);
			
		
		
		return fragment;
	}
	
	
	/**
	 * Every "record not found" path ends here: a long toast whose text comes from
	 * `R.string.ralf_sync_data`.
	 */
	private static void showSyncingDataMessage(BaseActivity activity) {
		Toast.makeText(activity, ResourceManager.getString(R.string.ralf_sync_data), Toast.LENGTH_LONG).show();
	}
	
}
