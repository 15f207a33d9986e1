/*
 * Entry screen of the login flow, letting the user choose a visitor or an exhibitor login.
 * onCreate picks the event slug from the arguments or from the application. onCreateView uses that
 * slug in the action bar title, binds the layout and fills its texts. Each button replaces the
 * content with its own next fragment: FormAuthFragment for visitors and
 * LoginExhibitorCredentialFragment for exhibitors.
 */
package net.lanranor.appgrade.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessButton;

public class LoginOptionFragment extends ContentFragment {

    /**
     * Optional argument key; when present, its value overrides the application's current event
     * slug.
     */
    protected static final String EVENT_SLUG = "event_slug";

    @Bind(net.lanranor.smwsp.R.id.overlaid) LinearLayout mOverlaid;
    @Bind(R.id.login_button_visitor) BorderlessButton mButtonLoginVisitor;
    @Bind(R.id.login_button_exhibitor) BorderlessButton mButtonLoginExhibitor;
    @Bind(R.id.login_message_title) TextView mLoginMessageTitle;
    @Bind(R.id.login_message_description) TextView mLoginMessageDescription;
    protected String mEventSlug;

    public LoginOptionFragment() {}

    @OnClick(R.id.login_button_visitor)
    protected void configLoginVisitorScreen() {
        // Both handlers pass new fragments without arguments. The exhibitor path's credential
        // fragment needs none, because it builds its own Bundle for the password step.
        getBaseActivity().switchContent(new FormAuthFragment());
    }

    @OnClick(R.id.login_button_exhibitor)
    protected void configLoginExpositorScreen() {
        getBaseActivity().switchContent(new LoginExhibitorCredentialFragment());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing Bundle or a missing key both fall back to
        // AppgradeApplication.getCurrentEventSlug().
        if (getArguments() != null && getArguments().containsKey(EVENT_SLUG))
            mEventSlug = getArguments().getString(EVENT_SLUG);
        else
            mEventSlug = AppgradeApplication.getCurrentEventSlug();
    }

    @Override
    public View onCreateView(LayoutInflater li, ViewGroup vg,
                             Bundle savedInstanceState) {
        // Relies on onCreate having already set mEventSlug, which the title string receives as its
        // format argument.
        setActionBarTitle();
        View view = li.inflate(R.layout.fragment_login_option,
                vg, false);
        ButterKnife.bind(this, view);
        mOverlaid.setBackgroundColor(AppgradeApplication.mainColor);
        configTextView();
        return view;
    }

    protected void setActionBarTitle() {
        getBaseActivity().configureActionBar(
                ResourceManager.getString(R.string.login_required_title, mEventSlug));
    }

    private void configTextView() {
        mLoginMessageTitle.setText(ResourceManager.getString(
                R.string.login_selection_title));
        mLoginMessageDescription.setText(ResourceManager.getString(
                R.string.login_selection_description));
        mButtonLoginVisitor.setText(ResourceManager.getString(
                R.string.login_selection_visitor_button));
        mButtonLoginExhibitor.setText(ResourceManager.getString(
                R.string.login_selection_exhibitor_button));
    }

}
