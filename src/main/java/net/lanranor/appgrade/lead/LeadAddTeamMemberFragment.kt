/*
 * Lets a lead add someone to their team by email. A tap on the add button first looks the address
 * up in the local database to fill createPerson. addLeadMember then checks connectivity, the email
 * format and whether the person found already has a team, and only then does saveMember send a
 * create-or-update request. The outcome comes back as a local broadcast that
 * createTeamMemberReceiver handles while the fragment is resumed, either closing the form or
 * showing an error. Every failure path goes through showErrorMessageDialog, which also closes the
 * progress dialog opened by the tap.
 */
package net.lanranor.appgrade.lead

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import net.lanranor.AppgradeApplication
import net.lanranor.R
import net.lanranor.appgrade.login.FormCallbackFragment
import net.lanranor.contentmanager.RequestsManager
import net.lanranor.contentmanager.callback.post.jsonbody.NewPerson
import net.lanranor.database.AppgradeDatabase
import net.lanranor.model.User
import net.lanranor.util.EmailValidator
import net.lanranor.util.KeyboardResources
import net.lanranor.util.Reachability
import net.lanranor.util.ResourceManager
import net.lanranor.views.BorderlessButton
import net.lanranor.views.Toast

/*
* Add Team Member Form
*/
class LeadAddTeamMemberFragment : FormCallbackFragment() {

    /**
     * Request body for the person. Before each submit, retrievePersonByEmail either fills it from
     * the matching database row or replaces it with a new NewPerson.
     */
    var createPerson = NewPerson()

    //region Local Enums
    enum class ErrorType {
        // Each value selects the texts shown by showErrorMessageDialog, and only NoConnection also
        // sets a title.
        NotPossibleToAddTeamMember,
        IncorrectMail,
        NoConnection
    }
    //endregion

