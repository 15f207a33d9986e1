/*
 * Shows a registration form for an event that both creates a new participant account and edits an
 * existing one. onCreate picks the event slug and decides edit mode from the stored user id.
 * onCreateView then binds the views, reads the event's required and hidden field lists, labels and
 * reveals the fields, and calls configFields to prefill them from LinkedIn data in shared
 * preferences or from the stored Person. A register click runs connect, which builds a PersonBody
 * and User from the fields, checks them in a fixed order, and either shows an error dialog or
 * calls doRequest.
 */
package net.lanranor.appgrade.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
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

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.login.linkedin.LinkedInAuthActivity;
import net.lanranor.contentmanager.ContentManager;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Hyperlink;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.util.EmailValidator;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessButton;
import net.lanranor.views.Toast;

public class FormRegisterFragment extends FormCallbackFragment {

    /**
     * Argument key that newInstance writes the slug under and onCreate reads it from.
     */
    protected static final String EVENT_SLUG = "event_slug";
    /**
     * Matched in onActivityResult so that only results from LinkedInAuthActivity refill the form.
     */
    private static final int LINKED_IN_REQUEST_CODE = 1968;

    /**
     * Names of fields that must be non-empty; built by getRequiredFields and read by setTitleText
     * and isRequiredDataFilled, so it must be set before either of them runs.
     */
    protected List<String> mRequiredField;

    /**
     * True when a user id is stored for the event; it switches configFields and connect between
     * updating and creating.
     */
    protected boolean mIsEditing;
    private Long mPersonId;
    private String mUserId;
    /**
     * Field names the event configuration hides; a hidden field that is also required makes
     * isRequiredDataFilled fail.
     */
    private List<String> mHiddenInformation;
    /**
     * Profile URL sent as a hyperlink; it is taken from the LinkedIn preferences or from the first
     * stored hyperlink, and stays unset when neither applies.
     */
    private String mRegisterLinkedInProfile;
    /**
     * Set when LinkedIn data is waiting in preferences, or after the auth activity returns OK; it
     * makes configFields prefill from preferences instead of from the stored Person.
     */
    protected boolean mRegisterWithLinkedIn = false;
    private SharedPreferences mSharedPreferences;

    @Bind(R.id.login_linkedin_layout) RelativeLayout mLinkedInLayout;
    @Bind(R.id.login_linkedin_button) TextView mLinkedInButton;

    @Bind(R.id.register_name_title) protected TextView mNameTitle;
    @Bind(R.id.register_name_field) protected EditText mNameField;
    @Bind(R.id.register_info_title) protected TextView mInfoTitle;
    @Bind(R.id.register_info_field) protected EditText mInfoField;
    @Bind(R.id.register_company_title) protected TextView mCompanyTitle;
    @Bind(R.id.register_company_field) protected EditText mCompanyField;
    @Bind(R.id.register_job_title) protected TextView mJobTitle;
    @Bind(R.id.register_job_field) protected EditText mJobField;
    @Bind(R.id.register_phone_title) protected TextView mPhoneTitle;
    @Bind(R.id.register_phone_field) protected EditText mPhoneField;
    @Bind(R.id.register_email_title) protected TextView mEmailTitle;
    @Bind(R.id.register_email_field) protected EditText mEmailField;

    @Bind(R.id.card_view) protected CardView mCardViewPassword;

    @Bind(R.id.register_password_title) protected TextView mPasswordTitle;
    @Bind(R.id.register_password_field) protected EditText mPasswordField;
    @Bind(R.id.register_password2_title) protected TextView mPassword2Title;
    @Bind(R.id.register_password2_field) protected EditText mPassword2Field;

    @Bind(R.id.register_button) protected BorderlessButton mRegisterButton;

