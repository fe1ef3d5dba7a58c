/*
 * Pages one HomeFragment per saved Address. With two or more addresses the pager gets two extra
 * end pages: position 0 shows the last address and position size + 1 the first. getRealPosition
 * maps any pager position to its list index. Fragments are created lazily in getItem and cached by
 * pager position, and refreshFragment and updateFragmentData push a changed address into a cached
 * fragment. saveState returns null, so the adapter keeps no fragment state across a save.
 */
package com.alriro.weather.forecast.live.wallpaper.adapters;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.alriro.weather.forecast.live.wallpaper.fragments.HomeFragment;
import com.alriro.weather.forecast.live.wallpaper.models.location.Address;

import java.util.ArrayList;

public class LocationPagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<Address> locations = new ArrayList<>();

        /**
         * Keyed by pager position, so each end page has its own fragment even though it shows the
         * same address as a real page.
         */
        SparseArray<Fragment> fragments = new SparseArray<>();

        private boolean loopEnabled = true;

        public LocationPagerAdapter(FragmentManager fragmentManager,
                                    ArrayList<Address> locations){
            super(fragmentManager);
            this.locations = locations;

            // A null list is replaced with an empty one so counts and lookups start from zero.
            if (this.locations == null) {
                this.locations = new ArrayList<>();
            }

            resetFragments();
        }

    // With more than one location, an extra page is added at each end so the pager wraps around.
    private void resetFragments(){
        fragments.clear();
        int count = locations.size();
        // Example: 3 addresses give 5 slots, 0 to 4; a single address gives 1 slot with no extra
        // pages.
        count = count > 1 ? count + 2 : count;
        for (int i = 0; i < count; i++){
            fragments.put(i, null);
        }
    }

    @Override
    public Fragment getItem(int position) {

            int realPosition = getRealPosition(position);

            if (fragments.get(position) == null){
                HomeFragment weatherFragment = HomeFragment
                        .newInstance(locations.get(realPosition), position != 1, realPosition);
                fragments.put(position, weatherFragment);
            }
            return fragments.get(position);
        }

        public int getRealPosition(int position){
        int location;
            int size = locations.size();
            // Example with 3 addresses: position 0 maps to 2, position 4 to 0 and position 2 to 1.
            // With one address the only position, 0, maps to 0.
            if (position == 0){
                location = size - 1;
            } else if (position == size + 1){
                location = 0;
            } else {
                location = position - 1;
            }
            return location;
        }

        @Override
        public int getCount() {
            int size = locations.size();

            return size > 1 ? size + 2 : size;
        }

        public void refreshFragment(int position){
            int refreshedPosition;
            int size = locations.size();
            // Only real pages (1 to size) are updated and refreshed; the end pages leave this flag
            // false and are skipped.
            boolean refreshFragment = false;

            if (position == 0){
                refreshedPosition = size - 1;
            } else if (position == size + 1){
                refreshedPosition = 0;
            } else {
                refreshedPosition = position - 1;
                refreshFragment = true;
            }

            if (fragments.get(position) != null && refreshFragment) {
                ((HomeFragment) fragments.get(position))
                    .updateAddress(locations.get(refreshedPosition), refreshedPosition == 0);
                ((HomeFragment) fragments.get(position)).onRefresh();
            }


        }

        /**
         * Uses the same mapping as getRealPosition but updates any cached page, end pages
         * included, and does not call onRefresh.
         */
        public void updateFragmentData(int position){
            int refreshedPosition;
            int size = locations.size();

            if (position == 0){
                refreshedPosition = size - 1;
            } else if (position == size + 1){
                refreshedPosition = 0;
            } else {
                refreshedPosition = position - 1;
            }

            if (fragments.get(position) != null) {
                ((HomeFragment) fragments.get(position))
                        .updateAddress(locations.get(refreshedPosition),
                                refreshedPosition == 0);
            }
        }

        public int getLocationCount(){
            if (locations == null){
                return 0;
            }
            return locations.size();
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }
