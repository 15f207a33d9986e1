/*
 * Shows a form for creating or editing a lead. It fills the form from a stored lead, from captured
 * text, or from a lead handed over in a static field, and saves the result with a rating bookmark
 * and a backup. onCreate picks the source lead from the arguments and looks up the matching Person
 * by credential id. onCreateView binds the views, applies the configured hidden and required
 * fields, fills each input preferring the lead's value over the person's, and shows the photo and
 * rating. Saving copies the inputs into mLead, validates email and required fields, then stores
 * the lead and leaves the screen; the photo goes through a permission chain, the camera and an
 * EXIF-based rotation.
 */
package net.lanranor.appgrade.lead;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.contentmanager.LeadManager;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Lead;
import net.lanranor.model.Person;
import net.lanranor.util.Camera;
import net.lanranor.util.EmailValidator;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessButton;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.Toast;

public class LeadFormFragment extends ContentFragment implements MainActivity.OnBackPressedListener {

    /**
     * Argument and state keys: LEAD_ID marks editing a stored lead, LEAD_CAPTURED_TEXT carries
     * text to parse, and PHOTO_CAMERA_ID saves the pending photo name across recreation.
     */
    private static final String LEAD_ID = "leadId";
    private static final String LEAD_CAPTURED_TEXT = "leadText";
    private static final String PHOTO_CAMERA_ID = "photoCameraId";
    /**
     * Codes 0 and 1 are handed to the permissions dispatcher in onRequestPermissionsResult. Code
     * 200 is the storage read request made in onCreate and is handled here directly.
     */
    private static final int REQUEST_PERMISSION_ALLOW_WRITE = 0;
    private static final int REQUEST_PERMISSION_START_CAMERA = 1;
    private static final int REQUEST_PERMISSION_READ_EXTERNAL_STORAGE = 200;

    //Lead handed over directly through newInstance(Lead), kept statically for the new fragment
    private static Lead mEncryptedLead;

    /**
     * Timestamp used as the file name of the photo being taken. It must survive until
     * onActivityResult, so it is written to and restored from the saved state.
     */
    private String mPhotoCameraId;
    /**
     * Keys of required inputs for the current event, loaded by getRequiredFields. setHint and
     * isRequiredDataFilled both need it loaded first.
     */
    private List<String> mRequiredField;
    private Lead mLead;
    String[] mPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Starts as an empty Person so the lead-then-person fallbacks can read it even when no
     * credential lookup happens.
     */
    private Person mPerson = new Person();
    @Bind(R.id.lead_participant_title)
    ColoredTextView mParticipantTitle;

    @Bind(R.id.lead_qualification_title)
    ColoredTextView mQualificationTitle;

    @Bind(R.id.lead_rating_title)
    TextView mRatingTitle;

    @Bind(R.id.lead_contact_title)
    ColoredTextView mContactTitle;

    @Bind(R.id.lead_about_card)
    CardView mCardAbout;

    @Bind(R.id.lead_contact_card)
    CardView mCardContact;

    @Bind(R.id.lead_info_title)
    ColoredTextView mInfoTitle;

    @Bind(R.id.profile_image)
    ImageView mPhoto;

    @Bind(R.id.lead_name)
    EditText mLeadName;

    @Bind(R.id.lead_credential)
    TextView mLeadCredential;

    @Bind(R.id.lead_credential_text)
    TextView mLeadCredentialText;

    @Bind(R.id.lead_credential_type)
    TextView mLeadCredentialType;

    @Bind(R.id.lead_credential_type_text)
    TextView mLeadCredentialTypeText;

    @Bind(R.id.lead_incomplete_profile_button)
    ColoredTextView mLeadIncompleteProfileButton;

    @Bind(R.id.lead_description)
    EditText mLeadDescription;

    @Bind(R.id.lead_company)
    EditText mLeadCompany;

    @Bind(R.id.lead_job_title)
    EditText mLeadJobTitle;

    @Bind(R.id.lead_phone)
    EditText mLeadPhone;

    @Bind(R.id.lead_email)
    EditText mLeadEmail;

    @Bind(R.id.lead_info)
    EditText mLeadInfo;

    @Bind(R.id.save_lead)
    BorderlessButton mLeadButtonSave;

    @Bind(R.id.ratingBar)
    RatingBar mRating;

    private String mScreenName = "Lead Detail";