    /**
     * Starts LinkedIn auth only when connected; in both cases a click event is logged with an
     * Online or Offline label.
     */
    @OnClick(R.id.login_linkedin_button)
    public void registerWithLinkedInOnClickListener() {
        if (Reachability.isConnected()) {
            Analytics.sendClickEvent("Login", "LinkedIn", "Online");

            Intent intent = new Intent(getActivity(),LinkedInAuthActivity.class);
            startActivityForResult(intent,LINKED_IN_REQUEST_CODE);

        } else {
            Analytics.sendClickEvent("Login","LinkedIn","Offline");

            Toast.makeText(getBaseActivity(),
                    ResourceManager.getString(R.string.no_connection_alt),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides the keyboard first, then builds and validates the form in connect.
     */
    @OnClick(R.id.register_button)
    public void registerUserOnClickListener() {
        KeyboardResources.hideKeyboard(getActivity());
        connect();
    }

    /**
     * Passes the slug as a fragment argument, so it survives the system recreating the fragment.
     */
    public static FormRegisterFragment newInstance(String eventSlug) {
        FormRegisterFragment formRegisterFragment = new FormRegisterFragment();

        Bundle args = new Bundle();
        args.putString(EVENT_SLUG, eventSlug);
        formRegisterFragment.setArguments(args);

        return formRegisterFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // An explicit argument takes priority; without one, the fragment uses the application's
        // current event.
        if (getArguments() != null && getArguments().containsKey(EVENT_SLUG)) {
            mEventSlug = getArguments().getString(EVENT_SLUG);
        } else {
            mEventSlug = AppgradeApplication.getCurrentEventSlug();
        }

        mPersonId = User.getParticipantId(mEventSlug);
        mUserId = User.getUserId(mEventSlug);
        // An empty or null user id means a new account is being created.
        mIsEditing = !TextUtils.isEmpty(mUserId);

        // The preference file name comes from ResourceManager for this slug; configFields reads
        // and then clears the login_linkedin_* keys in it.
        String sharedPreferencesString = ResourceManager.getString(mEventSlug);
        mSharedPreferences = AppgradeApplication.getContext().getSharedPreferences(sharedPreferencesString, Context.MODE_PRIVATE);

        // A non-empty stored LinkedIn name is the only marker checked, and configFields empties it
        // after prefilling, so the prefill happens only once.
        if (!TextUtils.isEmpty(mSharedPreferences.getString("login_linkedin_name", ""))) {
            mRegisterWithLinkedIn = true;
        }

        ContentManager cm = new ContentManager(mEventSlug);
        cm.updateEntity("category");

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setActionBarTitle below calls configureActionBar again with an empty string; subclasses
        // may override that method to set their own title.
        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.login_form_title, mEventSlug));

        View view = inflater.inflate(R.layout.fragment_form_register, container, false);

        // Views must be bound here, before any field below is used.
        ButterKnife.bind(this, view);

        setActionBarTitle();

        mRegisterButton.setText(ResourceManager.getString(R.string.login_form_create_button, mEventSlug));
        mLinkedInButton.setText(ResourceManager.getString(R.string.login_linkedin_import_button, mEventSlug));

        // Order matters: getRequiredFields fills mRequiredField, which getHiddenFields and the
        // setTitleText calls below read to decide on asterisks.
        getRequiredFields();
        getHiddenFields();

        mPasswordField.setHint(ResourceManager.getString(R.string.register_password_hint, mEventSlug));
        mPassword2Field.setHint(ResourceManager.getString(R.string.register_password2_hint, mEventSlug));

        // Both password titles check the single "password" key, so either both get an asterisk or
        // neither does.
        setTitleText(mPasswordTitle, "password", R.string.register_password_title);
        setTitleText(mPassword2Title, "password", R.string.register_password2_title);

        // Otherwise the LinkedIn block keeps the visibility it has in the layout.
        if (hasLinkedIn()) {
            mLinkedInLayout.setVisibility(View.VISIBLE);
        }

        // Runs last because it writes into the bound fields and may hide the password card and
        // relabel the register button.
        configFields();

        return view;
    }

    protected void setActionBarTitle() {
        getBaseActivity().configureActionBar("");
    }

    /**
     * Both the API key and the secret must differ from the string "0" for LinkedIn import to be
     * offered.
     */
    private boolean hasLinkedIn() {
        return !ResourceManager.getString(R.string.linkedin_api_key).equals("0")
            && !ResourceManager.getString(R.string.linkedin_secret_key).equals("0");
    }

    /**
     * Reveals each field the hidden list does not name and sets its hint and title; a field named
     * in the list keeps the layout's visibility. For example, a list of [phone] leaves phone as
     * the layout sets it and shows the other five fields.
     */
    private void getHiddenFields() {
        mHiddenInformation = ResourceManager.getConfigList("login_register_hidden_fields", mEventSlug);

        if (!mHiddenInformation.contains("name")) {
            mNameTitle.setVisibility(View.VISIBLE);
            mNameField.setVisibility(View.VISIBLE);

            mNameField.setHint(ResourceManager.getString(R.string.register_name_hint, mEventSlug));

            setTitleText(mNameTitle, "name", R.string.register_name_title);
        }

        if (!mHiddenInformation.contains("info")) {
            mInfoTitle.setVisibility(View.VISIBLE);
            mInfoField.setVisibility(View.VISIBLE);

            mInfoField.setHint(ResourceManager.getString(R.string.register_info_hint, mEventSlug));

            setTitleText(mInfoTitle, "info", R.string.register_info_title);
        }

        if (!mHiddenInformation.contains("company_name")) {
            mCompanyTitle.setVisibility(View.VISIBLE);
            mCompanyField.setVisibility(View.VISIBLE);

            mCompanyField.setHint(ResourceManager.getString(R.string.register_company_hint, mEventSlug));

            setTitleText(mCompanyTitle, "company_name", R.string.register_company_title);
        }

        if (!mHiddenInformation.contains("job_title")) {
            mJobTitle.setVisibility(View.VISIBLE);
            mJobField.setVisibility(View.VISIBLE);

            mJobField.setHint(ResourceManager.getString(R.string.register_job_hint, mEventSlug));

            setTitleText(mJobTitle, "job_title", R.string.register_job_title);
        }

        if (!mHiddenInformation.contains("phone")) {
            mPhoneTitle.setVisibility(View.VISIBLE);
            mPhoneField.setVisibility(View.VISIBLE);

            mPhoneField.setHint(ResourceManager.getString(R.string.register_phone_hint, mEventSlug));

            setTitleText(mPhoneTitle, "phone", R.string.register_phone_title);
        }

        if (!mHiddenInformation.contains("email")) {
            mEmailTitle.setVisibility(View.VISIBLE);
            mEmailField.setVisibility(View.VISIBLE);

            mEmailField.setHint(ResourceManager.getString(R.string.register_email_hint, mEventSlug));

            setTitleText(mEmailTitle, "email", R.string.register_email_title);
        }
    }

    /**
     * In create mode, email and password are appended when missing, so [name] becomes [name,
     * email, password]; the contains checks prevent duplicates. The list returned by getConfigList
     * must accept additions.
     */
    protected void getRequiredFields() {
        mRequiredField = ResourceManager.getConfigList("login_register_required_fields", mEventSlug);

        // A new account always needs e-mail and password
        if (!mIsEditing) {
            if (!mRequiredField.contains("email")) {
                mRequiredField.add("email");
            }
            if (!mRequiredField.contains("password")) {
                mRequiredField.add("password");
            }
        }
    }

    /**
     * Appends "*" to the event's title text when symbol is in the required list; for example, a
     * required "phone" shows its title followed by "*".
     */
    protected void setTitleText(TextView titleView, String symbol, int id) {
        String titleText = ResourceManager.getString(id, mEventSlug);

        if (mRequiredField.contains(symbol)) {
            titleText = titleText + "*";
        }

        titleView.setText(titleText);
    }

    /**
     * Called from onCreateView and onActivityResult. LinkedIn data takes priority over stored data
     * even when editing, and phone is never filled from LinkedIn.
     */
    protected void configFields() {
        if (mRegisterWithLinkedIn) {
            mNameField.setText(mSharedPreferences.getString("login_linkedin_name", ""));
            mInfoField.setText(mSharedPreferences.getString("login_linkedin_info", ""));
            mCompanyField.setText(mSharedPreferences.getString("login_linkedin_company", ""));
            mJobField.setText(mSharedPreferences.getString("login_linkedin_job_title", ""));
            mEmailField.setText(mSharedPreferences.getString("login_linkedin_email", ""));
            mRegisterLinkedInProfile = mSharedPreferences.getString("login_linkedin_profileurl", "");

            // The keys are emptied after copying, so onCreate no longer sees a pending name; apply
            // writes the change asynchronously.
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("login_linkedin_name", "");
            editor.putString("login_linkedin_info", "");
            editor.putString("login_linkedin_company", "");
            editor.putString("login_linkedin_job_title", "");
            editor.putString("login_linkedin_email", "");
            editor.putString("login_linkedin_profileurl", "");
            editor.apply();

            // Editing with LinkedIn data still hides the password card and relabels the button,
            // just as the plain edit branch does.
            if (mIsEditing) {
                mCardViewPassword.setVisibility(View.GONE);
                mRegisterButton.setText(ResourceManager.getString(R.string.login_form_edit_button, mEventSlug));
            }
        } else if (mIsEditing) {
            mCardViewPassword.setVisibility(View.GONE);
            mRegisterButton.setText(ResourceManager.getString(R.string.login_form_edit_button, mEventSlug));

            Person person = Person.retrieveMyData(mPersonId, mEventSlug);

            mNameField.setText(person.getName());
            mInfoField.setText(person.getInfo());
            mCompanyField.setText(person.getCompanyName());
            mJobField.setText(person.getJobTitle());
            mPhoneField.setText(person.getPhone());
            mEmailField.setText(person.getMail());

            // Only the first hyperlink is treated as the profile; its URL is later checked by
            // isLinkedInFilledCorrectly and sent again by connect.
            if(person.getHyperlinks().size() > 0) {
                mRegisterLinkedInProfile = ((Hyperlink) person.getHyperlinks().get(0)).getUrl();
            }

        }
    }

    /**
     * Builds the request from the current field text, including text in hidden fields, and then
     * runs the checks. Only the first failing check shows its dialog, and doRequest runs only when
     * every check passes.
     */
    private void connect() {
        mUser = new User();

        PersonBody personToRegister = new PersonBody();
        personToRegister.setName(mNameField.getText().toString());
        personToRegister.setInfo(mInfoField.getText().toString());
        personToRegister.setJobTitle(mJobField.getText().toString());
        personToRegister.setPhone(mPhoneField.getText().toString());
        personToRegister.setEmail(mEmailField.getText().toString());
        // Every submitted person is marked available for meetings and given the type participant,
        // whatever the form holds.
        personToRegister.setIsAvailableForMeeting(1);
        personToRegister.setType("participant");

        // The company name travels in the meta object rather than as a top-level field.
        PersonBody.Meta meta = personToRegister.getMeta();
        meta.setCompanyName(mCompanyField.getText().toString());
        personToRegister.setMeta(meta);

        if(!TextUtils.isEmpty(mRegisterLinkedInProfile)) {

            List<PersonBody.Hyperlink> hyperlinkList = personToRegister.getHyperlink();
            PersonBody.Hyperlink hyperlink = personToRegister.createHyperlink();

            hyperlink.setName(ResourceManager.getString(R.string.hyperlink_linkedin_name, mEventSlug));
            hyperlink.setIcon(ResourceManager.getString(R.string.hyperlink_linkedin_icon, mEventSlug));
            hyperlink.setUrl(mRegisterLinkedInProfile);

            hyperlinkList.add(hyperlink);
        }

        mUser.setPerson(personToRegister);

        // Editing sends the stored ids so the existing records are updated; a new account uses the
        // e-mail text as its user name, together with the typed password.
        if (mIsEditing) {
            personToRegister.setId(mPersonId);
            mUser.setId(mUserId);
        } else {
            mUser.setName(mEmailField.getText().toString());
            mUser.setPassword(mPasswordField.getText().toString());
        }

        if (mIsEditing) {
            // In edit mode the e-mail is checked only when its field is shown, and there is no
            // password check because the password card is hidden.
            if (!mHiddenInformation.contains("email") && EmailValidator
                    .isInvalid(personToRegister.getEmail())) {

                showIncorrectMail();
            } else if (!isLinkedInFilledCorrectly()) {

                showIncorrectLinkedIn();
            } else if (isRequiredDataFilled()) {

                doRequest();
            } else {

                showWarningDialog();
            }
        } else {
            // Create mode checks in this order: password match, e-mail, LinkedIn URL, required
            // fields. For example, mismatched passwords show the password dialog even when the
            // e-mail is also invalid.
            if (!isPasswordCorrect(mUser.getPassword())) {

                showIncorrectPassword();
            } else if (EmailValidator.isInvalid(personToRegister.getEmail())) {

                showIncorrectMail();
            } else if (!isLinkedInFilledCorrectly()) {

                showIncorrectLinkedIn();
            } else if (isRequiredDataFilled()) {

                doRequest();
            } else {

                showWarningDialog();
            }
        }
    }

    /**
     * Opens the interest form when the database holds login option categories for this event;
     * otherwise the base class picks the next screen.
     */
    @Override
    protected void openNextScreen() {

        if(AppgradeDatabase.getInstance().hasLoginOptionCategories(mEventSlug)) {

            FormEditInterestFragment formInterestFragment = FormEditInterestFragment.Companion.newInstance(mEventSlug);
            getBaseActivity().switchContent(formInterestFragment);

        } else {

            super.openNextScreen();
        }

    }

    /**
     * Compares against the confirmation field, where two empty strings match; emptiness is left to
     * isRequiredDataFilled, since password is required for new accounts.
     */
    private boolean isPasswordCorrect(String password) {
        return password.equals(mPassword2Field.getText().toString());
    }

    private boolean isLinkedInFilledCorrectly() {
        String linkedInUrl = mRegisterLinkedInProfile;
        boolean filledCorrectly = false;

        if (TextUtils.isEmpty(linkedInUrl)) {
            filledCorrectly = true;

        } else if (linkedInUrl.length() >= 4) {
            if (linkedInUrl.substring(0, 4).equals("http") || linkedInUrl.substring(0, 3).equals("www")) {
                filledCorrectly = true;
            }
        }

        return filledCorrectly;
    }

    /**
     * Fails on the first required name that is hidden or whose mapped field is empty; because &&
     * binds tighter than ||, a hidden field fails even when it has text. Names with no mapped
     * field that are not hidden are skipped. For example, required [phone] with phone hidden
     * returns false.
     */
    private boolean isRequiredDataFilled() {
        boolean filled = true;
        EditText myField;

        for(String hyperlink : mRequiredField) {

            myField = getEditTextFieldByName(hyperlink);
            if (mHiddenInformation.contains(hyperlink) || (myField != null) && TextUtils.isEmpty(myField.getText())) {
                filled = false;
                break;
            }
        }

        return filled;
    }

    /**
     * Maps a configuration name to its EditText; any other name gives null.
     */
    private EditText getEditTextFieldByName(String hyperlink) {
        EditText field = null;
        switch (hyperlink) {
            case "name":
                field = mNameField;
                break;
            case "info":
                field = mInfoField;
                break;
            case "company_name":
                field = mCompanyField;
                break;
            case "job_title":
                field = mJobField;
                break;
            case "phone":
                field = mPhoneField;
                break;
            case "email":
                field = mEmailField;
                break;
            case "password":
                field = mPasswordField;
                break;
        }

        return field;
    }

    private void showWarningDialog() {
        openDialog(null, ResourceManager.getString(R.string.login_error_form_empty, mEventSlug));
    }

    private void showIncorrectPassword() {
        openDialog(null, ResourceManager.getString(R.string.login_error_incorrect_password, mEventSlug));
    }

    private void showIncorrectMail() {
        openDialog(null, ResourceManager.getString(R.string.login_error_incorrect_mail, mEventSlug));
    }

    private void showIncorrectLinkedIn() {
        openDialog(null, ResourceManager.getString(R.string.login_error_incorrect_linkedin, mEventSlug));
    }

    /**
     * A dialog with no title and a single neutral button with no listener, so pressing the button
     * only dismisses it.
     */
    private void openDialog(String title, String body) {
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(body)
                .setNeutralButton(android.R.string.yes, null)
                .show();
    }

    /**
     * Super runs first for every result. The form refreshes only for an OK result with the
     * LinkedIn request code, after which configFields reads the LinkedIn keys from preferences.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == LINKED_IN_REQUEST_CODE) {
            mRegisterWithLinkedIn = true;
            configFields();
        }
    }

}
