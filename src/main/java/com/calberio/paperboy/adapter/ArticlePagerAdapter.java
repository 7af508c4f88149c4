/*
 * Supplies a ViewPager with one ArticlePageFragment per article id. Each fragment gets the id and
 * a flag saying whether that page shows an ad. The ad spacing is read from remote config once, in
 * the constructor, so a later config change only takes effect in a new adapter.
 */
package com.calberio.paperboy.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.calberio.paperboy.fragments.ArticlePageFragment;
import com.calberio.paperboy.utils.RemoteConfigManager;

import java.util.ArrayList;

/**
 * Adapter to article pager fragment
 */

public class ArticlePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Held by reference, so the list's current order and size define the pages.
     */
    private final ArrayList<String> articleIds;

    private int adInterval;

    public ArticlePagerAdapter(FragmentManager fm, ArrayList<String> articleIds) {
        super(fm);
        this.articleIds = articleIds;
        adInterval = RemoteConfigManager.getInstance().getPagerAdFrequency();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        try {
            fragment = new ArticlePageFragment();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        String articleId = articleIds.get(position);
        Bundle args = new Bundle();
        args.putString("article_id", articleId);
        // The interval is a modulus and must be non-zero. With an interval of 5, positions 3, 8
        // and 13 show an ad; with an interval of 3 or less, no position does.
        args.putBoolean("show_ad", position % adInterval == 3);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return articleIds.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        FragmentManager fragmentManager = fragment.getFragmentManager();
        // The fragment is removed in its own transaction before the base class runs.
        // commitAllowingStateLoss lets this commit go through even after the host has saved its
        // state.
        FragmentTransaction trans = fragmentManager.beginTransaction();
        trans.remove(fragment);
        trans.commitAllowingStateLoss();
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged treat every page as gone, so all pages are
        // rebuilt with fresh arguments.
        return POSITION_NONE;
    }
}
