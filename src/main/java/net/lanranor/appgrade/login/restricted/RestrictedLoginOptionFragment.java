/*
 * Restricted login choice screen that sends visitors to RestrictedFormAuthFragment and exhibitors
 * to RestrictedLoginExhibitorCredentialFragment.
 */
package net.lanranor.appgrade.login.restricted;

import butterknife.OnClick;

import net.lanranor.R;
import net.lanranor.appgrade.login.LoginOptionFragment;

public class RestrictedLoginOptionFragment extends LoginOptionFragment {

    @OnClick(R.id.login_button_visitor)
    @Override
    protected void configLoginVisitorScreen() {
        getBaseActivity().switchContent(new RestrictedFormAuthFragment());
    }

    @OnClick(R.id.login_button_exhibitor)
    @Override
    protected void configLoginExpositorScreen() {
        // Exhibitors enter their credential first; the password screen opens from that step.
        getBaseActivity().switchContent(new RestrictedLoginExhibitorCredentialFragment());
    }

}
