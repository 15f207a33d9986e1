package net.lanranor.appgrade;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.lanranor.R;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.util.ResourceManager;

/**
 * What a menu row of a module this version of the app does not know shows.
 */
public class UnknownEntityFragment extends ContentFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.app_name));
        TextView textView = new TextView(getActivity());
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(48, 48, 48, 48);
        textView.setText(ResourceManager.getString(R.string.unknown_entity_message));
        return textView;
    }
}