    /**
     * elapsedRealtime of the last accepted save tap. The starting value of 0 lets the first tap
     * through.
     */
    private long mLastClickTime = 0;

    @OnClick(R.id.save_lead)
    public void saveLeadOnClickListener() {
        // Second guard against double saves. For example, a tap at 5600 ms after one accepted at
        // 5000 ms gives 600 < 1000 and is ignored.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        saveOrUpdate();
    }

    @OnClick(R.id.profile_image)
    public void setProfilePhotoOnClickListener() {
        // Tapping the photo starts a permission chain through the dispatcher: write access for
        // allowWritePermission first, then camera access for startCamera.
        LeadFormFragmentPermissionsDispatcher.allowWritePermissionWithCheck(this);
    }

    @SuppressWarnings("MissingPermission")
    public void allowWritePermission() {
        LeadFormFragmentPermissionsDispatcher.startCameraWithCheck(this);
    }

    @SuppressWarnings("MissingPermission")
    public void startCamera() {
        Analytics.sendClickEvent(mScreenName, mScreenName, "Open Camera");
        // The current time in milliseconds names the photo file. onActivityResult rebuilds the
        // same path from Camera.sPreFix, this id and .jpg.
        mPhotoCameraId = String.valueOf(System.currentTimeMillis());
        Camera.start(this, mPhotoCameraId);
    }

    /**
     * Only this factory sets LEAD_ID, which is the key isEditing checks.
     */
    public static LeadFormFragment newInstance(long leadId) {
        LeadFormFragment leadFormFragment = new LeadFormFragment();
        Bundle args = new Bundle();
        args.putLong(LEAD_ID, leadId);
        leadFormFragment.setArguments(args);
        return leadFormFragment;
    }

    public static LeadFormFragment newInstance(String capturedText) {
        LeadFormFragment leadFormFragment = new LeadFormFragment();
        Bundle args = new Bundle();
        // An empty capture leaves the bundle without the key, yet the bundle is still set.
        // onCreate therefore clears mEncryptedLead and ends up creating a blank lead.
        if (!TextUtils.isEmpty(capturedText)) {
            args.putString(LEAD_CAPTURED_TEXT, capturedText);
        }
        leadFormFragment.setArguments(args);
        return leadFormFragment;
    }

