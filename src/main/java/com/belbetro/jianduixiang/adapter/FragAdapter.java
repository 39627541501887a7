/*
 * Serves a caller-supplied fragment list to a ViewPager by index; FragmentPagerAdapter keeps each
 * fragment it creates in the manager, so the order of the list fixes each page's position.
 */
package com.belbetro.jianduixiang.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class FragAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;

	public FragAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
		super(fragmentManager);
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
}
