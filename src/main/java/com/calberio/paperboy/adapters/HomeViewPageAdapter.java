/*
 * Serves supplied fragments as pager pages, with titles taken from a parallel list matched by
 * index. A null fragment list gives zero pages, and titles needs at least as many entries as there
 * are fragments.
 */
package com.calberio.paperboy.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class HomeViewPageAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;
    private final ArrayList<String> titles;

    public HomeViewPageAdapter(FragmentManager fragmentManager, List<Fragment> fragments, ArrayList<String> titles) {
        super(fragmentManager);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return (fragments != null ? fragments.size() : 0);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