    /**
     * Sets no arguments, so isEditing is false and onCreate keeps the static lead. That lead is
     * used only when its credential id is non-empty; otherwise a blank lead is created.
     */
    public static LeadFormFragment newInstance(Lead encryptedLead) {
        LeadFormFragment leadFormFragment = new LeadFormFragment();
        mEncryptedLead = encryptedLead;
        return leadFormFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending photo name so that a camera result arriving after recreation can
        // still find its file.
        if (savedInstanceState != null) {
            mPhotoCameraId = savedInstanceState.getString(PHOTO_CAMERA_ID);
        }
        // Asks for storage read access on every creation. A grant is answered in
        // onRequestPermissionsResult by sending the lead backup.
        requestPermissions(mPermissions, REQUEST_PERMISSION_READ_EXTERNAL_STORAGE);
        // Any argument bundle means the fragment came from the id or text factory, so a lead left
        // in the static field by an earlier handover is dropped.
        if (getArguments() != null) {
            mEncryptedLead = null;
        }
        // Source priority: a stored lead by id, then a lead parsed from captured text, then a
        // handed-over lead with a credential id, else a blank lead. The person lookup happens only
        // when a credential id is present.
        if (isEditing()) {
            mLead = Lead.retrieveData(getArguments().getLong(LEAD_ID));
            if (!TextUtils.isEmpty(mLead.getCredentialId())) {
                mPerson = Person.retrieveByCredentialId(mLead.getCredentialId());
            }
        } else if (getArguments() != null && getArguments().containsKey(LEAD_CAPTURED_TEXT)) {
            // The raw captured text is also kept on the lead as scanned info.
            mLead = Lead.vCardToLead(getArguments().getString(LEAD_CAPTURED_TEXT));
            mLead.setScannedInfo(getArguments().getString(LEAD_CAPTURED_TEXT));
            // This check runs before the person lookup below, so it compares against the initial
            // empty Person and only the parsed lead's own values count.
            if (formIsIncomplete()) {
                showIncompleteProfileDialog();
            }
            if (!TextUtils.isEmpty(mLead.getCredentialId())) {
                mPerson = Person.retrieveByCredentialId(mLead.getCredentialId());
            }
        } else if (mEncryptedLead != null && !TextUtils.isEmpty(mEncryptedLead.getCredentialId())) {
            mLead = mEncryptedLead;
            mPerson = Person.retrieveByCredentialId(mEncryptedLead.getCredentialId());
            // Here the person has already been looked up, so a field missing from the lead but
            // present on the person does not count as missing.
            if (formIsIncomplete()) {
                showIncompleteProfileDialog();
            }
        } else {
            mLead = new Lead();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View leadView = inflater.inflate(R.layout.lead_form, container, false);
        // Binding must come before the configure and fill calls, which all write to bound views.
        ButterKnife.bind(this, leadView);
        configActionBar();
        configureTextFields();
        fillFormFields();
        configurePhoto();
        // The rating listener is registered before the saved bookmark is applied below, so
        // setRating there also updates the title and tint.
        showIncompleteProfileButton();
        onRatingChangeListener();
        // An empty name focuses the name input and opens the keyboard.
        if (TextUtils.isEmpty(mLead.getName())) {
            mLeadName.requestFocus();
            KeyboardResources.showKeyboard(getActivity());
        }

        // A saved rating bookmark restores both the stars and the description text; the
        // description is not stored on the lead itself.
        Bookmark bookmark = mLead.getBookmarks().get("rating");
        if (bookmark != null) {
            // mutate gives this bar its own drawable state, so the color filter does not alter
            // other views that share the drawable. The rating5 tint is then replaced by the
            // listener when setRating changes the value; a value of 3, for example, gives rating3.
            mRating.getProgressDrawable().mutate();
            mRating.getProgressDrawable().setColorFilter(ResourceManager.getColor(R.color.rating5), PorterDuff.Mode.SRC_ATOP);
            mRating.setRating(bookmark.getValue());
            mLeadDescription.setText(bookmark.getInfo());
        }
        return leadView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setOnBackPressedListener(this);
    }

    @Override
    public void doBack() {
        // A back press asks whether to save or discard instead of leaving directly.
        showBackButtonDialog();
    }

    protected void fillFormFields() {

        // Credential labels are shown for an edited lead with a credential id, for any
        // captured-text lead, or for a handed-over lead with a credential id. && binds tighter
        // than ||, so the first two conditions pair up.
        if (isEditing() && !TextUtils.isEmpty(mLead.getCredentialId()) || (getArguments() != null && getArguments().containsKey(LEAD_CAPTURED_TEXT)) || (mEncryptedLead != null && !TextUtils.isEmpty(mEncryptedLead.getCredentialId()))) {
            mLeadCredential.setVisibility(View.VISIBLE);
            mLeadCredentialText.setVisibility(View.VISIBLE);
        }

        // Each input takes the lead's value if non-empty, otherwise the person's, otherwise an
        // empty string. For example, an empty lead company with a person company of X shows X.
        mLeadName.setText(!TextUtils.isEmpty(mLead.getName())
                ? mLead.getName() : !TextUtils.isEmpty(mPerson.getName()) ? mPerson.getName() : "");
        mLeadCredential.setText(ResourceManager.getString(R.string.lead_form_credential_title));
        mLeadCredentialText.setText(!TextUtils.isEmpty(mLead.getCredentialId()) ? mLead.getCredentialId() : "");

        // The credential type rows keep their layout visibility unless the lead has a type.
        if (!TextUtils.isEmpty(mLead.getCredentialType())) {
            mLeadCredentialType.setVisibility(View.VISIBLE);
            mLeadCredentialTypeText.setVisibility(View.VISIBLE);
            mLeadCredentialType.setText(ResourceManager.getString(R.string.lead_form_credential_type));
            mLeadCredentialTypeText.setText(mLead.getCredentialType());
        }
        mLeadCompany.setText(!TextUtils.isEmpty(mLead.getCompanyName())
                ? mLead.getCompanyName() : !TextUtils.isEmpty(mPerson.getCompanyName()) ? mPerson.getCompanyName() : "");
        mLeadJobTitle.setText(!TextUtils.isEmpty(mLead.getJobTitle())
                ? mLead.getJobTitle() : !TextUtils.isEmpty(mPerson.getJobTitle()) ? mPerson.getJobTitle() : "");
        mLeadPhone.setText(!TextUtils.isEmpty(mLead.getPhone())
                ? mLead.getPhone() : !TextUtils.isEmpty(mPerson.getPhone()) ? mPerson.getPhone() : "");
        mLeadEmail.setText(!TextUtils.isEmpty(mLead.getEmail())
                ? mLead.getEmail() : !TextUtils.isEmpty(mPerson.getMail()) ? mPerson.getMail() : "");
        mLeadInfo.setText(!TextUtils.isEmpty(mLead.getInfo())
                ? mLead.getInfo() : !TextUtils.isEmpty(mPerson.getInfo()) ? mPerson.getInfo() : "");
    }

    private boolean formIsIncomplete() {
        // A field counts as missing only when both lead and person lack it, so an empty lead phone
        // with the person's phone filled is not missing. TextUtils.isEmpty is also true for null,
        // so the isEmpty pair that follows covers each null pair as well. Only name, company, job
        // title, phone and email are checked; info and description are not.
        return mLead == null
                || mPerson == null
                || (mLead.getName() == null && mPerson.getName() == null)
                || (TextUtils.isEmpty(mLead.getName())
                    && TextUtils.isEmpty(mPerson.getName()))
                || (mLead.getCompanyName() == null && mPerson.getCompanyName() == null)
                || (TextUtils.isEmpty(mLead.getCompanyName())
                    && TextUtils.isEmpty(mPerson.getCompanyName()))
                || (mLead.getJobTitle() == null && mPerson.getJobTitle() == null)
                || (TextUtils.isEmpty(mLead.getJobTitle())
                    && TextUtils.isEmpty(mPerson.getJobTitle()))
                || (mLead.getPhone() == null && mPerson.getPhone() == null)
                || (TextUtils.isEmpty(mLead.getPhone())
                    && TextUtils.isEmpty(mPerson.getPhone()))
                || (mLead.getEmail() == null && mPerson.getMail() == null)
                || (TextUtils.isEmpty(mLead.getEmail())
                    && TextUtils.isEmpty(mPerson.getMail()));
    }

    protected void getRequiredFields() {
        // Loaded per current event slug. This must run before setHint and isRequiredDataFilled
        // read mRequiredField.
        mRequiredField = ResourceManager.getConfigList("lead_retrieved_required_fields", AppgradeApplication.getCurrentEventSlug());
    }

    protected void setHint(EditText textInput, String key, int resourceText) {
        String nameHint = ResourceManager.getString(resourceText);
        // Required keys get a trailing asterisk, so a hint of Phone becomes Phone *.
        if (mRequiredField.contains(key)) {
            nameHint += " *";
        }
        textInput.setHint(nameHint);
    }

    protected void configActionBar() {
        // Needed for onCreateOptionsMenu to be called. The banner is hidden while the form is
        // shown.
        setHasOptionsMenu(true);
        getBaseActivity().setBannerBehavior(View.GONE);
        getBaseActivity().configureActionBar(ResourceManager.getString("lead_retrieved_detail"));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_detail, menu);
        // Delete and share are always hidden. Save is made visible only for a lead that already
        // has an id; otherwise it keeps the visibility set in the menu resource.
        menu.findItem(R.id.menu_delete).setVisible(false);
        menu.findItem(R.id.menu_share).setVisible(false);
        if (mLead.getId() != 0) {
            menu.findItem(R.id.menu_save).setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_save) {
            // The menu save takes the same path as the button but without the one-second guard.
            saveOrUpdate();
        }
        return super.onOptionsItemSelected(item);
    }

