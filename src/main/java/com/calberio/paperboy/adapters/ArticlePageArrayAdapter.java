/*
 * Pages through articles by id, creating a new ArticlePageFragment for each position with its id
 * stored under "article_id" in the fragment's arguments. getItemPosition returns POSITION_NONE, so
 * every page is rebuilt after notifyDataSetChanged. destroyItem removes the fragment in its own
 * transaction before the base class does its own cleanup. The id list is held by reference, so a
 * change to it must be followed by notifyDataSetChanged.
 */
package com.calberio.paperboy.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.calberio.paperboy.fragments.ArticlePageFragment;

import java.util.ArrayList;

public class ArticlePageArrayAdapter extends FragmentStatePagerAdapter {
    private final ArrayList<String> articleIds;

    public ArticlePageArrayAdapter(FragmentManager fragmentManager, ArrayList<String> articleIds) {
        super(fragmentManager);
        this.articleIds = articleIds;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        FragmentManager manager = ((Fragment) object).getFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        trans.remove((Fragment) object);
        // commitAllowingStateLoss lets the removal go through even after the host has saved its
        // state, where commit would throw; the removal may then be missing after a restore.
        trans.commitAllowingStateLoss();
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return articleIds.size();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        try {
            fragment = new ArticlePageFragment();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // The position must lie within articleIds; the pager asks only for positions below
        // getCount.
        String articleId = articleIds.get(position);
        Bundle args = new Bundle();
        args.putString("article_id", articleId);
        fragment.setArguments(args);
        return fragment;
    }

    // Forces pages to be recreated whenever the data set changes
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
