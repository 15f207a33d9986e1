/*
 * Entry point that places screens into `R.id.content_frame`. The label overload routes "url"
 * modules to `openUrl`, numeric labels to `DetailFragmentManager` and everything else to
 * `ListFragmentManager`. The id overloads always go to detail screens. `openLead` turns scanned
 * text into an existing lead's detail or a new lead form. Each path replaces the frame's fragment
 * and adds it to the back stack, but only when a fragment exists and the activity is not
 * finishing.
 */
package net.lanranor.navigationmanager;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.lead.LeadDetailFragment;
import net.lanranor.appgrade.lead.LeadFormFragment;
import net.lanranor.appgrade.webview.WebViewFragment;
import net.lanranor.contentmanager.LeadManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.model.Lead;
import net.lanranor.util.ResourceManager;

public class NavigationManager {
	
	public static void open(BaseActivity activity, String module, String label) {
		// A null or empty module or label makes the call a silent no-op.
		if (!TextUtils.isEmpty(module) && !TextUtils.isEmpty(label)) {
			Fragment fragment;
			
			if (module.equals("url")) {
				fragment = openUrl(activity, label);
			} else if (isNumber(label)) {
				fragment = DetailFragmentManager.open(activity, module, Long.parseLong(label), "");
			} else {
				fragment = ListFragmentManager.open(module, label);
			}
			
			// With `addToBackStack(null)`, pressing back returns to the previous screen; a null
			// fragment, such as an external link or a missing record, leaves the frame untouched.
			if (fragment != null && !activity.isFinishing())
				activity.getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.content_frame, fragment)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
				.addToBackStack(null)
				.commit();
		}
	}

	public static void open(BaseActivity activity, String module, long id) {
		// Defaults the event slug to the application's current one.
		open(activity, module, id, AppgradeApplication.getCurrentEventSlug());
	}
	
	public static void open(BaseActivity activity, String module, long id, String eventSlug) {
		Fragment fragment;
		
		fragment = DetailFragmentManager.open(activity, module, id, eventSlug);
		
		if (fragment != null && !activity.isFinishing())
			activity.getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.content_frame, fragment)
			.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
			.addToBackStack(null)
			.commit();
	}
	
	private static Fragment openUrl(BaseActivity activity, String label) {
		Fragment fragment = null;
		
		// Slido pages open inside the app, other links in an external browser
		if(label.startsWith("https://app2.sli.do")){
			fragment = WebViewFragment.newInstance(label, ResourceManager.getString(R.string.app_name), true, true, "url", "Timeline");
		}else{
			if(!label.startsWith("http")){
				label = "http://" + label;
			}
			
			Intent i = new Intent(Intent.ACTION_VIEW);
    		i.setData(Uri.parse(label));
    		activity.startActivity(i);
		}
		
		return fragment;
	}
	
	/**
	 * Any parse failure, including a null string or a value outside the long range, returns false,
	 * sending that label to the list manager.
	 */
	private static boolean isNumber(String data) {
		try {
			Long.parseLong(data);
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}
	
	public static void openLead(BaseActivity activity, String capturedText) {
		Fragment fragment = null;
		
		// The lookup runs before the credential id is checked for emptiness, so the cursor exists
		// on every path and is closed after both branches.
		Lead lead = LeadManager.parseScannedCredential(capturedText);
		Cursor cursor = AppgradeDatabase.getInstance().retrieveLeadByCredentialId(lead.getCredentialId());
		
		if (!TextUtils.isEmpty(lead.getCredentialId()) && cursor.getCount() > 0){
			
			long leadId = 0;
			
			if (cursor.moveToFirst()){
				leadId = cursor.getLong(cursor.getColumnIndex("_id"));
			}

			fragment = LeadDetailFragment.newInstance(leadId);
		}else{
			try {
				// With no parsed name and "VCARD" appearing anywhere in the text
				// (case-insensitive), the form receives the raw text; otherwise it receives the
				// parsed `Lead`. Any exception while building the form yields an empty
				// `LeadFormFragment`.
				if (TextUtils.isEmpty(lead.getName()) && capturedText.toUpperCase().contains("VCARD"))
					fragment = LeadFormFragment.newInstance(capturedText);
				else
					fragment = LeadFormFragment.newInstance(lead);
			} catch (Exception e) {
				fragment = new LeadFormFragment();
			}
		}
		
		cursor.close();
		
		if (fragment != null && !activity.isFinishing()) {
			activity.getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.content_frame, fragment)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
				.addToBackStack(null)
				.commit();
		}
		
	}
}