    private void configureTextFields() {
        // Hidden keys are matched as literal strings. The contact card itself is hidden only when
        // all four of its inputs are.
        List<String> hiddenInformation = ResourceManager.getConfigList("lead_retrieved_hidden_fields");
        if (hiddenInformation.contains("info")) {
            mCardAbout.setVisibility(View.GONE);
        }
        if (hiddenInformation.contains("company_name") && hiddenInformation.contains("job_title") && hiddenInformation.contains("phone") && hiddenInformation.contains("email")) {
            mCardContact.setVisibility(View.GONE);
        }
        if (hiddenInformation.contains("company_name")) {
            mLeadCompany.setVisibility(View.GONE);
        }
        if (hiddenInformation.contains("job_title")) {
            mLeadJobTitle.setVisibility(View.GONE);
        }
        if (hiddenInformation.contains("phone")) {
            mLeadPhone.setVisibility(View.GONE);
        }
        if (hiddenInformation.contains("email")) {
            mLeadEmail.setVisibility(View.GONE);
        }

        mInfoTitle.setText(ResourceManager.getString(R.string.section_about));
        mParticipantTitle.setText(ResourceManager.getString(R.string.lead_title_participant));
        mQualificationTitle.setText(ResourceManager.getString(R.string.lead_title_qualification));
        mRatingTitle.setText(ResourceManager.getString(R.string.lead_rating));
        mContactTitle.setText(ResourceManager.getString(R.string.lead_title_contact));
        // Required fields must be loaded before the setHint calls that read them.
        getRequiredFields();
        setHint(mLeadName, "name", R.string.lead_name);
        setHint(mLeadDescription, "description", R.string.lead_description_hint);
        setHint(mLeadCompany, "company_name", R.string.lead_company);
        setHint(mLeadJobTitle, "job_title", R.string.lead_job);
        setHint(mLeadPhone, "phone", R.string.lead_phone);
        setHint(mLeadEmail, "email", R.string.lead_email);
        setHint(mLeadInfo, "info", R.string.section_about);

        if (isEditing()) {
            mLeadButtonSave.setText(ResourceManager.getString(R.string.lead_save_button));
        } else {
            mLeadButtonSave.setText(ResourceManager.getString(R.string.lead_add));
        }
    }

