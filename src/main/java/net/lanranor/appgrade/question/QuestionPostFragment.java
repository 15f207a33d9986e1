/*
 * Lets the user write a question for one ongoing id and post it. The send button stays disabled
 * while the field is empty. A tap checks connectivity, drops repeats within one second, builds a
 * CreateQuestion, shows a progress dialog and hands the request to RequestsManager. The outcome
 * arrives as a local broadcast with a success flag: success shows a toast and returns to the
 * previous screen, failure shows an error dialog. The receiver listens only between onResume and
 * onPause, and one moderation flag decides both the status sent and the toast text.
 */
package net.lanranor.appgrade.question;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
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

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.Calendar;
import java.util.Locale;

import net.lanranor.R;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateQuestion;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.User;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Button;
import net.lanranor.views.Toast;

public class QuestionPostFragment extends ContentFragment
{
    /**
     * Action of the result broadcast; the sender must attach a boolean success extra.
     */
    public static final String QUESTION_SEND_BROADCAST = "question_send_broadcast";
    /**
     * Argument key shared by newInstance and onCreate.
     */
    private static String ID = "id";
    private long mOnGoingId;

    @Bind(R.id.question_post) EditText mQuestionPost;
    @Bind(R.id.question_post_button) Button mQuestionButton;
    /**
     * elapsedRealtime value, in milliseconds, of the last accepted send; 0 until the first one.
     */
    private long mLastClickTime;

    @OnClick(R.id.question_post_button)
    public void newQuestionClickListener()
    {
        // The connectivity check comes before the repeat-tap check, so an offline tap does not
        // start the one-second window.
        if (!Reachability.isConnected())
        {
            showNoConnectionDialog();
            return;
        }

        sendQuestion();
    }

    private BroadcastReceiver mQuestionPostBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The progress dialog shown by sendQuestion is closed whatever the outcome.
            getBaseActivity().dismissProgressDialog();
            // A missing extra reads as false and is handled as a failure.
            boolean success = intent.getBooleanExtra("success", false);

            if (success)
            {
                // Same flag as in sendQuestion: with moderation off the question went out with
                // status 2; otherwise it went out with status 0 and the moderation message is
                // shown.
                if(ResourceManager.getFlag("question_moderation_disable"))
                {
                    Toast.makeText(getActivity(), ResourceManager.getString(R.string.question_sent),
                            Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(getActivity(),
                            ResourceManager.getString(R.string.question_sent_to_moderation),
                            Toast.LENGTH_LONG).show();
                }

                // The screen closes only on success; after a failure the text stays so the user
                // can try again.
                getBaseActivity().getSupportFragmentManager().popBackStack();
            }
            else
            {
                showNotSentError();
            }
        }
    };

    public static QuestionPostFragment newInstance(long id)
    {
        QuestionPostFragment questionPostFragment = new QuestionPostFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(ID, id);
        questionPostFragment.setArguments(bundle);
        return questionPostFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getArguments returns null unless the fragment was created through newInstance, so this
        // line needs that factory.
        mOnGoingId = getArguments().getLong(ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_question_post, container, false);
        ButterKnife.bind(this, view);
        
        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.question_send_detail));
        getBaseActivity().setBannerBehavior(View.GONE);
        setHasOptionsMenu(true);

        mQuestionButton.setText(ResourceManager.getString(R.string.question_send_button));
        // Starts disabled; TextObserver enables it once the field holds text.
        mQuestionButton.setEnabled(false);
        mQuestionPost.setHint(ResourceManager.getString(R.string.question_send_hint));
        mQuestionPost.addTextChangedListener(new TextObserver());
        // Focus and an open keyboard let the user type straight away; onPause hides the keyboard
        // again.
        mQuestionPost.requestFocus();

        KeyboardResources.showKeyboard(getActivity());

        return view;
    }

    private void showNoConnectionDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(ResourceManager.getString(R.string.login_error_bad_connection_title))
                .setMessage(ResourceManager.getString(R.string.question_send_no_connection))
                .setCancelable(true)
                .setNeutralButton(ResourceManager.getString(R.string.question_got_it), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    private void showNotSentError()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(ResourceManager.getString(R.string.question_send_error_title))
                .setMessage(ResourceManager.getString(R.string.question_send_error_content))
                .setCancelable(true)
                .setNeutralButton(ResourceManager.getString(R.string.question_got_it), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                    }
                });
        builder.show();

    }

    private void showSendingProgressDialog()
    {
        getBaseActivity().showProgressDialog(ResourceManager.getString(R.string.question_send_post));
    }

    private void sendQuestion()
    {
        // Ignore repeated taps within one second.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000)
        {
            return;
        }
        // Recorded on each accepted send, so the window restarts from this tap.
        mLastClickTime = SystemClock.elapsedRealtime();
        CreateQuestion createQuestion = new CreateQuestion();
        // The text is sent as typed; the button is enabled only while it is non-empty.
        createQuestion.info = mQuestionPost.getText().toString();
        createQuestion.mode = "ongoing";
        createQuestion.link = String.valueOf(mOnGoingId);
        // Publication time in whole seconds since the epoch, so 12,345 ms becomes 12 s; the locale
        // does not change this value.
        createQuestion.pub_date = Calendar.getInstance(Locale.getDefault()).getTimeInMillis() / 1000;
        createQuestion.from_person = User.getParticipantId();
        
        if(ResourceManager.getFlag("question_moderation_disable"))
        {
            // These are the status values that QuestionOnGoingFragment loads as its approved and
            // pending groups.
            createQuestion.status = 2;
        }
        else
        {
            createQuestion.status = 0;
        }

        // The progress dialog stays up until the result broadcast arrives and dismisses it.
        showSendingProgressDialog();
        RequestsManager.postQuestion(createQuestion);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Resize mode applies only while this screen is resumed; onPause switches back to pan
        // mode.
        getBaseActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mQuestionPostBroadcastReceiver,
                new IntentFilter(QUESTION_SEND_BROADCAST));
    }

    @Override
    public void onPause()
    {
        KeyboardResources.hideKeyboard(getActivity());
        getBaseActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mQuestionPostBroadcastReceiver);

        super.onPause();
    }

    /**
     * Keeps the send button's enabled state in step with the field's contents.
     */
    public class TextObserver implements TextWatcher
    {


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Reads the field itself rather than s; any character, even a space, enables the
            // button, and clearing the field disables it again.
            if (TextUtils.isEmpty(mQuestionPost.getText()))
            {
                mQuestionButton.setEnabled(false);
            }
            else
            {
                mQuestionButton.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s)
        {

        }
    }
}
