/*
 * Second registration step: collects optional profile details (phone, info, job title, company)
 * after name, email, password and LinkedIn URL have arrived as fragment arguments. Per-event
 * config lists decide which fields are shown and which count as required; required shown fields
 * get an asterisk on their title. On the register button, connect builds a User with a PersonBody.
 * It then shows a warning if a required field is empty, or moves on to the interest fragment when
 * login option categories exist, or calls doRequest. onCreate must resolve mEventSlug first, since
 * every later lookup is keyed by it.
 */
package net.lanranor.appgrade.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.ContentManager;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.User;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessButton;

public class FormRegisterAboutFragment extends FormCallbackFragment {

  /**
   * Argument keys. newInstance fills every key except EVENT_SLUG, so such instances fall back to
   * the current event in onCreate.
   */
  protected static final String NAME = "name";
  protected static final String EMAIL = "email";
  protected static final String PASSWORD = "password";
  protected static final String LINKEDIN_URL = "linkedin_url";
  protected static final String EVENT_SLUG = "event_slug";

  /**
   * Field names that the event config marks as hidden. Set in getHiddenFields and also read by
   * isRequiredDataFilled to skip required checks on those fields.
   */
  private List<String> mHiddenInformation;

  /**
   * Required field names from config. In a new registration, email and password are appended, and
   * they map to no EditText here.
   */
  protected List<String> mRequiredField;

  @Bind(R.id.register_phone_title) protected TextView mRegisterPhoneTitle;
  @Bind(R.id.register_phone) protected EditText mRegisterPhone;
  @Bind(R.id.register_info_title) protected TextView mRegisterInfoTitle;
  @Bind(R.id.register_info) protected EditText mRegisterInfo;
  @Bind(R.id.register_job_title_title) protected TextView mRegisterJobTitleTitle;
  @Bind(R.id.register_job_title) protected EditText mRegisterJobTitle;
  @Bind(R.id.register_company_title) protected TextView mRegisterCompanyTitle;
  @Bind(R.id.register_company) protected EditText mRegisterCompany;
  @Bind(R.id.register_button) protected BorderlessButton mRegisterButton;

  /**
   * True when a user id is already stored for the event. In that case email and password are not
   * forced into the required list.
   */
  protected boolean mIsEditing;
  private Long mPersonId;
  private String mUserId;
  private SharedPreferences mSharedPreferences;
  /**
   * Set in onCreate when a LinkedIn name is stored in the event's preferences. configFields then
   * uses it to prefill the info, company and job title fields.
   */
  protected boolean mRegisterWithLinkedIn = false;

  @OnClick(R.id.register_button)
  public void registerUserOnClickListener() {
    KeyboardResources.hideKeyboard(getActivity());

    connect();
  }

  public static FormRegisterAboutFragment newInstance(String name, String email, String password, String linkedinUrl) {
    FormRegisterAboutFragment formRegisterAboutFragment = new FormRegisterAboutFragment();
    Bundle args = new Bundle();
    args.putString(NAME, name);
    args.putString(EMAIL, email);
    args.putString(PASSWORD, password);
    args.putString(LINKEDIN_URL, linkedinUrl);
    formRegisterAboutFragment.setArguments(args);
    return formRegisterAboutFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // An explicit event slug argument wins. Otherwise the application's current event is used, and
    // every later user, preference and resource lookup is keyed by it.
    if (getArguments() != null && getArguments().containsKey(EVENT_SLUG)) {
      mEventSlug = getArguments().getString(EVENT_SLUG);
    } else {
      mEventSlug = AppgradeApplication.getCurrentEventSlug();
    }
    mPersonId = User.getParticipantId(mEventSlug);
    mUserId = User.getUserId(mEventSlug);
    // An empty or null user id means a new registration.
    mIsEditing = !TextUtils.isEmpty(mUserId);

    String sharedPreferencesString = ResourceManager.getString(mEventSlug);
    mSharedPreferences = AppgradeApplication.getContext().getSharedPreferences(sharedPreferencesString, Context.MODE_PRIVATE);

    if (!TextUtils.isEmpty(mSharedPreferences.getString("login_linkedin_name", ""))) {
      mRegisterWithLinkedIn = true;
    }

    //update categories
    ContentManager contentManager = new ContentManager(mEventSlug);
    contentManager.updateEntity("category");

    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    getBaseActivity().configureActionBar("");

    View view = inflater.inflate(R.layout.fragment_form_register_about, container, false);
    // The fields must be bound before anything below touches a view.
    ButterKnife.bind(this, view);

    setActionBarTitle();
    mRegisterButton.setText(ResourceManager.getString(R.string.login_form_create_button, mEventSlug));
    // Order matters: getHiddenFields calls setTitleText, which reads mRequiredField, so the
    // required list must be loaded first.
    getRequiredFields();
    getHiddenFields();

    configFields();

    return view;
  }

