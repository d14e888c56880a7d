/*
 * Backs a ViewPager with a list of fragments, so page n is the n-th fragment.
 */
package com.ds.sm.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of a ViewPager, one fragment each, in list order.
 */
public class TabNavigationAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragments;

	public TabNavigationAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		// Kept by reference, so the list's order fixes the page order and its size fixes the page
		// count.
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter asks for a position only when its FragmentManager holds no fragment
		// for that page yet.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
