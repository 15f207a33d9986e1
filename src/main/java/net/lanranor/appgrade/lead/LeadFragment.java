/*
 * Hosts the lead list screen as two tabs, one for retrieved leads and one for the team's, built in
 * onAttach from the type argument. Search and filter changes from the superclass are logged to
 * analytics and pushed to whichever tab fragment is visible, and the filter reaches only the first
 * tab. A floating button launches the barcode reader, and a successful scan hands the captured
 * text to NavigationManager.openLead.
 */
package net.lanranor.appgrade.lead;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import net.lanranor.R;
import net.lanranor.framework.app.EntityListFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.framework.model.Tab;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.BarcodeReaderActivity;
import net.lanranor.util.ResourceManager;

public class LeadFragment extends EntityListFragment {

    /**
     * Request code for the scanner activity; onActivityResult reacts only to this code with
     * RESULT_OK. It differs from FILTER_REQUEST_CODE, whose results go to the superclass.
     */
    public static final int BARCODE_REQUEST_CODE = 103;
    /**
     * Kept so that applySearch and applyFilter can reach the tab fragments; both are rebuilt on
     * every attach.
     */
    private LeadListFragment mLeadListFragment;
    private LeadTeamListFragment mLeadTeamListFragment;

    /**
     * The type is stored under "type", read in onAttach, and also used to look up the action bar
     * title.
     */
    public static LeadFragment newInstance(final String type) {
        final LeadFragment fragment = new LeadFragment();
        final Bundle arguments = new Bundle();
        arguments.putString("type", type);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With the QR flag set, the button shows a QR icon, otherwise a barcode icon; either way
        // it starts the same scanner.
        if (ResourceManager.getFlag("qr_code_preference_enable")) {
            mFloatingButton.setIconDrawable(getResources().getDrawable(R.drawable.icon_qrcode));
        } else {
            mFloatingButton.setIconDrawable(getResources().getDrawable(R.drawable.icon_barcode));
        }

        mFloatingButton.setVisibility(View.VISIBLE);
        mFloatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final Intent intent = new Intent(getActivity(), BarcodeReaderActivity.class);
                startActivityForResult(intent, BARCODE_REQUEST_CODE);
            }
        });
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        mEntityName = "lead";
        // A missing arguments bundle gives an empty type.
        mEntityType = getArguments() != null ? getArguments().getString("type") : "";
        final ArrayList<Tab> tabs = new ArrayList<>();
        mLeadListFragment = LeadListFragment.newInstance(mEntityType, 0);
        mLeadTeamListFragment = LeadTeamListFragment.newInstance(mEntityType);

        // Both tabs share one analytics name: the screen name plus " List".
        tabs.add(new Tab(ResourceManager.getString(R.string.lead_retrieved_title), mLeadListFragment, mScreenName + " List"));
        tabs.add(new Tab(ResourceManager.getString(R.string.lead_tab_team), mLeadTeamListFragment, mScreenName + " List"));

        setTabs(tabs);
    }

    @Override
    protected void configActionBar() {
        setHasOptionsMenu(true);
        getBaseActivity().setBannerBehavior(View.GONE);
        getBaseActivity().configureActionBar(ResourceManager.getTitle(mEntityType));
    }

    @Override
    protected void applySearch() {
        Analytics.sendFilterEvent(mScreenName, mScreenName, mSearch);

        // Only a visible tab receives the new search and reloads; the other keeps its previous
        // search.
        if (mLeadListFragment != null && mLeadListFragment.isVisible()) {
            mLeadListFragment.setSearch(mSearch);
            mLeadListFragment.update();
        }

        if (mLeadTeamListFragment != null && mLeadTeamListFragment.isVisible()) {
            mLeadTeamListFragment.setSearch(mSearch);
            mLeadTeamListFragment.update();
        }
    }

    @Override
    protected void applyFilter() {
        // Category ids and the favorite flag are sent as two separate filter events.
        Analytics.sendFilterEvent(mScreenName, mScreenName, mFilterCategoryIds);
        Analytics.sendFilterEvent(mScreenName, mScreenName, String.valueOf(mFilterFavorite));

        // Only the retrieved-leads tab takes the favorite filter; the team tab is never updated
        // here.
        if (mLeadListFragment != null && mLeadListFragment.isVisible()) {
            mLeadListFragment.setFavorite(mFilterFavorite);
            mLeadListFragment.update();
        }
    }

    /**
     * Lead PreView
     * @param requestCode requestCode
     * @param resultCode resultCode
     * @param data data
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with this request code is handled here, and every result
        // reaches the superclass first.
        if (resultCode == Activity.RESULT_OK && requestCode == BARCODE_REQUEST_CODE) {
            // The scanned text stored under "captured_text" is passed unchanged to openLead.
            final String result = data.getExtras().getString("captured_text");
            NavigationManager.openLead(getBaseActivity(), result);
        }
    }

}