  protected void setActionBarTitle() {
    getBaseActivity().configureActionBar("");
  }

  /**
   * This code only ever sets the views VISIBLE. A field that appears in the hidden list keeps
   * whatever visibility the layout gives it.
   */
  private void getHiddenFields() {
    mHiddenInformation = ResourceManager.getConfigList("login_register_hidden_fields", mEventSlug);

    if (!mHiddenInformation.contains("phone")) {
      mRegisterPhoneTitle.setVisibility(View.VISIBLE);
      mRegisterPhone.setVisibility(View.VISIBLE);
      mRegisterPhone.setHint(ResourceManager.getString(R.string.register_phone_hint, mEventSlug));
      setTitleText(mRegisterPhoneTitle, "phone", R.string.register_phone_title);
    }
    if (!mHiddenInformation.contains("info")) {
      mRegisterInfoTitle.setVisibility(View.VISIBLE);
      mRegisterInfo.setVisibility(View.VISIBLE);
      mRegisterInfo.setHint(ResourceManager.getString(R.string.register_info_hint, mEventSlug));
      setTitleText(mRegisterInfoTitle, "info", R.string.register_info_title);
    }
    if (!mHiddenInformation.contains("job_title")) {
      mRegisterJobTitleTitle.setVisibility(View.VISIBLE);
      mRegisterJobTitle.setVisibility(View.VISIBLE);
      mRegisterJobTitle.setHint(ResourceManager.getString(R.string.register_job_hint, mEventSlug));
      setTitleText(mRegisterJobTitleTitle, "job_title", R.string.register_job_title);
    }
    if (!mHiddenInformation.contains("company_name")) {
      mRegisterCompanyTitle.setVisibility(View.VISIBLE);
      mRegisterCompany.setVisibility(View.VISIBLE);
      mRegisterCompany.setHint(ResourceManager.getString(R.string.register_company_hint, mEventSlug));
      setTitleText(mRegisterCompanyTitle, "company_name", R.string.register_company_title);
    }
  }

  protected void getRequiredFields() {
    mRequiredField = ResourceManager.getConfigList("login_register_required_fields", mEventSlug);
    // Example for a new registration: config ["phone"] becomes ["phone", "email", "password"]. If
    // "email" is already listed, it is not added twice.
    if (!mIsEditing) {
      if (!mRequiredField.contains("email")) {
        mRequiredField.add("email");
      }
      if (!mRequiredField.contains("password")) {
        mRequiredField.add("password");
      }
    }
  }

  protected void setTitleText(TextView titleText, String field, int stringId) {
    String text = ResourceManager.getString(stringId, mEventSlug);
    // Example: a title string "Phone" with "phone" in the required list is shown as "Phone*".
    if (mRequiredField.contains(field)) {
      text += "*";
    }
    titleText.setText(text);
  }


  protected void configFields() {
    // Missing preference keys fall back to an empty string, so the fields are cleared rather than
    // left untouched.
    if (mRegisterWithLinkedIn) {
      mRegisterInfo.setText(mSharedPreferences.getString("login_linkedin_info", ""));
      mRegisterCompany.setText(mSharedPreferences.getString("login_linkedin_company", ""));
      mRegisterJobTitle.setText(mSharedPreferences.getString("login_linkedin_job_title", ""));
    }
  }

