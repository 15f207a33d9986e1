/*
 * Runs the first registration step for a subevent and chooses which screen follows the name, email
 * and password form. If this event's config hides all four "about" fields, the about step is
 * skipped: the flow goes to the interest step when the event has login option categories, and
 * otherwise calls createPerson. In every other case the about step opens with the values entered
 * so far.
 */
package net.lanranor.appgrade.subevent;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.appgrade.login.FormRegisterUserFragment;
import net.lanranor.contentmanager.EventContentManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.ResourceManager;

public class SubeventFormRegisterUserFragment extends FormRegisterUserFragment {

	public SubeventFormRegisterUserFragment() {}

	/**
	 * Only the event slug is passed in; everything else comes from the form fields.
	 */
	public static SubeventFormRegisterUserFragment newInstance(String currentEventSlug) {
		SubeventFormRegisterUserFragment subeventFormRegisterFragment = new SubeventFormRegisterUserFragment();
		Bundle args = new Bundle();
		args.putString("event_slug", currentEventSlug);
		subeventFormRegisterFragment.setArguments(args);
		return subeventFormRegisterFragment;
	}

	protected void openNextScreen() {
		AppgradeApplication.setCurrentEventSlug(mEventSlug);
		Intent i = new Intent(getActivity(), EventContentManager.class);
		i.putExtra("event_slug", mEventSlug);
		getActivity().startService(i);
	}

	protected void connect() {
		List<String> hiddenFieldsList = ResourceManager.getConfigList("login_register_hidden_fields", mEventSlug);
		// All four fields must be hidden. For example, hiding phone, info and company_name while
		// job_title stays visible still leads to the about step.
		boolean isAllAboutFieldsHidden = hiddenFieldsList.contains("phone")
				&& hiddenFieldsList.contains("info") && hiddenFieldsList.contains("company_name") && hiddenFieldsList.contains("job_title");

		if (isAllAboutFieldsHidden) {
			if (AppgradeDatabase.getInstance().hasLoginOptionCategories(mEventSlug)) {
				// Phone, info, job title and company are passed as empty strings because those
				// fields are hidden and were never shown.
				SubeventFormInterestFragment formInterestFragment = SubeventFormInterestFragment.newInstance(mEventSlug, mRegisterName.getText().toString(),
						mRegisterEmail.getText().toString(), mRegisterPassword.getText().toString(), "", "", "", "", mRegisterLinkedInProfile);
				getBaseActivity().switchContent(formInterestFragment);
			} else {
				createPerson();
			}
		} else {
			SubeventFormRegisterAboutFragment subeventFormRegisterAboutFragment = SubeventFormRegisterAboutFragment.newInstance(mEventSlug, mRegisterName.getText().toString(),
					mRegisterEmail.getText().toString(), mRegisterPassword.getText().toString(), mRegisterLinkedInProfile);
			getBaseActivity().switchContent(subeventFormRegisterAboutFragment);
		}
	}
}