    private void saveOrUpdate() {
        // Inputs are copied into mLead before validation, so a failed check still leaves mLead
        // holding the trimmed edits. The description input is not copied here; it travels in the
        // rating bookmark in saveLead.
        mLead.setName(mLeadName.getText().toString().trim());
        mLead.setCompanyName(mLeadCompany.getText().toString().trim());
        mLead.setJobTitle(mLeadJobTitle.getText().toString().trim());
        mLead.setPhone(mLeadPhone.getText().toString().trim());
        mLead.setEmail(mLeadEmail.getText().toString().trim());
        mLead.setInfo(mLeadInfo.getText().toString().trim());
        mLead.setPersonId(mPerson.getId());
        // The credential id is read back from its text view, which fillFormFields filled from the
        // lead.
        mLead.setCredentialId(mLeadCredentialText.getText().toString().trim());
        // The photo keeps the lead's own path, falls back to the person's, else becomes empty. The
        // credential type becomes empty rather than null.
        mLead.setPhoto(!TextUtils.isEmpty(mLead.getPhoto())
                ? mLead.getPhoto() : !TextUtils.isEmpty(mPerson.getPhoto())
                ? mPerson.getPhoto() : "");
        mLead.setCredentialType(!TextUtils.isEmpty(mLead.getCredentialType())
                ? mLead.getCredentialType() : "");

        // Email format is checked before the required fields, so an invalid email shows its dialog
        // even when other required inputs are empty.
        if (EmailValidator.isInvalid(mLead.getEmail())) {
            showIncorrectMail();
        } else if (isRequiredDataFilled()) {
            // The lead is saved before leaving, and the keyboard is hidden after the pop.
            saveLead();
            popBackStack();
            KeyboardResources.hideKeyboard(getBaseActivity());
        } else {
            Toast.makeText(getActivity(), ResourceManager.getString(R.string.lead_error_form_empty), android.widget.Toast.LENGTH_LONG).show();
        }
    }

