/*
 * Builds a product's detail screen. onCreate loads the product by the id argument and fills the
 * base-class fields mEntity, mModuleType and mScreenName. onCreateView inflates the layout, sets
 * the title, subtitle and image pager, then adds the about, company and hyperlink cards through
 * inherited helpers. The options menu shows the favourite state and saves changes to it. Every
 * view and menu method reads mProduct, so onCreate must have run first.
 */
package net.lanranor.appgrade.product;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.model.Product;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.ResourceManager;

/**
 * Detail screen of a product: its images in a pager (each opens the gallery), its code and brand,
 * what it is, its exhibitor and stand, and the favourite mark.
 */
public class ProductDetailFragment extends DetailFragment {

    /**
     * Loaded once in onCreate and read by every later callback; it is never reloaded while the
     * fragment lives.
     */
    private Product mProduct;

    public static ProductDetailFragment newInstance(long id) {
        ProductDetailFragment fragment = new ProductDetailFragment();
        Bundle b = new Bundle();
        // Stored under the base class's OBJECT_ID key, which onCreate reads back.
        b.putLong(OBJECT_ID, id);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProduct = Product.retrieveData(getArguments().getLong(OBJECT_ID));
        // The same product is also handed to the base class as its entity.
        mEntity = mProduct;
        mModuleType = "Product";
        // A product named "Lamp" gives "Product Detail - Lamp".
        mScreenName = mModuleType + " Detail - " + mProduct.getName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_detail, container, false);
        view.findViewById(R.id.header_background).setBackgroundColor(AppgradeApplication.mainColor);
        // The inflater and the information layout are kept in base-class fields before any card is
        // added below.
        mInflater = inflater;
        mLinearLayoutInformation = (LinearLayout) view.findViewById(R.id.linearLayoutInformation);
        getBaseActivity().configureActionBar(ResourceManager.getString("showcase_detail"));
        // Without this the options callbacks below are never called, and the favourite item would
        // not appear.
        setHasOptionsMenu(true);

        ((TextView) view.findViewById(R.id.textViewTitle)).setText(mProduct.getName());
        // TextUtils.isEmpty covers both null and "". Brand "Nova" with code "42" gives "Nova 42";
        // no brand gives just "42".
        String subtitle = TextUtils.isEmpty(mProduct.getBrand()) ? mProduct.getCod() : mProduct.getBrand() + " " + mProduct.getCod();
        ((TextView) view.findViewById(R.id.textViewSubtitle)).setText(subtitle);
        // The pager is hidden outright when the product has no images.
        configImagePager((ViewPager) view.findViewById(R.id.product_image_pager));

        addAboutCard(mProduct.getInfo());
        // The company card is added only for a company with a non-zero id. The stand row sits
        // inside that card, so a product with no company shows no stand either.
        if (mProduct.getCompany() != null && mProduct.getCompany().getId() != 0) {
            LinearLayout card = addCard(ResourceManager.getString(R.string.section_company));
            addCompanyView(card, mProduct.getCompany().getName(), mProduct.getCompany().getId(), mProduct.getCompany().getPhoto());
            addFloorplanView(card, ResourceManager.getString(R.string.detail_title_stand), mProduct.getPlaceName(), mProduct.getPlace());
        }
        addHyperlinksCard(mProduct.getHyperlinks());
        return view;
    }

    /**
     * Reads image sources the same way GalleryFragment does, so page indexes here line up with
     * that pager's positions.
     */
    private void configImagePager(ViewPager pager) {
        final List<String> images = new ArrayList<>();
        Cursor cursor = Product.retrieveProductImages(mProduct.getId());
        while (cursor.moveToNext()) images.add(cursor.getString(cursor.getColumnIndex("source")));
        cursor.close();
        // With no images nothing is set on the pager; it is only hidden.
        if (images.isEmpty()) {
            pager.setVisibility(View.GONE);
            return;
        }
        // The child fragment manager is used because the page fragments live inside this fragment.
        // The state adapter drops off-screen pages and rebuilds them from saved state.
        pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each page gets its source, its own index and the product id, which is what a
                // gallery opened at that image needs.
                return ImageTopFragment.newInstance(images.get(position), position, mProduct.getId());
            }

            @Override
            public int getCount() {
                return images.size();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_entity_person_detail, menu);
        // The bookmarks map entry "favorite" is turned into a boolean. Both the checked state and
        // the star icon follow that one value.
        boolean favorite = getBooleanFavorite(mProduct.getBookmarks().get("favorite"));
        menu.findItem(R.id.menu_favorite).setChecked(favorite);
        menu.findItem(R.id.menu_favorite).setIcon(getStar(favorite));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Saving the favourite does not stop the item from also reaching the base class's handler.
        if (item.getItemId() == R.id.menu_favorite) saveFavorite(item, mProduct);
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getPageName() {
        return mScreenName;
    }
}
