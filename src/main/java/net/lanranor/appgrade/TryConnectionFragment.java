/*
 * Retry screen that shows no-connection texts and a retry button. It is built either with a
 * navigation name and mode or with a URL. The button checks Reachability and, only when connected,
 * calls openFragment. openFragment pops the back stack and, for the name/mode kind, opens that
 * target through NavigationManager.
 */
package net.lanranor.appgrade;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import net.lanranor.R;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;

public class TryConnectionFragment extends ContentFragment {

    /**
     * Bundle keys. Besides TITLE, the two factories set different keys, and openFragment tells the
     * kinds apart by whether URL is null.
     */
    public static String TITLE = "title", NAME ="name", MODE="mode", URL="url";

    public static TryConnectionFragment newInstance(String title, String name, String mode) {

        TryConnectionFragment noConnectionFragment = new TryConnectionFragment();

        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(MODE, mode);
        args.putString(NAME, name);
        noConnectionFragment.setArguments(args);

        return noConnectionFragment;
    }

    public static Fragment newInstance(String title, String url) {

        TryConnectionFragment noConnectionFragment = new TryConnectionFragment();

        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(URL, url);
        noConnectionFragment.setArguments(args);

        return noConnectionFragment;
    }

    public TryConnectionFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String title = getArguments().getString(TITLE);

        getBaseActivity().configureActionBar(title);
        // Hides the banner while this screen is shown.
        getBaseActivity().setBannerBehavior(View.GONE);

        View view = inflater.inflate(R.layout.fragment_no_connection, null, false);

        TextView message = (TextView) view.findViewById(R.id.no_connection_title);
        message.setText(ResourceManager.getString(R.string.no_connection_alt));

        message = (TextView) view.findViewById(R.id.no_connection_message);
        message.setText(ResourceManager.getString(R.string.no_connection_message));

        Button connect = (Button) view.findViewById(R.id.button_try_connection);
        connect.setText(ResourceManager.getString(R.string.button_retry));
        connect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // While still offline, the tap does nothing and the screen stays.
                if (Reachability.isConnected()){
                    openFragment();
                }
            }
        });
        return view;
    }

    @SuppressWarnings("WeakerAccess")
    public void openFragment(){

        // Name/mode instance: pops the back stack first, then opens NAME and MODE through
        // NavigationManager.
        if (getArguments().getString(URL) == null) {
            BaseActivity baseActivity = (BaseActivity)getActivity();

            baseActivity.getSupportFragmentManager().popBackStackImmediate();
            NavigationManager.open(baseActivity,
                    getArguments().getString(NAME),
                    getArguments().getString(MODE));
        } else {
            // URL instance: popping alone returns to the screen beneath.
            getActivity().getSupportFragmentManager().popBackStackImmediate();
        }
    }

}
