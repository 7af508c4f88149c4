/*
 * Serves a fixed set of fragments to a ViewPager, each page with a title at the same index. Both
 * lists are copied into lists the adapter owns, and updatePages swaps their contents in place.
 */
package com.calberio.paperboy.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TitledPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private List<String> titles;

    public TitledPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        // Copying means later changes to the caller's lists don't reach the adapter.
        this.fragments = new ArrayList<>(fragments);
        this.titles = new ArrayList<>(titles);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Return the title for the page indicators
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    /**
     * Both lists are cleared and refilled; titles must be at least as long as fragments, because
     * getPageTitle indexes by the same position.
     */
    public void updatePages(List<Fragment> fragments, List<String> titles) {

        this.fragments.clear();
        this.fragments.addAll(fragments);
        this.titles.clear();
        this.titles.addAll(titles);
    }
}
