/*
 * Hosts the mail screen as a tab container with a single tab holding a MailListFragment, and for a
 * logged-in user, when participant messaging is not disabled, shows an action button that opens a
 * message participant picker. The picker's result, participant ids plus names, replaces the
 * current content with a NewMessageFragment. While resumed, the fragment listens for a local
 * "update_mail_broadcast" and answers it with a toast and a refresh of the list tab. The list
 * fragment is built in onAttach, so it exists before the receiver that refreshes it is registered
 * in onResume.
 */
package net.lanranor.appgrade.mail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.framework.app.TabFragment;
import net.lanranor.framework.model.Tab;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessButton;
import net.lanranor.views.Toast;

public class MailFragment extends TabFragment {
	
	/**
	 * The list shown in the only tab, kept here so the broadcast receiver can call update() on it.
	 */
	private MailListFragment mailFragment;
	private BorderlessButton mActionButton;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// configActionButton looks the button up through getView(), so it runs here, once the view
		// exists, not in onAttach.
		configActionButton();
	}

	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mEntityType = "mail";
        mEntityName = "mail";
        
        // Created at attach time so mailFragment is already set when onResume registers the
        // receiver that uses it.
        mailFragment = MailListFragment.newInstance();

        ArrayList<Tab> tabs = new ArrayList<Tab>();
        // The label is the localized "all" string, and the third argument appends " List" to the
        // inherited mScreenName.
        tabs.add(new Tab(ResourceManager.getString(R.string.tab_all), mailFragment, mScreenName + " List"));

        setTabs(tabs);
    }
	
	@Override
	protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_message_tab_pager, container, false);
    }
	
	@Override
	protected void configActionButton() {
		// Both conditions must hold: logged in for the unified-login event slug and the
		// participant_message_disable flag off; otherwise the button's state from the layout is
		// left untouched.
		if (User.isLoggedIn(AppgradeApplication.getEventSlugWithUnifiedLogin()) && !ResourceManager.getFlag("participant_message_disable")) {
			mActionButton = (BorderlessButton) getView().findViewById(R.id.action_button);
			mActionButton.setVisibility(View.VISIBLE);
			mActionButton.setText(ResourceManager.getString(R.string.mail_new_message));
			mActionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((MainActivity) getBaseActivity()).closeDrawers();
					// Opens the entity list of type "message"; the event slug is passed only when
					// unified login is enabled for the app event, and the pick comes back through
					// onActivityResult.
					Intent intent = new Intent(getActivity(), EntityListActivity.class);
					intent.putExtra("ENTITY_TYPE", "message");
					if (ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug())){
						intent.putExtra("EVENT_SLUG", AppgradeApplication.getAppEventSlug());
					}
					startActivityForResult(intent, 102);
				}
			});
		}
	}
	
	//when from mail participant list selected  participant
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result that carries PARTICIPANTS_ID leads anywhere; a cancelled picker leaves
		// the screen as it was.
		if ((resultCode == Activity.RESULT_OK) && (data.hasExtra("PARTICIPANTS_ID"))) {
			long[] personsId = data.getExtras().getLongArray("PARTICIPANTS_ID");
			String personsName = data.getExtras().getString("PARTICIPANTS_NAME");
			getBaseActivity().switchContent(NewMessageFragment.newInstance(personsId, personsName));
		}
	}
	
	@Override
    public void onResume() {
        super.onResume();
        
        // Paired with the unregister in onPause, so refreshes and toasts only happen while this
        // screen is in the foreground.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdateMailReceiver,
                new IntentFilter("update_mail_broadcast"));
    }
    
    @Override
    public void onPause() {
    	LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateMailReceiver);
    	
    	super.onPause();
    }
    
    /**
     * Each broadcast shows the "mail up to date" toast and then has the list requery through
     * update(), which keeps the scroll position.
     */
    private BroadcastReceiver mUpdateMailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.mail_up_to_date), Toast.LENGTH_SHORT).show();
        	mailFragment.update();
        }
    };
}
