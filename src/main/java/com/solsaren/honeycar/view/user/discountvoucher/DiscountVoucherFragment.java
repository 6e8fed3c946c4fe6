/*
 * Builds a tabbed page. onActivityCreated first asks addTabs to fill the parallel title and page
 * lists, then backs a ViewPager with them and binds the TabPageIndicator. A subclass changes the
 * title and the pages by overriding addTabs alone. Both lists must get the same number of entries,
 * because titles are looked up by page position.
 */
package com.solsaren.honeycar.view.user.discountvoucher;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.view.BaseFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的折扣券：未使用/已使用/已过期三个标签页
 */
public class DiscountVoucherFragment extends BaseFragment {

	private List<String> titleList = new ArrayList<>();
	private List<Fragment> fragmentList = new ArrayList<>();
	private ViewPager vp_main_main;
	private TabPageIndicator indicator;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_main_main, container, false);
		vp_main_main = (ViewPager) rootView.findViewById(R.id.vp_main_main);
		indicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setBackIcon();
		addTabs(titleList, fragmentList);

		// The limit equals the tab count, so every page stays alive once it has been created.
		vp_main_main.setOffscreenPageLimit(titleList.size());
		// The child fragment manager owns the pages, because they live inside this fragment.
		vp_main_main.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public CharSequence getPageTitle(int position) {
				return titleList.get(position);
			}

			@Override
			public Fragment getItem(int position) {
				return fragmentList.get(position);
			}

			@Override
			public int getCount() {
				return fragmentList.size();
			}
		});
		// This runs after setAdapter because the indicator reads its tabs from the pager's
		// adapter.
		indicator.setViewPager(vp_main_main);
	}

	/**
	 * 标题与三个标签页（GoodsBoxFragment换成服务券的）
	 */
	protected void addTabs(List<String> titleList, List<Fragment> fragmentList) {
		setTitle("我的折扣券");
		titleList.add("未使用");
		fragmentList.add(new DiscountNoUsedFragment());
		titleList.add("已使用");
		fragmentList.add(new DiscountHasUsedFragment());
		titleList.add("已过期");
		fragmentList.add(new DiscountHasOverdueFragment());
	}

	@Override
	public void refacsh() {

	}
}
