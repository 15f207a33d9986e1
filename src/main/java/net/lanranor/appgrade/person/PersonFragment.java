/*
 * Builds a tabbed person screen whose tabs come from a configured order. onAttach reads that
 * order, creates one PersonListFragment per recognized key and hands the tabs to the base class.
 * Later search and filter changes from the base class are pushed into the "all" list and, when a
 * recommendation tab was built, into that list as well.
 */
package net.lanranor.appgrade.person;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.EntityListFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.framework.model.Tab;
import net.lanranor.util.ResourceManager;

public class PersonFragment extends EntityListFragment
{
	private PersonListFragment mAllListFragment;
	private PersonListFragment mRecommendationListFragment;
	private boolean mHasRecommendation;

	public static PersonFragment newInstance(String type)
	{
		PersonFragment personFragment = new PersonFragment();
		Bundle args = new Bundle();
		args.putString("type", type);
		personFragment.setArguments(args);
		return personFragment;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		this.mEntityName = "person";
		// Without arguments, the entity type defaults to "speaker".
		this.mEntityType = (getArguments() != null) ? getArguments().getString("type") : "speaker";

		List<String> mTabOrder;

		// Participants get a fixed order with recommendations first. Every other type reads a
		// config list named after it, e.g. "speaker_tab_order".
		if (this.mEntityType.equals("participant")) // default participant tab order
		{
			mTabOrder = ResourceManager.getConfigTabOrderList("recommendation,all");
		}
		else
		{
			mTabOrder = ResourceManager.getConfigList(this.mEntityType + "_tab_order");
		}

		if (mTabOrder.size() == 0) // fall back to the default tab order
		{
			mTabOrder = ResourceManager.getConfigTabOrderList("all,recommendation");
		}

		ArrayList<Tab> tabs = new ArrayList<Tab>();

		for (int i = 0; i < mTabOrder.size(); i++)
		{
			// Keys other than "all" and "recommendation" add no tab.
			switch(mTabOrder.get(i))
			{
				case "all":
					this.mAllListFragment = PersonListFragment.newInstance(this.mEntityType);
					tabs.add(new Tab(ResourceManager.getString(R.string.tab_all), mAllListFragment, this.mScreenName + " List"));
				break;

				case "recommendation":
					// The recommendation tab exists only if the database holds at least one
					// recommendation for this person type. Otherwise mRecommendationListFragment
					// stays null and mHasRecommendation stays false, which is why the apply
					// methods check the flag before touching that list.
					this.mHasRecommendation = AppgradeDatabase.getInstance().hasAnyRecommendation("person", this.mEntityType);

					if (this.mHasRecommendation)
					{
						this.mRecommendationListFragment = PersonListFragment.newInstance(this.mEntityType);
						this.mRecommendationListFragment.setRecommendation(true);
						tabs.add(new Tab(ResourceManager.getString(R.string.tab_recommendation), mRecommendationListFragment, this.mScreenName + " List Recommendation"));
					}
				break;
			}
		}

		setTabs(tabs);
	}

	@Override
	protected void applySearch()
	{
		Analytics.sendFilterEvent(mScreenName, mScreenName, mSearch);

		// Changes are forwarded only while the "all" list exists and is visible. Without an "all"
		// tab, neither list receives them.
		if (mAllListFragment != null && mAllListFragment.isVisible())
		{
			mAllListFragment.setSearch(mSearch);

			if (this.mHasRecommendation)
			{
				mRecommendationListFragment.setSearch(mSearch);
			}
		}
	}

	@Override
	protected void applyFilter()
	{
		Analytics.sendFilterEvent(mScreenName, mScreenName, mFilterCategoryIds);
		Analytics.sendFilterEvent(mScreenName, mScreenName, String.valueOf(mFilterFavorite));

		if (mAllListFragment != null && mAllListFragment.isVisible())
		{
			mAllListFragment.setFavorite(mFilterFavorite);
			mAllListFragment.setRecommendation(mFilterRecommendation);
			mAllListFragment.setCategoryIds(mFilterCategoryIds);
			mAllListFragment.update();

			if (this.mHasRecommendation)
			{
				mRecommendationListFragment.setFavorite(mFilterFavorite);
				// The recommendation list keeps its recommendation flag forced to true, whatever
				// mFilterRecommendation says.
				mRecommendationListFragment.setRecommendation(true);
				mRecommendationListFragment.setCategoryIds(mFilterCategoryIds);
				mRecommendationListFragment.update();
			}
		}
	}
}
