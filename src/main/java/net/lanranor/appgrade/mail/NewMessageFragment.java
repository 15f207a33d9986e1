/*
 * Screen for composing a mail to a list of recipients, either as a new thread or as a reply to a
 * parent mail. newInstance packs recipient ids and names, plus optional parent id, title and type,
 * into arguments; onCreate unpacks them and onCreateView builds the header, text watchers and form
 * from them. sendMessage checks connectivity and empty fields, then hands a CreateMail to
 * RequestsManager and shows a progress dialog. The outcome arrives as the local broadcast
 * "send_mail_broadcast", which is only listened for between onResume and onPause. Recipients can
 * be replaced through EntityListActivity, whose result comes back in onActivityResult.
 */
package net.lanranor.appgrade.mail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateMail;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.User;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessButton;
import net.lanranor.views.Toast;

public class NewMessageFragment extends ContentFragment {

    private static final String TYPE = "type";
    private static final String PERSON_ID = "personId";
    private static final String PARENT_ID = "parentId";
    private static final String PERSON_NAME = "personName";
    private static final String TITLE = "title";

    @Bind(R.id.mail_header_person_list_label)
    TextView mHeaderPersonListLabel;

    @Bind(R.id.message_send_button)
    BorderlessButton sendButton;

    @Bind(R.id.mail_header_person_list)
    TextView mHeaderPersonList;

    @Bind(R.id.mail_layout_header)
    LinearLayout mHeader;

    @Bind(R.id.mail_header_add_person)
    ImageView mHeaderAddPerson;

    @Bind(R.id.message_content_label)
    TextView mContentLabel;

    @Bind(R.id.message_subject_label)
    TextView mSubjectLabel;

    @Bind(R.id.message_subject_edit_text)
    EditText mSubjectEditText;

    @Bind(R.id.message_content_edit_text)
    EditText mContentEditText;

    @Bind(R.id.message_content_layout)
    LinearLayout mContentLayout;

    /**
     * Recipient ids, copied into message.person when sending, and replaced wholesale when a
     * participant-picker result arrives.
     */
    private long[] mPersonsId;
    /**
     * Display text for the recipients shown in the header; kept in step with mPersonsId.
     */
    private String mPersonsName;

    private String mMailTitle;
    /**
     * 0 means a new thread, which is also Bundle.getLong's default when the first newInstance left
     * it unset. Any other value marks a reply: the subject is locked and adding people is hidden.
     */
    private long mParentMailId;
    /**
     * Empty when no type was passed; the value "match" replaces the subject text in
     * addCardFormMail.
     */
    private String mMailType;

    private TextWatcher mTextWatcherSubject;
    private TextWatcher mTextWatcherContent;

    /**
     * Used both as the screen and category of analytics events and as the page name.
     */
    private String mScreenName = "New Mail";

    @OnClick(R.id.message_send_button)
    public void sendMessage() {
        // The message is assembled before the checks below, so it is built even when it is not
        // sent.
        CreateMail message = new CreateMail();
        message.name = mSubjectEditText.getText().toString();
        message.info = mContentEditText.getText().toString();
        // With unified login enabled, the sender id is looked up per event slug rather than
        // globally.
        if (ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug())) {
            message.from_person = User.getParticipantId(AppgradeApplication.getAppEventSlug());
        } else {
            message.from_person = User.getParticipantId();
        }
        message.parent = mParentMailId;
        // Always "message"; mMailType only affects the prefilled subject, never the sent type.
        message.type = "message";

        // Boxes the long[] into List<Long> for the request body, keeping order and duplicates.
        List<Long> personListIds = new ArrayList<>(mPersonsId.length);
        for (long it : mPersonsId) {
            personListIds.add(it);
        }

        message.person = personListIds;

