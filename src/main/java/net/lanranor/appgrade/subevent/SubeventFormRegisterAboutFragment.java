/*
 * Runs the "about you" registration step for a subevent. It merges the name, email, password and
 * LinkedIn URL from the previous step's arguments with the phone, info, job title and company
 * typed on this screen. The result is a User whose person is a participant PersonBody. If the
 * required data is present, the flow moves to the interest step when the event has login option
 * categories, and otherwise sends the request straight away.
 */
package net.lanranor.appgrade.subevent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.login.FormRegisterAboutFragment;
import net.lanranor.contentmanager.EventContentManager;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;

public class SubeventFormRegisterAboutFragment extends FormRegisterAboutFragment {

	public SubeventFormRegisterAboutFragment() {}

	/**
	 * The keys written here are the ones connect reads back through getArguments.
	 */
	public static SubeventFormRegisterAboutFragment newInstance(String currentEventSlug, String name, String email, String password, String linkedinUrl) {
		SubeventFormRegisterAboutFragment subeventFormRegisterAboutFragment = new SubeventFormRegisterAboutFragment();
		Bundle args = new Bundle();
		args.putString("event_slug", currentEventSlug);
		args.putString("name", name);
		args.putString("email", email);
		args.putString("password", password);
		args.putString("linkedin_url", linkedinUrl);
		subeventFormRegisterAboutFragment.setArguments(args);
		return subeventFormRegisterAboutFragment;
	}

	protected void openNextScreen() {
		AppgradeApplication.setCurrentEventSlug(mEventSlug);
		Intent i = new Intent(getActivity(), EventContentManager.class);
		i.putExtra("event_slug", mEventSlug);
		getActivity().startService(i);
	}

	/**
	 * A new User is built on every call, so pressing again after a warning rebuilds it from the
	 * current field values; the email also serves as the user name.
	 */
	protected void connect() {
		mUser = new User();
		PersonBody participant = new PersonBody();
		participant.setName(getArguments().getString("name"));
		participant.setEmail(getArguments().getString("email"));
		participant.setInfo(mRegisterInfo.getText().toString());
		participant.setJobTitle(mRegisterJobTitle.getText().toString());
		participant.setPhone(mRegisterPhone.getText().toString());
		participant.setIsAvailableForMeeting(1);
		participant.setType("participant");
		// The meta object is read from the participant, given the company name and set back, so
		// its other values are kept.
		PersonBody.Meta meta = participant.getMeta();
		meta.setCompanyName(mRegisterCompany.getText().toString());
		participant.setMeta(meta);
		mUser.setPerson(participant);
		mUser.setName(getArguments().getString("email"));
		mUser.setPassword(getArguments().getString("password"));

		// The LinkedIn hyperlink is added only when a URL was passed; an empty or missing URL adds
		// nothing.
		if (!TextUtils.isEmpty(getArguments().getString("linkedin_url"))) {
			// Set linkedin hyperlink
			List<PersonBody.Hyperlink> hyperlinks = participant.getHyperlink();
			PersonBody.Hyperlink hyperlink = participant.createHyperlink();
			// The link's name and icon come from string resources looked up for this event's slug.
			hyperlink.setName(ResourceManager.getString(R.string.hyperlink_linkedin_name, mEventSlug));
			hyperlink.setIcon(ResourceManager.getString(R.string.hyperlink_linkedin_icon, mEventSlug));
			hyperlink.setUrl(getArguments().getString("linkedin_url"));
			hyperlinks.add(hyperlink);
		}

		// The required-data check runs only after mUser is built; if it fails, the warning dialog
		// is shown and nothing is sent.
		if (isRequiredDataFilled()) {
			if (AppgradeDatabase.getInstance().hasLoginOptionCategories(mEventSlug)) {
				// The interest step receives the typed values as separate strings rather than the
				// mUser built above.
				SubeventFormInterestFragment subeventFormInterestFragment = SubeventFormInterestFragment.newInstance(mEventSlug, getArguments().getString("name"),
						getArguments().getString("email"), getArguments().getString("password"),
						mRegisterPhone.getText().toString(), mRegisterInfo.getText().toString(),
						mRegisterJobTitle.getText().toString(), mRegisterCompany.getText().toString(), getArguments().getString("linkedin_url"));
				getBaseActivity().switchContent(subeventFormInterestFragment);
			} else {
				doRequest();
			}
		} else {
			showWarningDialog();
		}
	}
}
