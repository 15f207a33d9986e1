/*
 * Lets a user request a password-recovery email for one event. A tap on the send button hides the
 * keyboard, checks connectivity and then the email format. Only if both pass does it show a
 * cancelable progress dialog and ask RequestsManager to send the recovery. Completion arrives as a
 * local broadcast with the action recovery_password_broadcast, which the receiver only hears
 * between onResume and onPause. While the fragment is visible, the receiver dismisses the progress
 * dialog, shows the sent message and pops this fragment off the back stack.
 */
package net.lanranor.appgrade.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.util.EmailValidator;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessButton;

public class FormRecoveryPasswordFragment extends ContentFragment {

    protected static final String EVENT_SLUG = "event_slug";

    @Bind(R.id.login_email)
    EditText mEmail;
    
    @Bind(R.id.loginButton)
    BorderlessButton mLoginButton;
    
    @Bind(net.lanranor.smwsp.R.id.overlaid)
    LinearLayout mOverlaid;

    @Bind(R.id.login_message_title)
    TextView mLoginTitle;

    @Bind(R.id.login_message_description)
    TextView mLoginDescription;
    
    protected String mEventSlug;
    
    /**
     * Checks run in order, so an offline device gets the no-connection dialog even when the email
     * is also invalid.
     */
    @OnClick(R.id.loginButton) protected void configForgotPasswordButtonListener() {
    	KeyboardResources.hideKeyboard(getActivity());
    	if (!Reachability.isConnected()) {
			showNoConnectionDialog();
		} else if (EmailValidator.isInvalid(mEmail.getText().toString())) {			
			showIncorrectMail();
		} else {			
			sendLoginRecovery();
		}
    }

    /**
     * Storing the slug in the arguments lets onCreate read it back, and arguments survive the
     * fragment being recreated.
     */
    public static FormRecoveryPasswordFragment newInstance(String eventSlug) {
        FormRecoveryPasswordFragment recoveryPasswordFragment = new FormRecoveryPasswordFragment();
        Bundle args = new Bundle();
        args.putString(EVENT_SLUG, eventSlug);
        recoveryPasswordFragment.setArguments(args);
        return recoveryPasswordFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackPage("ForgotPassword");

        // Falls back to the application's current event when created without arguments or without
        // the key.
        if(getArguments() != null && getArguments().containsKey(EVENT_SLUG)){
            mEventSlug = getArguments().getString(EVENT_SLUG);
        } else {
            mEventSlug = AppgradeApplication.getCurrentEventSlug();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
        View view = inflater.inflate(R.layout.fragment_recover, container, false);
        
        // The bound fields are null until this call, so every view access follows it.
        ButterKnife.bind(this, view);
        
        mOverlaid.setBackgroundColor(AppgradeApplication.mainColor);
        mLoginButton.setText(ResourceManager.getString(R.string.forgot_password_send_button, mEventSlug));
        mEmail.setHint(ResourceManager.getString(R.string.login_email_hint, mEventSlug));
        mLoginTitle.setText(ResourceManager.getString(R.string.forgot_password_title, mEventSlug));
        mLoginDescription.setText(ResourceManager.getString(R.string.forgot_password_description, mEventSlug));

        return view;
    }

    private void sendLoginRecovery() {
        // The dialog is cancelable, so the user can leave it if no broadcast arrives; the outcome
        // is only reported through the broadcast receiver below.
        getBaseActivity().showProgressDialog(ResourceManager.getString(R.string.forgot_password_loading, mEventSlug)).setCancelable(true);
	    String email = mEmail.getText().toString();
	    RequestsManager.sendPasswordRecovery(email, mEventSlug);
    }
    
    private void showIncorrectMail(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(null)
        	.setMessage(ResourceManager.getString(R.string.forgot_password_incorrect_mail))
        	.setCancelable(true)
        	.setNeutralButton(ResourceManager.getString(R.string.forgot_password_got_it), new DialogInterface.OnClickListener() {

	    @Override
	    public void onClick(DialogInterface dialog, int id) {
	        dialog.dismiss();
	    	}
		});
		builder.show();
    }
    
    private void showSentMessage(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(null)
        	.setMessage(ResourceManager.getString(R.string.forgot_password_email_sent))
        	.setCancelable(true)
        	.setNeutralButton(ResourceManager.getString(R.string.forgot_password_got_it), new DialogInterface.OnClickListener() {

	    @Override
	    public void onClick(DialogInterface dialog, int id) {
	        dialog.dismiss();
	    	}
		});
		builder.show();
    }
    
    private void showNoConnectionDialog(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(ResourceManager.getString(R.string.no_connection_alt))
        	.setMessage(ResourceManager.getString(R.string.no_connection_message))
        	.setCancelable(true)
        	.setNeutralButton(ResourceManager.getString(R.string.forgot_password_got_it), new DialogInterface.OnClickListener() {
        		
	    @Override
	    public void onClick(DialogInterface dialog, int id) {
	        dialog.dismiss();
	    	}
		});
		builder.show();
    }

    /**
     * Any broadcast with this action counts as a completed send; the intent's contents are not
     * read. The isVisible check skips the UI work when the fragment is not shown.
     */
    private BroadcastReceiver mSendRecoveryBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
	    	if(isVisible()){
	    		getBaseActivity().dismissProgressDialog();
	    		showSentMessage();
	    		// The sent-message dialog is built on the activity, so it stays on screen after
	    		// this fragment is popped.
	    		getFragmentManager().popBackStack();
	    	}
	    }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Registering here and unregistering in onPause keeps the receiver active only while the
        // fragment is resumed; a broadcast sent while it is paused is not delivered to it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mSendRecoveryBroadcastReceiver,
                new IntentFilter("recovery_password_broadcast"));
    }

    @Override
    public void onPause() {
		// Hides the keyboard so it is not left open once the fragment stops being resumed.
		KeyboardResources.hideKeyboard(getActivity());
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSendRecoveryBroadcastReceiver);
        super.onPause();
    }

}
