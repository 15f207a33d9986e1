/*
 * Supplies the sub-event versions of the login and register screens to the shared auth container,
 * each built from the parent's mEventSlug.
 */
package net.lanranor.appgrade.subevent

import android.os.Bundle

import net.lanranor.appgrade.login.FormAuthFragment
import net.lanranor.appgrade.login.FormLoginFragment
import net.lanranor.appgrade.login.FormRegisterUserFragment

public class SubeventFormAuthFragment : FormAuthFragment() {

    override fun retrieveLoginFragment(): FormLoginFragment =
            SubeventFormLoginFragment.newInstance(mEventSlug)

    override fun retrieveRegisterFragment(): FormRegisterUserFragment =
            SubeventFormRegisterUserFragment.newInstance(mEventSlug)

    companion object {
        public fun newInstance(eventSlug: String): SubeventFormAuthFragment {
            val subeventFormAuthFragment = SubeventFormAuthFragment()
            val arguments = Bundle()
            // The key is the literal "event_slug", not a shared constant, so anything reading it
            // must use the same spelling.
            arguments.putString("event_slug", eventSlug)
            subeventFormAuthFragment.setArguments(arguments)
            return subeventFormAuthFragment
        }
    }
}