    private void popBackStack() {
        if (isEditing()) {
            // When editing, pops back to the entry at index 1 of the activity's back stack
            // inclusively, removing that entry and everything above it. For example, a stack of A,
            // B, C, form leaves only A. A new lead removes only the top entry.
            getFragmentManager().popBackStack(getBaseActivity().getSupportFragmentManager().getBackStackEntryAt(1).getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            getBaseActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * True only for fragments made with newInstance(long); a missing bundle counts as not editing.
     */
    private boolean isEditing() {
        return getArguments() != null ? getArguments().containsKey(LEAD_ID) : false;
    }

    private boolean hasReadPermission() {
        // Decides whether the backup is sent right after a save.
        int readExternalPermission = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        return (readExternalPermission == PackageManager.PERMISSION_GRANTED);
    }

    private void saveLead() {
        // The lead id is read after LeadManager.save, so the rating bookmark is stored only when
        // the lead has a non-zero id at that point. The rating is cast to int, so 3.5 stars are
        // stored as 3.
        LeadManager.save(mLead);
        Toast.makeText(AppgradeApplication.getContext(), ResourceManager.getString(R.string.lead_save_success), android.widget.Toast.LENGTH_SHORT).show();
        if (mLead.getId() != 0) {
            BookmarkManager.saveActionAsync(mLead, "rating", mLeadDescription.getText().toString(), (int) mRating.getRating(), 1);
        }

        // A backup is saved locally on every save. Sending needs storage read access; if that is
        // granted later, onRequestPermissionsResult sends a backup then.
        LeadBackup leadBackup = new LeadBackup();
        leadBackup.save(mLead);

        if (hasReadPermission()) {
            leadBackup.send();
        }
    }

    private void onRatingChangeListener() {
        mRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The star count selects resources by name: 4.0 stars looks up color rating4 and
                // string lead_rating_4. getIdentifier returns 0 when no such resource exists.
                int ratingValue = (int) rating;
                Context context = AppgradeApplication.getContext();
                int colorResource = context.getResources().getIdentifier("rating" + ratingValue, "color", context.getPackageName());
                int titleResource = context.getResources().getIdentifier("lead_rating_" + ratingValue, "string", context.getPackageName());
                mRatingTitle.setText(ResourceManager.getString(titleResource));
                mRating.getProgressDrawable().setColorFilter(ResourceManager.getColor(colorResource), PorterDuff.Mode.SRC_ATOP);
            }
        });
    }

