/*
 * Collects name, email and password for a new event participant and sends the user on to the next
 * registration step. onCreate resolves the event slug, reads stored LinkedIn data from preferences
 * named after the slug, and asks for a category refresh. onCreateView binds the views, labels them
 * per event, marks required titles with an asterisk and shows the fields not configured as hidden.
 * The register click checks the email, then the required fields, and connect picks the about form,
 * the interest form or direct person creation, depending on hidden fields and opt-in categories. A
 * LinkedIn sign-in result prefills name and email and keeps the profile URL for a hyperlink.
 */
package net.lanranor.appgrade.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.login.linkedin.LinkedInAuthActivity;
import net.lanranor.appgrade.webview.WebViewFragment;
import net.lanranor.contentmanager.ContentManager;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.User;
import net.lanranor.util.EmailValidator;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessButton;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.Toast;

public class FormRegisterUserFragment extends FormCallbackFragment {

    /**
     * Argument key for an explicit event slug; when it is absent onCreate uses the application's
     * current event.
     */
    protected static final String EVENT_SLUG = "event_slug";
    @Bind(R.id.register_name_title)
    protected TextView mRegisterNameTitle;
    @Bind(R.id.register_name)
    protected EditText mRegisterName;
    @Bind(R.id.register_email_title)
    protected TextView mRegisterEmailTitle;
    @Bind(R.id.register_email)
    protected EditText mRegisterEmail;
    @Bind(R.id.register_button)
    protected BorderlessButton mRegisterButton;
    @Bind(R.id.login_linkedin_layout)
    RelativeLayout mLinkedInLayout;
    @Bind(R.id.login_linkedin_button)
    TextView mLinkedInButton;
    /**
     * Keys ("name", "email", "password") whose titles get an asterisk and which must be non-empty
     * when shown; getRequiredFields fills it before setTitleText reads it.
     */
    protected List<String> mRequiredField = new ArrayList<>();
    /**
     * Passed to startActivityForResult and compared in onActivityResult to recognise the LinkedIn
     * sign-in result.
     */
    private static final int LINKED_IN_REQUEST_CODE = 1968;
    protected boolean mRegisterWithLinkedIn = false;
    /**
     * Empty means no LinkedIn profile; a non-empty URL becomes a hyperlink in createPerson and is
     * passed on to the next form.
     */
    protected String mRegisterLinkedInProfile = "";
    private SharedPreferences mSharedPreferences;
    @Bind(R.id.register_password_title)
    protected TextView mRegisterPasswordTitle;
    @Bind(R.id.register_password)
    protected EditText mRegisterPassword;
    @Bind(R.id.register_login_terms_description)
    protected TextView mRegisterLoginTermsDescription;
    @Bind(R.id.register_login_terms_site)
    protected ColoredTextView mRegisterLoginTermsSite;
    /**
     * Set by getHiddenFields during onCreateView and read by isRequiredDataFilled, so validation
     * relies on the view having been created.
     */
    private List<String> mHiddenInformation;
    private Long mPersonId;
    private String mUserId;
    protected boolean mIsEditing;

    @OnClick(R.id.login_linkedin_button)
    public void registerWithLinkedInOnClickListener() {
        // Offline, the tap only sends an analytics event and shows a toast; no activity is
        // started.
        if (Reachability.isConnected()) {
            Analytics.sendClickEvent("Login", "LinkedIn", "Online");
            Intent i = new Intent(getActivity(), LinkedInAuthActivity.class);
            startActivityForResult(i, LINKED_IN_REQUEST_CODE);
        } else {
            Analytics.sendClickEvent("Login", "LinkedIn", "Offline");
            Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.no_connection_alt), Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.register_button)
    public void registerUserOnClickListener() {
        // The keyboard is hidden before save, which may open a dialog or switch screens.
        KeyboardResources.hideKeyboard(getActivity());
        save();
    }

    @OnClick(R.id.register_login_terms_site)
    public void openTermsOfUseSite() {
        // The terms page opens inside this activity, with its URL and title taken from per-event
        // strings, and the Up arrow is then enabled.
        getBaseActivity().switchContent(WebViewFragment.newInstance(ResourceManager.getString(R.string.login_terms_site, mEventSlug), ResourceManager.getString(R.string.login_terms_title, mEventSlug)));
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // An explicit slug argument takes precedence over the current event.
        if (getArguments() != null && getArguments().containsKey(EVENT_SLUG)) {
            mEventSlug = getArguments().getString(EVENT_SLUG);
        } else {
            mEventSlug = AppgradeApplication.getCurrentEventSlug();
        }

        mPersonId = User.getParticipantId(mEventSlug);
        mUserId = User.getUserId(mEventSlug);
        // Editing mode holds when a user id is stored for this event; a null or empty id means a
        // new registration.
        mIsEditing = ((!TextUtils.isEmpty(mUserId)));

        // The preferences file is named by a per-event string looked up with the slug, and the
        // LinkedIn values are read from it under login_linkedin_* keys.
        String sharedPreferencesString = ResourceManager.getString(mEventSlug);
        mSharedPreferences = AppgradeApplication.getContext().getSharedPreferences(sharedPreferencesString, (Context.MODE_PRIVATE));
        // A stored LinkedIn name alone marks the registration as LinkedIn-based; the fields are
        // filled later in configLinkedinFields, once views exist.
        if (!TextUtils.isEmpty(mSharedPreferences.getString("login_linkedin_name", ""))) {
            mRegisterWithLinkedIn = true;
        }

        //Update table category to get opt-in categories.
        ContentManager contentManager = new ContentManager(mEventSlug);
        // Refreshes the category entity so that hasLoginOptionCategories in connect can find
        // opt-in categories.
        contentManager.updateEntity("category");

        // super.onCreate runs only after the slug, ids and preferences are set.
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_form_register_user, container, false);
        // Every view access below depends on this bind; before it the bound fields are null.
        ButterKnife.bind(this, view);

