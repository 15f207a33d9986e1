package net.lanranor.appgrade.login.restricted;

import android.content.Intent;

import net.lanranor.appgrade.login.LoginExhibitorPasswordFragment;
import net.lanranor.appgrade.main.MainActivity;

/**
 * The exhibitor's password step of a restricted event; a sign-in goes on into the event.
 */
public class RestrictedLoginExhibitorPasswordFragment extends LoginExhibitorPasswordFragment {

    @Override
    protected void openNextScreen() {
        // The dialog closes and this activity finishes before MainActivity starts, so Back does
        // not return to sign-in.
        getBaseActivity().dismissProgressDialog();
        getActivity().finish();
        startActivity(new Intent().setClass(getActivity(), MainActivity.class));
    }
}
