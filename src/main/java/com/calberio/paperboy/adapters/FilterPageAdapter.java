/*
 * Serves a supplied list of fragments as pager pages, titling each page from the "article_title"
 * entry in that fragment's arguments.
 */
package com.calberio.paperboy.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FilterPageAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;

    public FilterPageAdapter(FragmentManager supportFragmentManager, List<Fragment> fragments) {
        super(supportFragmentManager);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every fragment must carry arguments holding "article_title"; otherwise this throws
        // NullPointerException.
        return fragments.get(position).getArguments().get("article_title").toString();
    }
}
