/*
 * Provides an interest-form fragment that, once its work is done, closes the hosting activity and
 * opens MainActivity. A factory packs an event slug and the user's registration details into the
 * fragment's arguments. The parent form class drives the flow and calls openNextScreen; this class
 * only changes where the user lands afterward.
 */
package net.lanranor.appgrade.login.restricted

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import net.lanranor.appgrade.login.FormInterestFragment
import net.lanranor.appgrade.main.MainActivity

public class RestrictedFormInterestFragment : FormInterestFragment() {

    /**
     * finish() only marks the activity to end, so the fragment can still start MainActivity right
     * after it. The progress dialog is dismissed first so it is not left showing on a closing
     * screen.
     */
    override fun openNextScreen() {
        baseActivity.dismissProgressDialog()
        activity.finish()
        startActivity(Intent().setClass(activity, MainActivity::class.java))
    }

    companion object {

        val EVENT_SLUG: String = "eventSlug"

        /**
         * Arguments
         */
        val NAME: String = "name"
        val EMAIL: String = "email"
        val PASSWORD: String = "password"
        val PHONE: String = "phone"
        val INFO: String = "info"
        val JOB_TITLE: String = "jobTitle"
        val COMPANY: String = "company"
        val LINKEDIN_URL: String = "linkedin_url"

        public fun newInstance(eventSlug: String, name: String, email: String,
                               password: String, phone: String, info: String, jobTitle: String,
                               company: String, linkedinUrl: String): RestrictedFormInterestFragment {
            val restrictedformRegisterInterest = RestrictedFormInterestFragment();
            // Arguments are set only for a non-empty slug. With an empty slug, say "" and name
            // "Ann", no Bundle is attached and every other value is dropped.
            if (!TextUtils.isEmpty(eventSlug)) {
                restrictedformRegisterInterest.setArguments(Bundle())
                restrictedformRegisterInterest.getArguments().putString(EVENT_SLUG, eventSlug)
                restrictedformRegisterInterest.getArguments().putString(NAME, name)
                restrictedformRegisterInterest.getArguments().putString(EMAIL, email)
                restrictedformRegisterInterest.getArguments().putString(PASSWORD, password)
                restrictedformRegisterInterest.getArguments().putString(PHONE, phone)
                restrictedformRegisterInterest.getArguments().putString(INFO, info)
                restrictedformRegisterInterest.getArguments().putString(JOB_TITLE, jobTitle)
                restrictedformRegisterInterest.getArguments().putString(COMPANY, company)
                restrictedformRegisterInterest.getArguments().putString(LINKEDIN_URL, linkedinUrl)
            }
            return restrictedformRegisterInterest
        }
    }
}
