/*
 * Backs a pager with a fragment list supplied by the caller. The page count and the items come
 * straight from that list, and each page's title is read from its fragment's arguments.
 */
package com.calberio.paperboy.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FilterPageAdapter extends FragmentPagerAdapter {
    /**
     * The caller's list is kept without copying. Changes to it show through once the pager is
     * notified.
     */
    private final List<Fragment> fragments;

    public FilterPageAdapter( FragmentManager fm, List<Fragment> fragments ) {
        super(fm);
        this.fragments = fragments;
    }

    /*
     * Will return the title of the article for the page indicators
     */
    @Override
    public CharSequence getPageTitle( int position ) {

        // Every fragment needs arguments containing "article_title". Missing arguments or a
        // missing key throws NullPointerException.
        return fragments.get(position)
                .getArguments()
                .get("article_title")
                .toString();
    }

    @Override
    public Fragment getItem( int position ) {
        // FragmentPagerAdapter asks for this only when no fragment exists yet for the position;
        // after that the manager's instance is reused, so replacing a list entry does not replace
        // a page already created.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

}
