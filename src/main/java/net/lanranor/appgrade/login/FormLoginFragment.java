/*
 * Shows the email/password login form for one event and labels every view with strings looked up
 * for that event's slug. It then hands a filled-in user to the inherited request path. onCreate
 * picks the slug from the arguments or the current event, and onCreateView binds and labels the
 * views and sets up the password widgets. A login tap runs connect, which fills mUser and either
 * calls doRequest or warns that the form is empty. Flags read per slug decide whether a password
 * is asked for, whether the last username is prefilled, and which register screen follows a
 * RESULT_OK returned for LINKED_IN_REQUEST_CODE.
 */
package net.lanranor.appgrade.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.login.restricted.RestrictedFormRegisterUserFragment;
import net.lanranor.appgrade.subevent.SubeventFormRegisterUserFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.User;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessButton;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.Toast;

/**
 * A login screen that offers login via email/password.
 */

public class FormLoginFragment extends FormCallbackFragment {

    /**
     * Argument key read in onCreate for the slug of the event to log into.
     */
    protected static final String EVENT_SLUG = "event_slug";

    /**
     * Only results delivered with this request code are acted on in onActivityResult.
     */
    private static final int LINKED_IN_REQUEST_CODE = 1969;
    
    public static final String SCREEN_TITLE_DENY = "screenTitle";
    public static final String DESCRIPTION_DENY = "description";

    @Bind(R.id.login_email_title)
    TextView mEmailTitle;
    
    @Bind(R.id.login_email_field)
    EditText mEmailField;

    @Bind(R.id.login_password_title)
    TextView mPasswordTitle;
    
    @Bind(R.id.login_password_field)
    EditText mPasswordField;

    @Bind(R.id.showPasswordButton)
    ImageButton showPasswordButton;
    
    @Bind(R.id.loginButton)
    BorderlessButton mLoginButton;
    
    @Bind(R.id.recoverText)
    ColoredTextView mRecoverPasswordButton;
    
    @Bind(R.id.loginRedirectText)
    TextView mLoginRedirectText;
    
    @Bind(R.id.redirect_register_site_button)
	BorderlessButton mRedirectRegisterSiteButton;

    /**
     * True while the password is masked, so the next tap on the show-password button reveals it;
     * it is flipped after every tap.
     */
    boolean isPressed = true;
    
    /**
     * Hides the keyboard first, then runs connect, which checks the form before any request is
     * made.
     */
    @OnClick(R.id.loginButton) protected void configLoginButtonListener() {
    	KeyboardResources.hideKeyboard(getActivity());
        connect();
    }
    
