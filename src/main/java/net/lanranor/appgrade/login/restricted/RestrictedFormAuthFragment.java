package net.lanranor.appgrade.login.restricted;

import net.lanranor.appgrade.login.FormAuthFragment;
import net.lanranor.appgrade.login.FormRegisterUserFragment;

/**
 * The sign-in and registration of a restricted event; registration goes on into the event.
 */
public class RestrictedFormAuthFragment extends FormAuthFragment {

    /**
     * Registration uses the restricted variant so that signing up goes on into the event.
     */
    @Override
    protected FormRegisterUserFragment retrieveRegisterFragment() {
        return new RestrictedFormRegisterUserFragment();
    }
}