    private void configurePhoto() {
        // The add-picture icon stands in while loading, on failure, and for an empty URI. An empty
        // URI is what the fallback below produces when neither lead nor person has a photo.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.icon_add_picture)
                .showImageOnLoading(R.drawable.icon_add_picture)
                .showImageForEmptyUri(R.drawable.icon_add_picture)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        ImageLoader.getInstance().displayImage(
                !TextUtils.isEmpty(mLead.getPhoto()) ? mLead.getPhoto()
                        : !TextUtils.isEmpty(mPerson.getPhoto()) ? mPerson.getPhoto() : "", mPhoto, options);

        mPhoto.setBackgroundColor(AppgradeApplication.listSectionColor);
        mPhoto.setVisibility(View.VISIBLE);

        // The placeholder icon is centered without cropping, while a real photo fills the view
        // cropped.
        if (TextUtils.isEmpty(mLead.getPhoto()) && TextUtils.isEmpty(mPerson.getPhoto())) {
            mPhoto.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            mPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    private void showIncompleteProfileButton() {
        // The incomplete-profile button shows for an edited lead with a credential id, a
        // captured-text lead, or any handed-over lead, each only when formIsIncomplete holds.
        // Tapping it reopens the same information dialog.
        if ((isEditing() && formIsIncomplete()
                && !TextUtils.isEmpty(mLead.getCredentialId()))
                || ((getArguments() != null
                    && getArguments().containsKey(LEAD_CAPTURED_TEXT)
                    && formIsIncomplete()))
                || (mEncryptedLead != null && formIsIncomplete())) {
            mLeadIncompleteProfileButton.setVisibility(View.VISIBLE);
            mLeadIncompleteProfileButton.setText(ResourceManager.getString(R.string.lead_incomplete_profile_button));
            mLeadIncompleteProfileButton.setTextColor(ResourceManager.getColor(R.color.text));
            mLeadIncompleteProfileButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_other, 0);
            mLeadIncompleteProfileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showIncompleteProfileDialog();
                }
            });
        }
    }

    private void showIncorrectMail() {
        // A null title leaves the dialog without a title; the neutral button just closes it.
        openDialog(null, ResourceManager.getString(R.string.login_error_incorrect_mail));
    }

    private void openDialog(String title, String message) {
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton(android.R.string.yes, null)
                .show();
    }

    private void showBackButtonDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Save runs the full saveOrUpdate, so invalid or incomplete input keeps the user on the
        // form. Discard pops without storing anything.
        builder.setTitle(ResourceManager.getString(R.string.lead_back_title))
                .setMessage(ResourceManager.getString(R.string.lead_back_description))
                .setPositiveButton(ResourceManager.getString(R.string.lead_back_save), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        saveOrUpdate();
                    }
                })
                .setNegativeButton(ResourceManager.getString(R.string.lead_back_discard), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        popBackStack();
                    }
                });
        builder.show();
    }

    private void showIncompleteProfileDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Purely informational: the only button dismisses the dialog and the form stays as filled.
        builder.setTitle(ResourceManager.getString(R.string.lead_incomplete_profile_title))
                .setMessage(ResourceManager.getString(R.string.lead_incomplete_profile_description))
                .setCancelable(true)
                .setPositiveButton(ResourceManager.getString(R.string.lead_incomplete_profile_got_it), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    private boolean isRequiredDataFilled() {
        // Each required key is mapped to its input, and keys with no matching input are skipped.
        // Returns false at the first empty input.
        for (String value : mRequiredField) {
            EditText editText = getEditTextFieldByName(value);
            if (editText != null && TextUtils.isEmpty(editText.getText())) {
                return false;
            }
        }
        return true;
    }
    private EditText getEditTextFieldByName(String value) {
        EditText fieldToValidate;
        // Maps configuration keys to the inputs they name; any other key gives null.
        switch (value) {
            case "name":
                fieldToValidate = mLeadName;
                break;
            case "job_title":
                fieldToValidate = mLeadJobTitle;
                break;
            case "company_name":
                fieldToValidate = mLeadCompany;
                break;
            case "info":
                fieldToValidate = mLeadInfo;
                break;
            case "email":
                fieldToValidate = mLeadEmail;
                break;
            case "description":
                fieldToValidate = mLeadDescription;
                break;
            case "phone":
                fieldToValidate = mLeadPhone;
                break;
            default:
                fieldToValidate = null;
                break;
        }
        return fieldToValidate;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes 0 and 1 belong to the photo permission chain and go to the dispatcher; 200 is the
        // read request from onCreate.
        switch (requestCode) {
            case REQUEST_PERMISSION_ALLOW_WRITE:
            case REQUEST_PERMISSION_START_CAMERA:
                LeadFormFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
                break;
            case REQUEST_PERMISSION_READ_EXTERNAL_STORAGE:
                // grantResults can be empty when the request is interrupted, hence the length
                // check before reading the first result.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LeadBackup leadBackup = new LeadBackup();
                    leadBackup.send();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code used when the camera is started
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            Analytics.sendClickEvent(mScreenName, mScreenName, "Attach Photo");
            // Rebuilds the path of the file the camera wrote from the id set in startCamera. The
            // file scheme lets the path be parsed as a URI.
            String imagePath = "file://" + Camera.sPreFix + mPhotoCameraId + ".jpg";
            try {
                Uri imageUri = Uri.parse(imagePath);
                // EXIF orientation is read before decoding. The decoded bitmap is then rotated
                // upright and written back over the same file as JPEG at quality 85.
                int rotation = getRotationFromCamera(imageUri);
                Bitmap bm = MediaStore.Images.Media.getBitmap(AppgradeApplication.getContext().getContentResolver(), imageUri);
                bm = rotate(bm, rotation);
                File image = new File(Camera.sPreFix + mPhotoCameraId + ".jpg");
                FileOutputStream fOut = new FileOutputStream(image);
                bm.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                fOut.flush();
                fOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mLead.setPhoto(imagePath);
            configurePhoto();
        }
    }

    /**
     * Maps the file's EXIF orientation tag to degrees: ROTATE_90, ROTATE_180 and ROTATE_270 give
     * 90, 180 and 270, and anything else or any exception gives 0. getPath drops the file scheme
     * so ExifInterface receives a plain path.
     */
    private int getRotationFromCamera(Uri imageFile) {
        int rotate = 0;
        try {
            getActivity().getContentResolver().notifyChange(imageFile, null);
            ExifInterface exif = new ExifInterface(imageFile.getPath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rotate;
    }

    private Bitmap rotate(Bitmap bm, int rotation) {
        // A rotation of 0 returns the same bitmap untouched. Otherwise a new filtered bitmap is
        // created through the rotation matrix, with width and height swapped for 90 and 270.
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        }
        return bm;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending photo name while the camera activity runs, in case this fragment is
        // recreated before the result arrives.
        outState.putString(PHOTO_CAMERA_ID, mPhotoCameraId);
    }

    @Override
    public void onResume() {
        // Registers again as the back listener each time the fragment becomes visible, pairing
        // with the clear in onPause.
        super.onResume();
        ((MainActivity) getActivity()).setOnBackPressedListener(this);
    }

    @Override
    public void onPause() {
        // Hides the keyboard and stops receiving back presses while paused, so a back press meant
        // for another screen does not open this form's dialog.
        KeyboardResources.hideKeyboard(getActivity());
        ((MainActivity) getActivity()).setOnBackPressedListener(null);
        super.onPause();
    }
}
