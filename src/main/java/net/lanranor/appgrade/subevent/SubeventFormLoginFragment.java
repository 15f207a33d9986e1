/*
 * A sign-in form for a restricted subevent, created with that subevent's slug. Once sign-in
 * succeeds, openNextScreen makes the slug the current event and starts the EventContentManager
 * service with it to load the subevent's content.
 */
package net.lanranor.appgrade.subevent;

import android.content.Intent;
import android.os.Bundle;

import net.lanranor.AppgradeApplication;
import net.lanranor.appgrade.login.FormLoginFragment;
import net.lanranor.contentmanager.EventContentManager;

/**
 * The sign-in of a restricted subevent; a sign-in makes the subevent current and loads it.
 */
public class SubeventFormLoginFragment extends FormLoginFragment {

	/**
	 * Android recreates fragments through this empty constructor, so the slug travels in the
	 * arguments rather than in a constructor.
	 */
	public SubeventFormLoginFragment() {}

	public static SubeventFormLoginFragment newInstance(String eventSlug) {
		SubeventFormLoginFragment fragment = new SubeventFormLoginFragment();
		Bundle args = new Bundle();
		args.putString(EVENT_SLUG, eventSlug);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void openNextScreen() {
		// The current event is switched before the service starts loading the subevent.
		AppgradeApplication.setCurrentEventSlug(mEventSlug);
		Intent i = new Intent(getActivity(), EventContentManager.class);
		i.putExtra("event_slug", mEventSlug);
		getActivity().startService(i);
	}
}
