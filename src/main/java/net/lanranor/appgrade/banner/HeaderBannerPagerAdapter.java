package net.lanranor.appgrade.banner;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * The pages of the banner at the top of a list: one advertisement each.
 */
public class HeaderBannerPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Long> mAdvertisementIds = new ArrayList<>();

    public HeaderBannerPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void setAdvertisementIds(ArrayList<Long> advertisementIds) {
        mAdvertisementIds = advertisementIds;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return HeaderBannerFragment.newInstance(mAdvertisementIds.get(position));
    }

    @Override
    public int getCount() {
        return mAdvertisementIds.size();
    }
}