    //region Fragment life cycle overridden methods
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // configure Action Bar
        baseActivity.configureActionBar(ResourceManager.getString(R.string.lead_member_form_title))
        // Sets the inherited event slug from the application's current event, because this form is
        // built without arguments.
        mEventSlug = AppgradeApplication.getCurrentEventSlug()
    }
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_lead_add_team_member, container, false)
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initialize and onEmailInputChange both look views up through view, so they must run
        // here, after onCreateView has inflated the layout.
        initialize()
        // show keyboard
        KeyboardResources.showKeyboard(activity)
        onEmailInputChange()
    }
    override fun onResume() {
        super.onResume()
        // The receiver is registered here and removed in onPause, so result broadcasts are only
        // handled while the fragment is resumed.
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(createTeamMemberReceiver, IntentFilter("PERSON_POST_BROADCAST"))
    }
    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(context).unregisterReceiver(createTeamMemberReceiver)
    }
    override fun onStop() {
        super.onStop()
        // hide keyboard
        KeyboardResources.hideKeyboard(activity)
    }
    //endregion

    //region Local setup methods
    private fun initialize() {
        view.findViewById<LinearLayout>(R.id.overlaid).setBackgroundColor(AppgradeApplication.mainColor)
        view.findViewById<TextView>(R.id.leadMemberMessageDescription).text = ResourceManager.getString(R.string.lead_member_form_description)
        view.findViewById<TextView>(R.id.leadFormEmailTitle).text = ResourceManager.getString(R.string.lead_email)
        view.findViewById<EditText>(R.id.leadFormEmail).hint = ResourceManager.getString(R.string.lead_member_form_email_hint)
        view.findViewById<EditText>(R.id.leadFormEmail).requestFocus()
        view.findViewById<BorderlessButton>(R.id.leadAddMemberButton).text = ResourceManager.getString(R.string.lead_member_form_add_button)
        // disabling the button initially, if there is no text at least
        view.findViewById<BorderlessButton>(R.id.leadAddMemberButton).isEnabled = false
        view.findViewById<BorderlessButton>(R.id.leadAddMemberButton).setOnClickListener {
            baseActivity.showProgressDialog(ResourceManager.getString(R.string.lead_member_invitation_loading))
            // The lookup must come first, because addLeadMember reads createPerson.team and
            // saveMember reads createPerson.id, and both are filled here.
            retrievePersonByEmail()
            addLeadMember()

        }
    }
    private fun retrievePersonByEmail(){
        // Only the first matching row is used. A match copies its id, team and type, plus the
        // typed email, into createPerson.
        val cursorPeople = AppgradeDatabase.getInstance().retrievePersonByEmail(view.findViewById<EditText>(R.id.leadFormEmail).text.toString())
        if (cursorPeople.moveToFirst()){
            createPerson.id = cursorPeople.getInt(cursorPeople.getColumnIndex("_id"))
            createPerson.team = cursorPeople.getInt(cursorPeople.getColumnIndex("team"))
            createPerson.email = view.findViewById<EditText>(R.id.leadFormEmail).text.toString()
            createPerson.type = cursorPeople.getString(cursorPeople.getColumnIndex("type"))

} else {
// With no match, a fresh object drops any id or team left from an earlier tap, so those values
// cannot carry into this request.
createPerson = NewPerson()
}
}
    private fun addLeadMember() {
        // The checks run in this order, so an offline device reports NoConnection even when the
        // email is also malformed. A team above zero means the person found already belongs to a
        // team; for example, a row with team 7 is rejected.
        if (!Reachability.isConnected()){
            showErrorMessageDialog(ErrorType.NoConnection)
        }else if (TextUtils.isEmpty(view.findViewById<EditText>(R.id.leadFormEmail).text) || EmailValidator.isInvalid(view.findViewById<EditText>(R.id.leadFormEmail).text)){
            showErrorMessageDialog(ErrorType.IncorrectMail)
        }else if (createPerson.team > 0) {
            showErrorMessageDialog(ErrorType.NotPossibleToAddTeamMember)
        }else{
            // hide keyboard before saving
            KeyboardResources.hideKeyboard(activity)
            saveMember()
        }
    }

    private fun saveMember() {
        // person created already defined?
        if (createPerson.id == 0) {
            createPerson.team = User.getTeamId().toInt()
            createPerson.email = view.findViewById<EditText>(R.id.leadFormEmail).text.toString()
            createPerson.type = "registered"
        }else{
            createPerson.team = User.getTeamId().toInt()
        }
        // create or update person
        RequestsManager.createOrUpdatePerson(createPerson)
    }


    /*
     * BROADCAST RECEIVERS
     */
    private val createTeamMemberReceiver = object : BroadcastReceiver() {
        // Reads the success extra, which defaults to false when absent. On success it shows a
        // toast and pops this form off the back stack; otherwise it shows the generic add error.
        override fun onReceive(context: Context?, intent: Intent?) {
            // dismiss request progress dialog
            baseActivity.dismissProgressDialog()
            // analyze request result
            if (intent?.getBooleanExtra("success", false) as Boolean) {
                // display success message
                Toast.makeText(this@LeadAddTeamMemberFragment.context, ResourceManager.getString(R.string.lead_member_invitation_success), Toast.LENGTH_SHORT).show();
                // Returns to whatever screen was below this form on the back stack.
                baseActivity.supportFragmentManager.popBackStack()
            }else {
                showErrorMessageDialog(ErrorType.NotPossibleToAddTeamMember)
            }
        }
    }
    /*
     * EVENT LISTENERS
     */
    private fun onEmailInputChange() {
        view.findViewById<EditText>(R.id.leadFormEmail).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Any non-empty text enables the button. The format itself is checked only on
                // submit, inside addLeadMember.
                view.findViewById<BorderlessButton>(R.id.leadAddMemberButton).isEnabled = !TextUtils.isEmpty(view.findViewById<EditText>(R.id.leadFormEmail).text)
            }
            override fun afterTextChanged(s: Editable) {
            }
        })
    }
    //endregion

    //region Tools
    // Show Error

    private fun showErrorMessageDialog(error: ErrorType) {
        var title = ""
        var message = ""

        // Every caller runs after the click handler has opened the progress dialog, so it is
        // closed here before the alert appears.
        baseActivity.dismissProgressDialog()

        when (error) {
            ErrorType.NotPossibleToAddTeamMember -> message = ResourceManager.getString(R.string.lead_member_not_possible_add_member)
            ErrorType.IncorrectMail -> message = ResourceManager.getString(R.string.login_error_incorrect_mail)
            ErrorType.NoConnection -> {
                title = ResourceManager.getString(R.string.lead_member_no_connection_title)
                message = ResourceManager.getString(R.string.lead_member_no_connection_description)
            }
        }

        // The title stays empty for NotPossibleToAddTeamMember and IncorrectMail. The neutral
        // button has no listener, so it only closes the dialog.
        AlertDialog.Builder(activity).setTitle(title)
                .setMessage(message)
                .setNeutralButton(android.R.string.yes, null)
                .show()
    }
    //endregion
}