        setActionBarTitle();

        mRegisterButton.setText(ResourceManager.getString(R.string.register_button_next, mEventSlug));
        mRegisterLoginTermsDescription.setText(ResourceManager.getString(R.string.login_terms_description, mEventSlug));
        mRegisterLoginTermsSite.setText(ResourceManager.getString(R.string.login_terms_button, mEventSlug));
        mLinkedInButton.setText(ResourceManager.getString(R.string.login_linkedin_import_button, mEventSlug));
        // getRequiredFields has to run before getHiddenFields and the password setTitleText, which
        // read mRequiredField to add asterisks.
        getRequiredFields();
        getHiddenFields();
        mRegisterPassword.setHint(ResourceManager.getString(R.string.register_password_hint, mEventSlug));
        mRegisterPassword.setTypeface(Typeface.DEFAULT);
        setTitleText(mRegisterPasswordTitle, "password", R.string.register_password_title);

        // The LinkedIn section is made visible only when both keys are configured; otherwise it
        // keeps its layout visibility.
        if (hasLinkedIn()) {
            mLinkedInLayout.setVisibility(View.VISIBLE);
        }

        // Prefills name and email when onCreate found stored LinkedIn data.
        configLinkedinFields();
        return view;
    }

    protected void setActionBarTitle() {
        getBaseActivity().configureActionBar("");
    }

    private boolean hasLinkedIn() {
        // A key string of "0" counts as unset, and either one being "0" keeps LinkedIn hidden.
        return !ResourceManager.getString(R.string.linkedin_api_key).equals("0") &&
                !ResourceManager.getString(R.string.linkedin_secret_key).equals("0");
    }

    /**
     * Fields named in the login_register_hidden_fields config list keep their layout visibility,
     * and the others are shown with hint and title; with a list of ["name"] only the email block
     * is made visible here.
     */
    private void getHiddenFields() {
        String sendNamespace = "login_register_hidden_fields";
        mHiddenInformation = ResourceManager.getConfigList(sendNamespace, mEventSlug);

        if (!mHiddenInformation.contains("name")) {
            mRegisterNameTitle.setVisibility(View.VISIBLE);
            mRegisterName.setVisibility(View.VISIBLE);
            mRegisterName.setHint(ResourceManager.getString(R.string.register_name_hint, mEventSlug));
            setTitleText(mRegisterNameTitle, "name", R.string.register_name_title);
        }
        if (!mHiddenInformation.contains("email")) {
            mRegisterEmailTitle.setVisibility(View.VISIBLE);
            mRegisterEmail.setVisibility(View.VISIBLE);
            mRegisterEmail.setHint(ResourceManager.getString(R.string.register_email_hint, mEventSlug));
            setTitleText(mRegisterEmailTitle, "email", R.string.register_email_title);
        }
    }

    /**
     * Protected so subclasses can require other or further fields.
     */
    protected void getRequiredFields() {
        mRequiredField.add("name");
        mRequiredField.add("email");
        mRequiredField.add("password");
    }

    /**
     * With title "Name" and field "name" in mRequiredField, the label becomes "Name*"; a field not
     * in the list keeps the plain title.
     */
    protected void setTitleText(TextView textView, String field, int title) {
        String titleText = ResourceManager.getString(title, mEventSlug);

        if (mRequiredField.contains(field)) {
            titleText += "*";
        }

        textView.setText(titleText);
    }

    /**
     * Reads name, email and profile URL from preferences; a missing key yields an empty string,
     * which clears that field.
     */
    protected void configLinkedinFields() {
        if (mRegisterWithLinkedIn) {
            mRegisterName.setText(mSharedPreferences.getString("login_linkedin_name", ""));
            mRegisterEmail.setText(mSharedPreferences.getString("login_linkedin_email", ""));
            mRegisterLinkedInProfile = mSharedPreferences.getString("login_linkedin_profileurl", "");
        }
    }

    private void save() {

        // The email is checked first, so an invalid email shows only the mail error even when
        // other required fields are empty.
        if (EmailValidator.isInvalid(mRegisterEmail.getText().toString())) {

            showIncorrectMail();

        } else {
            if (isRequiredDataFilled()) {
                connect();
            } else {
                showWarningDialog();
            }
        }

    }

    /**
     * Builds a PersonBody of type participant with meeting availability 1 and uses the email as
     * the user name; doRequest is reached only when the email and required-field checks both pass
     * again.
     */
    protected void createPerson() {
        mUser = new User();
        PersonBody person = new PersonBody();
        person.setName(mRegisterName.getText().toString());
        person.setEmail(mRegisterEmail.getText().toString());
        person.setIsAvailableForMeeting(1);
        person.setType("participant");
        if (!TextUtils.isEmpty(mRegisterLinkedInProfile)) {
            // A LinkedIn hyperlink with per-event name and icon and the stored profile URL is
            // added only when a profile URL is present.
            List<PersonBody.Hyperlink> hyperlink = person.getHyperlink();
            PersonBody.Hyperlink hyperlink1 = person.createHyperlink();
            hyperlink1.setName(ResourceManager.getString(R.string.hyperlink_linkedin_name, mEventSlug));
            hyperlink1.setIcon(ResourceManager.getString(R.string.hyperlink_linkedin_icon, mEventSlug));
            hyperlink1.setUrl(mRegisterLinkedInProfile);
            hyperlink.add(hyperlink1);
        }
        mUser.setPerson(person);
        mUser.setName(mRegisterEmail.getText().toString());
        mUser.setPassword(mRegisterPassword.getText().toString());

        if (EmailValidator.isInvalid(person.getEmail())) {
            showIncorrectMail();
        } else {
            if (isRequiredDataFilled()) {
                doRequest();
            } else {
                showWarningDialog();
            }
        }
    }

    protected void connect() {
        // If phone, info, company_name and job_title are all hidden, the about form is skipped:
        // with opt-in categories the interest form gets blank strings for those four values, and
        // without them the person is created at once; otherwise the about form receives the values
        // entered so far.
        List<String> hiddenInformation = ResourceManager.getConfigList("login_register_hidden_fields", mEventSlug);
        if (hiddenInformation.contains("phone") &&
                hiddenInformation.contains("info") &&
                hiddenInformation.contains("company_name") &&
                hiddenInformation.contains("job_title")) {
            if (AppgradeDatabase.getInstance().hasLoginOptionCategories(mEventSlug)) {
                FormInterestFragment formInterestFragment = FormInterestFragment.Companion.newInstance(mEventSlug, mRegisterName.getText().toString(), mRegisterEmail.getText().toString(), mRegisterPassword.getText().toString(), "", "", "", "", mRegisterLinkedInProfile);
                getBaseActivity().switchContent(formInterestFragment);
            } else {
                createPerson();
            }
        } else {
            FormRegisterAboutFragment formRegisterAboutFragment = FormRegisterAboutFragment.newInstance(mRegisterName.getText().toString(), mRegisterEmail.getText().toString(), mRegisterPassword.getText().toString(), mRegisterLinkedInProfile);
            getBaseActivity().switchContent(formRegisterAboutFragment);
        }
    }

    /**
     * With required ["name","email","password"], name hidden, email filled and password empty, the
     * loop returns false at password; an empty list returns true.
     */
    private boolean isRequiredDataFilled() {
        for (String required : mRequiredField) {
            EditText editText = getEditTextFieldByName(required);

            // A required field that is hidden is not asked for, so only shown fields are checked.
            // Keys without a matching EditText count as filled.
            if (!mHiddenInformation.contains(required) && editText != null && TextUtils.isEmpty(editText.getText())) {

                return false;
            }
        }
        return true;
    }

    /**
     * Returns null for any key other than name, email or password.
     */
    private EditText getEditTextFieldByName(String name) {
        EditText editText = null;
        switch (name) {
            case "name":
                editText = mRegisterName;
                break;
            case "email":
                editText = mRegisterEmail;
                break;
            case "password":
                editText = mRegisterPassword;
                break;
        }
        return editText;
    }

    private void showWarningDialog() {
        openDialog(null, ResourceManager.getString(R.string.login_error_form_empty, mEventSlug));
    }

    private void showIncorrectMail() {
        openDialog(null, ResourceManager.getString(R.string.login_error_incorrect_mail, mEventSlug));
    }

    /**
     * A null title shows no title, and the neutral button with a null listener just dismisses the
     * dialog.
     */
    private void openDialog(String title, String message) {
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton(android.R.string.yes, null)
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result carrying the LinkedIn request code prefills the form from
        // mSharedPreferences; a cancelled sign-in changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == LINKED_IN_REQUEST_CODE) {
                mRegisterWithLinkedIn = true;
                configLinkedinFields();
            }
        }
    }
}
