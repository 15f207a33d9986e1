/*
 * Runs the interest-selection step of registration for a subevent. It reuses FormInterestFragment
 * and changes only what happens once the step is done. newInstance packs the values entered so far
 * into the fragment's arguments. openNextScreen makes this fragment's event slug the application's
 * current event, then starts the EventContentManager service for it.
 */
package net.lanranor.appgrade.subevent;

import android.content.Intent;
import android.os.Bundle;

import net.lanranor.AppgradeApplication;
import net.lanranor.appgrade.login.FormInterestFragment;
import net.lanranor.contentmanager.EventContentManager;

public class SubeventFormInterestFragment extends FormInterestFragment {

	public SubeventFormInterestFragment() {}

	public static SubeventFormInterestFragment newInstance(String currentEventSlug, String name, String email, String password, String phone, String info, String jobTitle, String companyName, String linkedinUrl) {

		SubeventFormInterestFragment subeventFormRegisterFragment = new SubeventFormInterestFragment();
		Bundle args = new Bundle();
		// The slug is stored under both the companion's key and the literal "eventSlug" key, so it
		// can be read under either name.
		args.putString(FormInterestFragment.Companion.getEVENT_SLUG(), currentEventSlug);
		args.putString("eventSlug", currentEventSlug);
		args.putString("name", name);
		args.putString("email", email);
		args.putString("password", password);
		args.putString("phone", phone);
		args.putString("info", info);
		args.putString("jobTitle", jobTitle);
		args.putString("company", companyName);
		args.putString("linkedin_url", linkedinUrl);
		subeventFormRegisterFragment.setArguments(args);

		return subeventFormRegisterFragment;
	}

	/**
	 * The current event slug is set before the service starts; the service gets the same slug as
	 * its "event_slug" extra.
	 */
	protected void openNextScreen() {
		AppgradeApplication.setCurrentEventSlug(mEventSlug);
		Intent i = new Intent(getActivity(), EventContentManager.class);
		i.putExtra("event_slug", mEventSlug);
		getActivity().startService(i);
	}
}
