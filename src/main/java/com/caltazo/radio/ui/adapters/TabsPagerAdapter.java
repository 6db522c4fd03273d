/*
 * Feeds a two-page ViewPager with fragments that are already attached to the fragment manager,
 * finding each one by the container id at its index in the given list.
 */
package com.caltazo.radio.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class TabsPagerAdapter extends FragmentPagerAdapter {
    FragmentManager fragmentManager;
    ArrayList<Integer> pageIds;
    public TabsPagerAdapter(FragmentManager fm, ArrayList<Integer> ids) {
        super(fm);
        fragmentManager = fm;
        pageIds = ids;
    }

    /**
     * Positions 0 and 1 look up the fragment whose container id sits at that index of pageIds;
     * findFragmentById returns null when no fragment is there, and any other position returns null
     * too.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return fragmentManager.findFragmentById(pageIds.get(position));
            case 1:
                return fragmentManager.findFragmentById(pageIds.get(position));
            default:
                return null;
        }
    }

    /**
     * The count is fixed at two, so pageIds needs at least two entries.
     */
    @Override
    public int getCount() {
        return 2;
    }
}
