/*
 * Second registration step of the restricted login. It collects phone, info, job title and company
 * on top of the name, email, password and LinkedIn URL passed in as arguments. connect builds a
 * User holding a PersonBody participant, then moves to RestrictedFormInterestFragment when the
 * event has login option categories, or else calls doRequest from the parent class. openNextScreen
 * takes the same category branch after dismissing the progress dialog and otherwise ends in
 * MainActivity. mEventSlug and the mRegister* inputs come from FormRegisterAboutFragment.
 */
package net.lanranor.appgrade.login.restricted;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

import net.lanranor.R;
import net.lanranor.appgrade.login.FormRegisterAboutFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;

public class RestrictedFormRegisterAboutFragment extends FormRegisterAboutFragment {

    /**
     * Values are stored under "name", "email", "password" and "linkedin_url". openNextScreen and
     * connect read them back by these exact keys, so renaming a key here breaks both.
     */
    public static RestrictedFormRegisterAboutFragment newInstance(String name, String email, String password, String linkedInUrl) {
        RestrictedFormRegisterAboutFragment restrictedformRegisterAboutFragment = new RestrictedFormRegisterAboutFragment();
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putString("email", email);
        args.putString("password", password);
        args.putString("linkedin_url", linkedInUrl);
        restrictedformRegisterAboutFragment.setArguments(args);
        return restrictedformRegisterAboutFragment;
    }

    @Override
    protected void setActionBarTitle() {
        // The empty string leaves this screen's action bar without a title.
        getBaseActivity().configureActionBar("");
    }

    @Override
    protected void openNextScreen() {
        getBaseActivity().dismissProgressDialog();

        // When the event has categories, the interest screen receives every field typed here plus
        // the four arguments.
        if (AppgradeDatabase.getInstance().hasLoginOptionCategories(mEventSlug)) {
            getBaseActivity().switchContent(RestrictedFormInterestFragment.Companion.newInstance(mEventSlug, getArguments().getString("name"),
                    getArguments().getString("email"), getArguments().getString("password"), mRegisterPhone.getText().toString(),
                    mRegisterInfo.getText().toString(), mRegisterJobTitle.getText().toString(), mRegisterCompany.getText().toString(),
                    getArguments().getString("linkedin_url")));
        } else {
            // With no categories, the login activity closes and MainActivity opens.
            getActivity().finish();
            startActivity(new Intent().setClass(getActivity(), MainActivity.class));
        }
    }

    @Override
    protected void connect() {
        // A new User is built on every call, so values from an earlier attempt are not reused.
        mUser = new User();

        // set data to jsonBody to post
        PersonBody participant = new PersonBody();
        participant.setName(getArguments().getString("name"));
        participant.setEmail(getArguments().getString("email"));
        participant.setInfo(mRegisterInfo.getText().toString());
        participant.setJobTitle(mRegisterJobTitle.getText().toString());
        participant.setPhone(mRegisterPhone.getText().toString());
        // Each participant registered here is marked available for meetings (1) and typed as
        // "participant".
        participant.setIsAvailableForMeeting(1);
        participant.setType("participant");

        // The company goes into the body's meta object, which is fetched, updated and set back.
        PersonBody.Meta meta = participant.getMeta();
        meta.setCompanyName(mRegisterCompany.getText().toString());
        participant.setMeta(meta);
        mUser.setPerson(participant);

        // The account name is the email address, not the display name.
        mUser.setName(getArguments().getString("email"));
        mUser.setPassword(getArguments().getString("password"));

        // A LinkedIn hyperlink is added only for a non-empty URL. Its name and icon are
        // event-specific resources looked up with mEventSlug.
        if (!TextUtils.isEmpty(getArguments().getString("linkedin_url"))) {
            List<PersonBody.Hyperlink> hyperlinks = participant.getHyperlink();
            PersonBody.Hyperlink linkedIn = participant.createHyperlink();

            linkedIn.setName(ResourceManager.getString(R.string.hyperlink_linkedin_name, mEventSlug));
            linkedIn.setIcon(ResourceManager.getString(R.string.hyperlink_linkedin_icon, mEventSlug));
            linkedIn.setUrl(getArguments().getString("linkedin_url"));

            hyperlinks.add(linkedIn);
        }

        // When required data is missing, the warning dialog is shown and nothing is sent. When
        // categories exist, the interest screen gets the raw field values rather than mUser;
        // otherwise doRequest sends the request.
        if (isRequiredDataFilled()) {
            if (AppgradeDatabase.getInstance().hasLoginOptionCategories(mEventSlug)) {
                RestrictedFormInterestFragment formInterestFragment = RestrictedFormInterestFragment.Companion.newInstance(
                        mEventSlug,
                        getArguments().getString("name"),
                        getArguments().getString("email"),
                        getArguments().getString("password"),
                        mRegisterPhone.getText().toString(),
                        mRegisterInfo.getText().toString(),
                        mRegisterJobTitle.getText().toString(),
                        mRegisterCompany.getText().toString(),
                        getArguments().getString("linkedin_url")
                );
                getBaseActivity().switchContent(formInterestFragment);
            } else {
                doRequest();
            }
        } else {
            showWarningDialog();
        }
    }
}