        // Connectivity is checked first, so with no connection and empty fields the user sees the
        // connection dialog, not the empty-message toast.
        if (!Reachability.isConnected()) {
            showNoConnectionDialog();
        } else if (isEmptyMessage()) {
            showEmptyMessageError();
        } else {
            // The progress dialog stays up until mSendMailBroadcastReceiver dismisses it.
            getBaseActivity().showProgressDialog(ResourceManager.getString(R.string.mail_send_loading), true);
            RequestsManager.sendMessage(message);
        }
    }

    @OnClick(R.id.mail_header_add_person)
    public void openParticipantList() {
        // The extra keys here must match those read back in onActivityResult. The request code 102
        // is not checked there.
        Intent intent = new Intent(getActivity(), EntityListActivity.class);
        intent.putExtra("PARTICIPANTS_ID", mPersonsId);
        intent.putExtra("PARTICIPANTS_NAME", mPersonsName);
        intent.putExtra("ENTITY_TYPE", "message");
        startActivityForResult(intent, 102);
    }

    /**
     * Leaves PARENT_ID, TITLE and TYPE unset, so onCreate yields parent 0, title "" and type "",
     * which is a new mail.
     */
    public static NewMessageFragment newInstance(long[] personsId, String personsName) {
        NewMessageFragment fragment = new NewMessageFragment();
        Bundle args = new Bundle();
        args.putLongArray(PERSON_ID, personsId);
        args.putString(PERSON_NAME, personsName);
        fragment.setArguments(args);
        return fragment;
    }

    public static NewMessageFragment newInstance(long[] id, String name, long parentId, String title, String type) {
        NewMessageFragment fragment = new NewMessageFragment();
        Bundle args = new Bundle();
        args.putLongArray(PERSON_ID, id);
        args.putString(PERSON_NAME, name);
        args.putLong(PARENT_ID, parentId);
        args.putString(TITLE, title);
        args.putString(TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getArguments() is dereferenced directly, so the fragment must be created through one of
        // the newInstance methods.
        mPersonsId = getArguments().getLongArray(PERSON_ID);
        mPersonsName = getArguments().getString(PERSON_NAME);
        mParentMailId = getArguments().getLong(PARENT_ID);
        // A null or empty title both become "", so setText in addCardFormMail never receives null.
        mMailTitle = !TextUtils.isEmpty(getArguments().getString(TITLE)) ? getArguments().getString(TITLE) : "";
        // A missing key gives "", so the equals check in addCardFormMail has a value to compare.
        mMailType = getArguments().containsKey(TYPE) ? getArguments().getString(TYPE) : "";
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_message, container, false);
        // Must run before the configure methods, which all use the bound fields.
        ButterKnife.bind(this, view);

        configureHeader();
        // Watchers are attached before addCardFormMail so its setText calls pass through them and
        // set the send button's initial state; for example, a reply with title "Re" and no content
        // starts disabled.
        configureTextWatcher();
        addCardFormMail();

        return view;
    }

    private void configureTextWatcher() {
        onSubjectInputChange();
        onContentInputChange();
    }

    private void addCardFormMail() {
        mSubjectLabel.setText(ResourceManager.getString(R.string.mail_subject));
        mContentLabel.setText(ResourceManager.getString(R.string.mail_description));

        // For a new mail, focus goes to the subject. For a reply, the subject is fixed, its label
        // is dimmed to 70% and focus goes to the content.
        if (mParentMailId == 0) {
            mSubjectEditText.requestFocus();
            KeyboardResources.showKeyboard(getActivity());
        } else {
            mSubjectEditText.setEnabled(false);
            mSubjectLabel.setAlpha(.7f);
            mContentEditText.requestFocus();
            KeyboardResources.showKeyboard(getActivity());
        }

        mSubjectEditText.setHint(ResourceManager.getString(R.string.mail_subject_hint));
        mContentEditText.setHint(ResourceManager.getString(R.string.mail_description_hint));
        mSubjectEditText.setText(mMailTitle);
        // "match" overrides the parent title set just above with a fixed subject from resources.
        if(mMailType.equals("match")) {
            mSubjectEditText.setText(ResourceManager.getString(R.string.mail_match_description));
        }

        sendButton.setText(ResourceManager.getString(R.string.mail_send_button));

    }

    private void configureHeader() {
        setHasOptionsMenu(true);
        mHeader.setBackgroundColor(AppgradeApplication.mainColor);
        mHeaderPersonListLabel.setText(ResourceManager.getString(R.string.mail_recipient));
        mHeaderPersonList.setText(mPersonsName);
        // The disable flag hides the add-person icon in every case. Otherwise it shows only for
        // new mails (parent 0), so reply recipients cannot be changed.
        if(ResourceManager.getFlag("message_group_disable"))
            mHeaderAddPerson.setVisibility(View.GONE);
        else
            mHeaderAddPerson.setVisibility(mParentMailId == 0 ? View.VISIBLE : View.GONE);

        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.mail_new_message));
    }

    private void showEmptyMessageError() {
        Analytics.sendClickEvent(mScreenName, mScreenName, "send error: empty message");
        Toast.makeText(getActivity(), ResourceManager.getString(R.string.mail_send_empty), Toast.LENGTH_LONG).show();
    }

    /**
     * True if either field has length zero; whitespace-only text counts as filled.
     */
    private boolean isEmptyMessage() {
        return TextUtils.isEmpty(mSubjectEditText.getText()) || TextUtils.isEmpty(mContentEditText.getText());
    }

    private void showNoConnectionDialog() {
        Analytics.sendClickEvent(mScreenName, mScreenName, "send error: no connection");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(ResourceManager.getString(R.string.login_error_bad_connection_title))
                .setMessage(ResourceManager.getString(R.string.mail_send_no_connection))
                .setCancelable(true)
                .setNeutralButton(ResourceManager.getString(R.string.mail_got_it),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results that carry PARTICIPANTS_ID replace the recipients. A cancelled
        // picker keeps the current list and header text.
        if (resultCode == Activity.RESULT_OK) {
            if (data.hasExtra("PARTICIPANTS_ID")) {
                mPersonsId = data.getExtras().getLongArray("PARTICIPANTS_ID");
                mPersonsName = data.getExtras().getString("PARTICIPANTS_NAME");
                mHeaderPersonList.setText(mPersonsName);
            }
        }
    }

    /**
     * A mail_id of 0, including an intent without that extra, is treated as failure. Otherwise the
     * fragment confirms with a toast and pops itself off the back stack.
     */
    private BroadcastReceiver mSendMailBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getBaseActivity().dismissProgressDialog();
            if(intent.getExtras().getLong("mail_id") == 0) {
                showNotSentError(intent.getExtras().getString("error_message"));
            } else {
                Toast.makeText(getActivity(), ResourceManager.getString(R.string.mail_send), Toast.LENGTH_LONG).show();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    };

    /**
     * A null or empty server message falls back to the generic error text from resources.
     */
    private void showNotSentError(String error) {
        new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle(ResourceManager.getString(R.string.mail_send_error_title))
                .setMessage(TextUtils.isEmpty(error) ? ResourceManager.getString(R.string.mail_send_error_content) : error)
                .setNeutralButton(ResourceManager.getString(R.string.mail_got_it), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void onSubjectInputChange() {
        mTextWatcherSubject = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setSendButtonEnabled();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        mSubjectEditText.addTextChangedListener(mTextWatcherSubject);
    }

    private void onContentInputChange() {
        mTextWatcherContent = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setSendButtonEnabled();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        mContentEditText.addTextChangedListener(mTextWatcherContent);
    }

    /**
     * Enables send only when both fields are non-empty, e.g. subject "Hi" with empty content stays
     * disabled. It is re-evaluated on every edit to either field.
     */
    private void setSendButtonEnabled() {
        sendButton.setEnabled(!mSubjectEditText.getText().toString().isEmpty() && !mContentEditText.getText().toString().isEmpty());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering here and unregistering in onPause means a send result broadcast while the
        // fragment is paused is not delivered, so the progress dialog is not dismissed by it.
        getBaseActivity().setBannerBehavior(View.GONE);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mSendMailBroadcastReceiver, new IntentFilter("send_mail_broadcast"));
        // ADJUST_RESIZE shrinks the layout above the keyboard while composing; onPause restores
        // ADJUST_PAN for the rest of the activity.
        getBaseActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onPause() {
        // Unregisters before super.onPause, matching the registration that happens after
        // super.onResume.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSendMailBroadcastReceiver);
        KeyboardResources.hideKeyboard(getActivity());
        getBaseActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onPause();
    }

    @Override public void onStop() {
        super.onStop();
    }

    @Override
    protected String getPageName() {
        // Returns the same "New Mail" name that the analytics events use.
        return mScreenName;
    }
}
