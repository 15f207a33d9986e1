/*
 * First registration step of the restricted login, reading name, email, password and LinkedIn
 * profile from the inputs of FormRegisterUserFragment. connect checks the event's
 * "login_register_hidden_fields" config to decide whether the about step is needed. openNextScreen
 * leads to the interest screen or to MainActivity, depending on whether the event has login option
 * categories.
 */
package net.lanranor.appgrade.login.restricted;

import android.content.Intent;

import java.util.List;

import net.lanranor.appgrade.login.FormRegisterUserFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.ResourceManager;

public class RestrictedFormRegisterUserFragment extends FormRegisterUserFragment {

    @Override
    protected void setActionBarTitle() {
        getBaseActivity().configureActionBar("");
    }

    @Override
    protected void openNextScreen() {
        getBaseActivity().dismissProgressDialog();

        if (AppgradeDatabase.getInstance().hasLoginOptionCategories(mEventSlug)) {
            // Phone, info, job title and company are passed as empty strings because this screen
            // has no inputs for them.
            getBaseActivity().switchContent(RestrictedFormInterestFragment.Companion.newInstance(mEventSlug, mRegisterName.getText().toString(),
                    mRegisterEmail.getText().toString(), mRegisterPassword.getText().toString(), "", "", "", "", mRegisterLinkedInProfile));
        } else {
            getActivity().finish();
            startActivity(new Intent().setClass(getActivity(), MainActivity.class));
        }
    }

    @Override
    protected void connect() {
        List<String> hiddenFieldsList = ResourceManager.getConfigList("login_register_hidden_fields", mEventSlug);

        // The about screen is skipped only when all four fields, phone, info, company_name and
        // job_title, are hidden. If any one of them is visible,
        // RestrictedFormRegisterAboutFragment is shown instead.
        if (hiddenFieldsList.contains("phone") && hiddenFieldsList.contains("info") && hiddenFieldsList.contains("company_name") &&
                hiddenFieldsList.contains("job_title")) {

            if (AppgradeDatabase.getInstance().hasLoginOptionCategories(mEventSlug)) {
                RestrictedFormInterestFragment formInterestFragment = RestrictedFormInterestFragment.Companion.newInstance(
                        mEventSlug,
                        mRegisterName.getText().toString(),
                        mRegisterEmail.getText().toString(),
                        mRegisterPassword.getText().toString(),
                        "",
                        "",
                        "",
                        "",
                        mRegisterLinkedInProfile
                );
                getBaseActivity().switchContent(formInterestFragment);
            } else {
                // With no categories and nothing left to ask, the person is created directly.
                createPerson();
            }
        } else {
            RestrictedFormRegisterAboutFragment formRegisterAboutFragment = RestrictedFormRegisterAboutFragment.newInstance(mRegisterName.getText().toString(),
                    mRegisterEmail.getText().toString(), mRegisterPassword.getText().toString(), mRegisterLinkedInProfile);
            getBaseActivity().switchContent(formRegisterAboutFragment);
        }
    }
}
