/*
 * Pager adapter that serves fragments straight from the list given at construction, with the page
 * count equal to the list size.
 */
package com.solsaren.honeycar.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 以Fragment列表为页的ViewPager适配器
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;

	public ViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	/**
	 * 嵌在fragment中时使用它的子FragmentManager
	 */
	public ViewPagerAdapter(Fragment fragment, List<Fragment> fragments) {
		// For pages inside a fragment, the host's child manager ties the pages' lifecycle to the
		// host.
		this(fragment.getChildFragmentManager(), fragments);
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
