/*
 * Builds the favorites screen as tabs, one for each suitable main-menu row in the database.
 * onAttach sets the entity name and type. onCreate then reads each row's mode and link and keeps
 * rows whose mode is one of five entity kinds. For each kept row it creates the matching list
 * fragment with the link as its type, adding a title from ResourceManager and an analytics label,
 * and passes the tabs to setTabs in cursor order. showEmptyView swaps the tabs and pager for a
 * favorites-specific empty message.
 */
package net.lanranor.appgrade.favorite;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import java.util.ArrayList;

import net.lanranor.R;
import net.lanranor.appgrade.company.CompanyListFragment;
import net.lanranor.appgrade.ongoing.OnGoingListFragment;
import net.lanranor.appgrade.person.PersonListFragment;
import net.lanranor.appgrade.product.ProductListFragment;
import net.lanranor.appgrade.subevent.SubeventListFragment;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.TabFragment;
import net.lanranor.framework.model.Tab;
import net.lanranor.util.ResourceManager;

public class FavoriteFragment extends TabFragment {

    /**
     * Menu type passed to retrieveMenuByType to select the rows that become tabs.
     */
    public static final String TYPE_MAIN_MENU = "main_menu";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set in onAttach, so both values are in place before onCreate runs.
        mEntityName = "favorite";
        mEntityType = "favorite";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Rows whose mode is not in this list are skipped and produce no tab.
        ArrayList<String> favoritableEntities = new ArrayList<>();
        favoritableEntities.add("subevent");
        favoritableEntities.add("company");
        favoritableEntities.add("ongoing");
        favoritableEntities.add("person");
        favoritableEntities.add("product");

        // The cursor is walked once and closed after the loop. If there are no rows, setTabs
        // receives an empty list.
        Cursor cursor = AppgradeDatabase.getInstance().retrieveMenuByType(TYPE_MAIN_MENU);

        ArrayList<Tab> tabs = new ArrayList<>();

        while (cursor.moveToNext()) {
            // The "mode" column picks the fragment kind; the "link" column becomes the fragment's
            // type, its title key and its analytics suffix.
            String entity = cursor.getString(cursor.getColumnIndex("mode"));
            String type = cursor.getString(cursor.getColumnIndex("link"));
            // The analytics label capitalises only the first letter of the link. For example,
            // "speakers" gives "Favorite Tab Speakers". An empty link gives "Favorite Tab ".
            String analytics = "Favorite Tab " + (type.isEmpty() ? "" : Character.toUpperCase(type.charAt(0)) + type.substring(1));
            if (favoritableEntities.contains(entity)) {
                switch (entity) {
                    case "subevent":
                        tabs.add(new Tab(ResourceManager.getTitle(type), setSubeventFragment(type), analytics));
                        break;
                    case "company":
                        tabs.add(new Tab(ResourceManager.getTitle(type), setCompanyFragment(type), analytics));
                        break;
                    case "ongoing":
                        tabs.add(new Tab(ResourceManager.getTitle(type), setOnGoingFragment(type), analytics));
                        break;
                    case "person":
                        tabs.add(new Tab(ResourceManager.getTitle(type), setPersonFragment(type), analytics));
                        break;
                    case "product":
                        tabs.add(new Tab(ResourceManager.getTitle(type), setProductFragment(type), analytics));
                        break;
                }
            }
        }
        cursor.close();
        // Tabs keep the order of the menu rows as returned by the query.
        setTabs(tabs);
    }

    private Fragment setSubeventFragment(String type) {
        // The subevent list is the only kind built with two extra boolean arguments, both false
        // here.
        SubeventListFragment subeventFragment = SubeventListFragment.newInstance(type, false,false);
        subeventFragment.setFavorite(true);
        return subeventFragment;
    }

    private Fragment setProductFragment(String type) {
        ProductListFragment productListFragment = ProductListFragment.newInstance(type);
        productListFragment.setFavorite(true);
        return productListFragment;
    }

    private Fragment setCompanyFragment(String type) {
        CompanyListFragment companyListFragment = CompanyListFragment.newInstance(type);
        companyListFragment.setFavorite(true);
        return companyListFragment;
    }

    private Fragment setOnGoingFragment(String type) {
        // Unlike the other four kinds, there is no setFavorite call here; the ongoing list is
        // created with the extra argument 1 instead.
        return OnGoingListFragment.newInstance(type, 1);
    }

    private Fragment setPersonFragment(String type) {
        PersonListFragment personListFragment = PersonListFragment.newInstance(type);
        personListFragment.setFavorite(true);
        return personListFragment;
    }

    @Override
    protected void showEmptyView() {
        mTabLayout.setVisibility(View.GONE);
        mViewPager.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);
        mEmptyTitle.setText(ResourceManager.getString(R.string.favorite_empty_title));
        mEmptyDescription.setText(ResourceManager.getString(R.string.favorite_empty_description));
        mEmptyImage.setImageResource(R.drawable.favorite_empty_image);
    }
}
