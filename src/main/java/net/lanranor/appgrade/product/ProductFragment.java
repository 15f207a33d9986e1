/*
 * Builds the product screen's tabs when the fragment is attached. The tab order is read from
 * config for the entity type, falling back to the default product order. A ProductListFragment is
 * made for each known tab name; premium and recommendation tabs are skipped when the database has
 * nothing for them. Every list made goes into mLists, which search and filter loop over. The "all"
 * list is also kept in mAllList, so the recommendation filter can reach it alone.
 */
package net.lanranor.appgrade.product;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.EntityListFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.framework.model.Tab;
import net.lanranor.model.Config;
import net.lanranor.util.ResourceManager;

/**
 * Hosts the product list as tabs whose order comes from config (premium, all, recommendation by
 * default); the premium and recommendation tabs appear only when the event has such products.
 */
public class ProductFragment extends EntityListFragment {
    /**
     * Every tab's list in tab order; search and filter reach the lists only through this.
     */
    private final List<ProductListFragment> mLists = new ArrayList<>();
    /**
     * Stays null when the tab order has no "all" tab, and applyFilter then skips the
     * recommendation step.
     */
    private ProductListFragment mAllList;

    public static ProductFragment newInstance(String type) {
        ProductFragment fragment = new ProductFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mEntityName = "product";
        // With no arguments the type is "showcase".
        this.mEntityType = getArguments() != null ? getArguments().getString("type") : "showcase";

        // The key is the type followed by the TAB_ORDER suffix. An empty result falls back to the
        // shared product order.
        List<String> tabOrder = ResourceManager.getConfigList(this.mEntityType + Config.TAB_ORDER);
        if (tabOrder.isEmpty()) tabOrder = ResourceManager.getConfigTabOrderList(Config.PRODUCT_TAB_ORDER);

        ArrayList<Tab> tabs = new ArrayList<>();
        // A "continue" skips both the tab and mLists.add, so skipped and unknown names leave no
        // list. A repeated name adds a second tab, and a repeated "all" leaves mAllList pointing
        // at the last one made.
        for (String tab : tabOrder) {
            ProductListFragment list;
            switch (tab) {
                case Config.PREMIUM_TAB:
                    // The premium tab appears only if at least one premium product is stored.
                    if (!AppgradeDatabase.getInstance().hasAnyPremiumProduct()) continue;
                    list = ProductListFragment.newInstance(this.mEntityType);
                    list.setPremium(true);
                    // Each tab's third argument is its analytics screen name, built from
                    // mScreenName as it stands at attach time.
                    tabs.add(new Tab(ResourceManager.getString(R.string.premium_tag), list, this.mScreenName + " List Premium"));
                    break;
                case Config.ALL_TAB:
                    list = mAllList = ProductListFragment.newInstance(this.mEntityType);
                    tabs.add(new Tab(ResourceManager.getString(R.string.tab_all), list, this.mScreenName + " List"));
                    break;
                case Config.RECOMMENDATION_TAB:
                    // Recommendations are looked up for "product" in this entity type.
                    if (!AppgradeDatabase.getInstance().hasAnyRecommendation("product", this.mEntityType)) continue;
                    list = ProductListFragment.newInstance(this.mEntityType);
                    list.setRecommendation(true);
                    tabs.add(new Tab(ResourceManager.getString(R.string.tab_recommendation), list, this.mScreenName + " List Recommendation"));
                    break;
                default:
                    continue;
            }
            mLists.add(list);
        }
        setTabs(tabs);
    }

    @Override
    protected void applySearch() {
        // Reports the search text, then hands it to every list.
        Analytics.sendFilterEvent(mScreenName, mScreenName, mSearch);
        for (ProductListFragment list : mLists) list.setSearch(mSearch);
    }

    @Override
    protected void applyFilter() {
        // Two filter events are sent: one with the category ids and one with the favourite flag as
        // text.
        Analytics.sendFilterEvent(mScreenName, mScreenName, mFilterCategoryIds);
        Analytics.sendFilterEvent(mScreenName, mScreenName, String.valueOf(mFilterFavorite));
        // Only the "all" list follows the recommendation filter; the others keep what they show.
        if (mAllList != null) mAllList.setRecommendation(mFilterRecommendation);
        // Each list gets the favourite flag and category ids, then update() reloads it. mAllList's
        // recommendation flag is set before this loop, so its reload already uses it.
        for (ProductListFragment list : mLists) {
            list.setFavorite(mFilterFavorite);
            list.setCategoryIds(mFilterCategoryIds);
            list.update();
        }
    }
}
