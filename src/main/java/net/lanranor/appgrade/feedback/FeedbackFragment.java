/*
 * Collects feedback in four text fields, restores them from a SharedPreferences file named after
 * the current event's slug, and posts them with RequestsManager.createFeedback. A tap on send runs
 * send(), which checks that the text is not blank and that the device is online, stores all four
 * fields, shows a progress dialog and fires the request. The result comes back later as a local
 * broadcast, which mSendReceiver handles only between onResume and onPause. On success the subject
 * and text are cleared both on screen and in the stored preferences, while the sender's name and
 * mail stay filled for the next time.
 */
package net.lanranor.appgrade.feedback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.post.CreateFeedbackCallback;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateFeedback;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

/**
 * Sends feedback on the event: the sender's name and email, a subject and the text. What was typed
 * is kept (per event) until it is sent.
 */
public class FeedbackFragment extends ContentFragment {
    /**
     * Argument key for the menu label passed to newInstance; onCreateView looks up its title
     * through ResourceManager.
     */
    private static final String LABEL = "label";

    private EditText mUserName, mUserMail, mName, mInfo;

    public static FeedbackFragment newInstance(String label) {
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle args = new Bundle();
        args.putString(LABEL, label);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        String title = ResourceManager.getTitle(getArguments().getString(LABEL));
        // A null or empty title for the label falls back to the generic feedback title.
        getBaseActivity().configureActionBar(TextUtils.isEmpty(title) ? ResourceManager.getString(R.string.feedback_title) : title);
        getBaseActivity().setBannerBehavior(View.GONE);

        ((TextView) view.findViewById(R.id.feedback_description)).setText(ResourceManager.getString(R.string.feedback_description));
        // These are the same keys send() writes, so the fields come back as last sent or typed for
        // this event, and as "" when nothing was stored yet.
        SharedPreferences preferences = preferences();
        mUserName = field(view, R.id.feedback_user_name, R.string.feedback_user_name_hint, preferences.getString("feedback_user_name", ""));
        mUserMail = field(view, R.id.feedback_user_mail, R.string.feedback_user_mail_hint, preferences.getString("feedback_user_mail", ""));
        mName = field(view, R.id.feedback_name, R.string.feedback_name_hint, preferences.getString("feedback_name", ""));
        mInfo = field(view, R.id.feedback_info, R.string.feedback_info_hint, preferences.getString("feedback_info", ""));

        TextView send = (TextView) view.findViewById(R.id.feedback_send_button);
        send.setText(ResourceManager.getString(R.string.feedback_send_button));
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        return view;
    }

    /**
     * The id must point to an EditText in fragment_feedback, or the cast fails; the hint is
     * localized and the text prefilled.
     */
    private EditText field(View view, int id, int hint, String text) {
        EditText editText = (EditText) view.findViewById(id);
        editText.setHint(ResourceManager.getString(hint));
        editText.setText(text);
        return editText;
    }

    private void send() {
        // The keyboard is hidden on every tap, even when validation stops the send.
        KeyboardResources.hideKeyboard(getActivity());
        // Only the text is required, and it is trimmed first, so "   " counts as empty; the name,
        // mail and subject may stay blank.
        if (TextUtils.isEmpty(mInfo.getText().toString().trim())) {
            Toast.makeText(getActivity(), ResourceManager.getString(R.string.feedback_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        // The empty check runs first, so an empty text reports feedback_empty even when offline.
        if (!Reachability.isConnected()) {
            Toast.makeText(getActivity(), ResourceManager.getString(R.string.no_connection_message), Toast.LENGTH_LONG).show();
            return;
        }
        CreateFeedback feedback = new CreateFeedback();
        feedback.user_name = mUserName.getText().toString();
        feedback.user_mail = mUserMail.getText().toString();
        feedback.name = mName.getText().toString();
        feedback.info = mInfo.getText().toString();
        // All four fields are stored before the request, so what was typed survives a failed send;
        // only a success broadcast clears the subject and text.
        preferences().edit().putString("feedback_user_name", feedback.user_name).putString("feedback_user_mail", feedback.user_mail)
                .putString("feedback_name", feedback.name).putString("feedback_info", feedback.info).apply();
        // Dismissed by mSendReceiver when the result broadcast arrives.
        getBaseActivity().showProgressDialog(ResourceManager.getString(R.string.loading_message));
        RequestsManager.createFeedback(feedback);
    }

    private SharedPreferences preferences() {
        return AppgradeApplication.getContext().getSharedPreferences(AppgradeApplication.getCurrentEventSlug(), Context.MODE_PRIVATE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the result is handled only while this screen
        // is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mSendReceiver, new IntentFilter(CreateFeedbackCallback.FEEDBACK_SEND_BROADCAST));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSendReceiver);
        super.onPause();
    }

    /**
     * A sent feedback clears the subject and the text; a failed one keeps them for another try.
     */
    private final BroadcastReceiver mSendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getBaseActivity().dismissProgressDialog();
            // A broadcast without the "success" extra is treated as a failure and leaves the
            // fields as typed.
            if (intent.getBooleanExtra("success", false)) {
                // Flags that a feedback was sent and empties the stored subject and text; the
                // stored name and mail are kept for the next feedback.
                preferences().edit().putBoolean("feedback_saved", true).putString("feedback_name", "").putString("feedback_info", "").apply();
                mName.setText("");
                mInfo.setText("");
                Toast.makeText(getActivity(), ResourceManager.getString(R.string.feedback_sent), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), ResourceManager.getString(R.string.feedback_send_error), Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected String getPageName() {
        return "Feedback";
    }
}
