/*
 * Feeds a ViewPager with one AdFragment per BannerAd, passing each banner's image name and links
 * through AdFragment.newInstance.
 */
package com.norribex.pixelcoloring.colorbynumber.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.norribex.pixelcoloring.colorbynumber.dao.BannerAd;

import java.util.List;

public class BannerPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    private List<BannerAd> banners;

    public BannerPagerAdapter(FragmentManager fm, List<BannerAd> banners) {
        super(fm);
        this.banners = banners;
    }

    @Override
    public int getCount() {
        // A null list counts as empty and gives zero pages.
        return banners == null ? 0 : banners.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Positions past the end return null instead of throwing.
        if (position < getCount()) {
            BannerAd banner = banners.get(position);
            return AdFragment.newInstance(banner.getImageUrl(), banner.getLink(), banner.getPlayLink());
        } else {
            return null;
        }
    }
}
