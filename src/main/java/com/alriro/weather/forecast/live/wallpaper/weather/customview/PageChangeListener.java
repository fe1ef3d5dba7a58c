package com.alriro.weather.forecast.live.wallpaper.weather.customview;

import android.support.v4.view.ViewPager;

import com.alriro.weather.forecast.live.wallpaper.adapters.LocationPagerAdapter;
import com.alriro.weather.forecast.live.wallpaper.models.location.Address;

import java.util.ArrayList;

/**
 * Hands a page its place when it is selected, and makes the location pager wrap around: resting
 * on the extra page before the first place, it moves to the last place; on the extra page after
 * the last, to the first.
 */
public class PageChangeListener implements ViewPager.OnPageChangeListener {
    private final ViewPager pager;
    private final LocationPagerAdapter adapter;
    private final ArrayList<Address> addresses;

    public PageChangeListener(ViewPager pager, LocationPagerAdapter adapter, ArrayList<Address> addresses) {
        this.pager = pager;
        this.adapter = adapter;
        this.addresses = addresses;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        adapter.updateFragmentData(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        int count = adapter.getCount();
        if (state != ViewPager.SCROLL_STATE_IDLE || count <= addresses.size()) {
            return;
        }
        if (pager.getCurrentItem() == 0) {
            pager.setCurrentItem(count - 2, false);
        } else if (pager.getCurrentItem() == count - 1) {
            pager.setCurrentItem(1, false);
        }
    }
}