  protected void connect() {
    // A new User and PersonBody are built on every tap, replacing any earlier mUser.
    mUser = new User();
    PersonBody person = new PersonBody();

    person.setName(getArguments().getString(NAME));
    person.setEmail(getArguments().getString(EMAIL));
    person.setInfo(mRegisterInfo.getText().toString());
    person.setJobTitle(mRegisterJobTitle.getText().toString());
    person.setPhone(mRegisterPhone.getText().toString());
    // Every person created here is marked as available for meetings and typed as a participant.
    person.setIsAvailableForMeeting(1);
    person.setType("participant");
    PersonBody.Meta meta = person.getMeta();
    meta.setCompanyName(mRegisterCompany.getText().toString());
    person.setMeta(meta);

    mUser.setPerson(person);
    // The account name is the email argument, not the display name.
    mUser.setName(getArguments().getString(EMAIL));
    mUser.setPassword(getArguments().getString(PASSWORD));

    //hyperlink add
    if (!TextUtils.isEmpty(getArguments().getString(LINKEDIN_URL))) {
      List<PersonBody.Hyperlink> hyperlinks = person.getHyperlink();

      // The new entry is added to the list returned by person.getHyperlink(). It is made only when
      // a LinkedIn URL argument is present.
      PersonBody.Hyperlink hyperlink = person.createHyperlink();
      hyperlink.setName(ResourceManager.getString(R.string.hyperlink_linkedin_name, mEventSlug));
      hyperlink.setIcon(ResourceManager.getString(R.string.hyperlink_linkedin_icon, mEventSlug));
      hyperlink.setUrl(getArguments().getString(LINKEDIN_URL));

      hyperlinks.add(hyperlink);
    }

    // Validation runs after the person is built. The interest step gets the raw argument and field
    // values rather than mUser.
    if (!isRequiredDataFilled()) {
      showWarningDialog();
    } else if (AppgradeDatabase.getInstance().hasLoginOptionCategories(mEventSlug)) {
      FormInterestFragment formInterestFragment = FormInterestFragment.Companion.newInstance(mEventSlug,
              getArguments().getString(NAME),
              getArguments().getString(EMAIL),
              getArguments().getString(PASSWORD),
              mRegisterPhone.getText().toString(),
              mRegisterInfo.getText().toString(),
              mRegisterJobTitle.getText().toString(),
              mRegisterCompany.getText().toString(),
              getArguments().getString(LINKEDIN_URL));
      getBaseActivity().switchContent(formInterestFragment);
    } else {
      doRequest();
    }
  }

  /**
   * Stops at the first required, non-hidden field whose EditText is empty. Example: required
   * ["phone", "email"], hidden [], empty phone gives false. If phone is filled, email maps to null
   * and is skipped, giving true.
   */
  protected boolean isRequiredDataFilled() {
    boolean isDataFilled = true;
    EditText currentField;
    for (String field : mRequiredField) {
      currentField = getEditTextFieldByName(field);
      // A required field that is configured as hidden is not asked for, so only shown fields are
      // checked. Required names with no matching EditText (email, password) return null and are
      // skipped here.
      if (!mHiddenInformation.contains(field) && (currentField != null && TextUtils.isEmpty(currentField.getText()))) {
        isDataFilled = false;
        break;
      }
    }

    return isDataFilled;
  }

  /**
   * Maps config field names to their input views. Any other name, including email and password,
   * gives null.
   */
  private EditText getEditTextFieldByName(String field) {
    EditText editText;
    switch (field) {
      case "phone":
        editText = mRegisterPhone;
        break;
      case "info":
        editText = mRegisterInfo;
        break;
      case "job_title":
        editText = mRegisterJobTitle;
        break;
      case "company_name":
        editText = mRegisterCompany;
        break;
      default:
        editText = null;
        break;
    }

    return editText;
  }

  protected void showWarningDialog() {
    // With a null title, the dialog shows only the message.
    openDialog(null, ResourceManager.getString(R.string.login_error_form_empty, mEventSlug));
  }

  private void openDialog(String title, String message) {
    // The neutral button has no listener, so pressing it just closes the dialog.
    new AlertDialog.Builder(getActivity())
        .setTitle(title)
        .setMessage(message)
        .setNeutralButton(android.R.string.yes, null)
        .show();
  }

}