    @OnClick(R.id.redirect_register_site_button) public void redirectRegisterSiteOnClickListener() {
    	// The registration URL is only opened when online. Either branch reports the tap to
    	// analytics with an Online or Offline label, and the offline branch shows a short toast
    	// instead.
    	if (Reachability.isConnected()) {
    		Analytics.sendClickEvent("Login", "Open Register Site", "Online");
			// Same per-event string whose non-emptiness decided in onCreateView whether this
			// button is shown at all.
			String url = ResourceManager.getString(R.string.login_registration_site, mEventSlug);
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i); 
		} else {
			Analytics.sendClickEvent("Login", "Open Register Site", "Offline");
    		Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.no_connection_alt, mEventSlug), Toast.LENGTH_SHORT).show();
    	}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackPage("Login");

        // Arguments take precedence. Without them, or without the key, the fragment falls back to
        // the application's current event, so mEventSlug is set before onCreateView uses it for
        // every string lookup.
        if(getArguments() != null && getArguments().containsKey(EVENT_SLUG)){
            mEventSlug = getArguments().getString(EVENT_SLUG);
        } else {
            mEventSlug = AppgradeApplication.getCurrentEventSlug();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	// Runs before inflation; this class sets an empty title, and subclasses can override it
    	// since it is protected.
    	setActionBarTitle();

        View view = inflater.inflate(R.layout.fragment_login, container, false);

        // Binding must come before every view access below, because the fields are null until
        // then.
        ButterKnife.bind(this, view);
        
        // The redirect text and register button are only made visible when the event defines a
        // registration-site string; otherwise they keep the visibility given in the layout.
        if(!TextUtils.isEmpty(ResourceManager.getString(R.string.login_registration_site, mEventSlug))){ 
			mLoginRedirectText.setVisibility(View.VISIBLE);
			mRedirectRegisterSiteButton.setVisibility(View.VISIBLE);
		}
        
        mEmailTitle.setText(ResourceManager.getString(R.string.login_email_title, mEventSlug));
        mEmailField.setHint(ResourceManager.getString(R.string.login_email_hint, mEventSlug));
        mPasswordTitle.setText(ResourceManager.getString(R.string.login_password_title, mEventSlug));
        mPasswordField.setHint(ResourceManager.getString(R.string.login_password_hint, mEventSlug));
        mPasswordField.setTypeface(Typeface.DEFAULT);
        mLoginButton.setText(ResourceManager.getString(R.string.login_button, mEventSlug));
        mRecoverPasswordButton.setText(ResourceManager.getString(R.string.login_forgot_password, mEventSlug));
        mLoginRedirectText.setText(ResourceManager.getString(R.string.login_redirect_text, mEventSlug));
        mRedirectRegisterSiteButton.setText(ResourceManager.getString(R.string.login_register_button_text, mEventSlug));

        // Prefills the last username and moves focus to the password field, unless the
        // login_exhibitor_enable flag is set; a null or empty last username also skips this.
        if (!TextUtils.isEmpty(User.getLastUsername()) && !ResourceManager.getFlag("login_exhibitor_enable")) {
            mEmailField.setText(User.getLastUsername());
            mPasswordField.requestFocus();
        }

        configShowPasswordListener();
        
        return view;
    }

    protected void setActionBarTitle() {
    	getBaseActivity().configureActionBar("");
    }
    
    /**
     * Si el login con contraseña está habilitado, muestra el campo de
     * contraseña y configura los listeners de los botones de mostrar
     * contraseña y de recuperar contraseña
     */
    private void configShowPasswordListener() {
    	
        // The password widgets are set up only when login_password_disable is off for this event.
        // With it on, the password field, toggle and recover link keep their layout visibility and
        // get no listeners here.
        if (!ResourceManager.getFlag( "login_password_disable", mEventSlug)) {

            mPasswordField.setVisibility(View.VISIBLE);
            showPasswordButton.setVisibility(View.VISIBLE);
            // mutate gives this view its own drawable state, so the color filter does not tint
            // other views sharing the same background. The disabled color marks the masked state.
            showPasswordButton.getBackground().mutate().setColorFilter(AppgradeApplication.disabledColor,
                    PorterDuff.Mode.SRC_ATOP);
            showPasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isPressed) {
                        v.getBackground().mutate().setColorFilter(AppgradeApplication.listSectionColor,
                                PorterDuff.Mode.SRC_ATOP);
                        // The visible-password variation shows the characters; switching back to
                        // the password variation masks them again.
                        mPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        v.getBackground().mutate().setColorFilter(AppgradeApplication.disabledColor,
                                PorterDuff.Mode.SRC_ATOP);
                        mPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    isPressed = !isPressed;
                }
            });

            mRecoverPasswordButton.setVisibility(View.VISIBLE);
            mRecoverPasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A non-empty forgot-password URL opens through an ACTION_VIEW intent;
                    // otherwise the in-app recovery form is shown for the same event slug.
                    String url = ResourceManager.getString(R.string.login_forgot_password_site, mEventSlug);
                    if(!TextUtils.isEmpty(url)){
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        
                    }else{
                        getBaseActivity().switchContent(FormRecoveryPasswordFragment.newInstance(mEventSlug));
                    }
                }
            });
        }
    }

    /**
     * mUser is replaced on each attempt, so values from an earlier attempt are not reused.
     */
    private void connect() {

        // Instance user to authenticate
        mUser = new User();

        // Store values at the time of the login attempt.
        mUser.setName(mEmailField.getText().toString());

        String password;
        if (ResourceManager.getFlag("login_password_disable", mEventSlug)) {
            password = mEmailField.getText().toString();
        } else {
            password = mPasswordField.getText().toString();
        }

        mUser.setPassword(password);

        // Only a complete form reaches doRequest; otherwise the empty-form warning is shown and no
        // request is made.
        if(isDataFilled()){
            doRequest();
        } else {
            showWarningDialog();
        }
    }

    /**
     * TextUtils.isEmpty treats only null or zero-length values as missing, so a name made of
     * spaces passes. With passwords disabled only the name is checked, since the password is a
     * copy of it.
     */
    private boolean isDataFilled() {

        boolean formIsComplete = true;
        
        if (ResourceManager.getFlag("login_password_disable", mEventSlug)) {
            if (TextUtils.isEmpty(mUser.getName())) {
            	formIsComplete = false;
            }
        } else {

        	if (TextUtils.isEmpty(mUser.getName())) {
    			formIsComplete = false;
            } else if(TextUtils.isEmpty(mUser.getPassword())) {
            	formIsComplete = false;
            }
        }
        
        return formIsComplete;
    }

    private void showWarningDialog() {

        new AlertDialog.Builder(getActivity())
                .setMessage(ResourceManager.getString(R.string.login_error_form_empty, mEventSlug))
                .setNeutralButton(android.R.string.yes, null)
                .show();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
        // Both the result code and the request code must match; any other result is handled only
        // by the superclass call above.
        if (resultCode == Activity.RESULT_OK && requestCode == LINKED_IN_REQUEST_CODE) {
        	getBaseActivity().setReturningWithResult(true, getRegisterFragment());
        }
    }

    private Fragment getRegisterFragment() {
        Fragment fragment;
        // A slug other than the application's current event gets the sub-event register form. For
        // the current event, the event_restricted flag chooses the restricted form over the plain
        // one.
        if (!mEventSlug.equals(AppgradeApplication.getCurrentEventSlug())) {
            fragment = SubeventFormRegisterUserFragment.newInstance(mEventSlug);
        } else {
            if (ResourceManager.getFlag("event_restricted", mEventSlug)) {
                fragment = new RestrictedFormRegisterUserFragment();
            } else {
                fragment = new FormRegisterUserFragment();
            }
        }
        return fragment;
    }

}
