/*
 * Supplies a view pager with a fixed list of fragments and a list of tab titles built once in the
 * constructor. getItem and getCount read the fragment list, while getPageTitle reads the title
 * list at the same position, so the two lists are meant to line up index by index.
 */
package com.calberio.paperboy.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calberio.paperboy.R;
import com.calberio.paperboy.dataobjs.Timeline;
import com.calberio.paperboy.dataobjs.UserProfile;
import com.calberio.paperboy.datatypes.PaperBoyContext;

import java.util.ArrayList;
import java.util.List;

/**
 * HomePageAdapter: Viewpager adapter. Adapts data for view pagers.
 */
public class HomePageAdapter extends FragmentPagerAdapter {
	private final ArrayList<String> pageTitles;
	private final List<Fragment> fragments;
	
	public HomePageAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		
		this.fragments = fragments;
		pageTitles = new ArrayList<String>();
		
		pageTitles.add(PaperBoyContext.getContext().getString(R.string.saved_for_later));
		pageTitles.add(PaperBoyContext.getContext().getString(R.string.most_popular));
		// The "Sponsored" title is added only when a freshly built UserProfile is not premium.
		if(!(new UserProfile().premium)) {
            pageTitles.add("Sponsored");
        }
		pageTitles.add(PaperBoyContext.getContext().getString(R.string.feeds));
		
		// Fragments from index 3 onward each add the name of the Timeline stored under "TIMELINE"
		// in their arguments. A fragment with no arguments adds no title.
		List<Fragment> sf = fragments.subList(3, fragments.size());
		for (Fragment f : sf) {
			if(f.getArguments()!=null){
				pageTitles.add(((Timeline)f.getArguments().getSerializable("TIMELINE")).getName());
			}
		}
	}
	
	@Override
	public Fragment getItem(int position) {
		return this.fragments.get(position);
	}

	@Override
	public CharSequence getPageTitle(int pos){
		return pageTitles.get(pos);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
