/*
 * Builds a two-tab page: a ViewPager holding a ReturnOilFragment and a TaoBaoFragment, with a
 * TabPageIndicator showing their titles. onCreateView only looks up the two views, and
 * onActivityCreated fills the parallel titleList and fragmentList, attaches the adapter and wires
 * the indicator. Each page selection calls refacsh, which passes the refresh on to whichever page
 * is current when that page is a BaseFragment.
 */
package com.solsaren.honeycar.view.mainpage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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

public class MainPageFragment extends BaseFragment implements View.OnClickListener  {

    /**
     * Parallel to fragmentList: index i holds the tab title for the fragment at index i, and its
     * size is the page count the adapter reports.
     */
    private List<String> titleList = new ArrayList<>();
    private List<Fragment> fragmentList = new ArrayList<>();
    private ViewPager vp_main_main;
    private TabPageIndicator indicator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.activity_main_main, container, false);
        vp_main_main = (ViewPager) rootView.findViewById(R.id.vp_main_main);
        indicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);


        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle("商品");
        setBackIcon();

        titleList.add("车品特卖");
        fragmentList.add(new ReturnOilFragment());

        titleList.add("好物推荐");
        fragmentList.add(new TaoBaoFragment());


        // The limit equals the page count (2), so both pages stay alive off-screen instead of
        // being destroyed and rebuilt on every swipe.
        vp_main_main.setOffscreenPageLimit(titleList.size());
        // The child fragment manager is used because the pages are nested inside this fragment.
        FragmentPagerAdapter adapter = new GoogleMusicAdapter(getChildFragmentManager());
        vp_main_main.setAdapter(adapter);

        //注意：ViewPager是由ViewPagerIndicator，所以不能对ViewPager直接设置更改事件方法，需要对ViewPagerIndicator进行更改事件方法。
        indicator.setViewPager(vp_main_main);

        // 当导航栏选择事件结束，调用刷新
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                refacsh();
            }

            public void onPageScrollStateChanged(int i) {
            }

            public void onPageScrolled(int i, float v, int i1) {
            }

        });
    }



    @Override
    public void onClick(View v) {

    }
    
    @Override
	public void refacsh() {
		if (fragmentList != null && fragmentList.size() > 0) {
			// getCurrentItem can index fragmentList directly because the adapter's getItem returns
			// the same entries in the same order.
			Fragment fragment = fragmentList.get(vp_main_main
					.getCurrentItem());
			if (fragment instanceof BaseFragment) {
				((BaseFragment) fragment).refacsh();
			}
		}
	}


    /**
     * ViewPager的页面适配器，标题取自titleList
     */
    class GoogleMusicAdapter extends FragmentPagerAdapter {
        public GoogleMusicAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are upper-cased for the indicator; the Chinese titles added above come
            // through unchanged.
            return titleList.get(position).toUpperCase();
        }

        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            // The count comes from titleList, so titleList and fragmentList must grow together, or
            // getItem or getPageTitle will index past the end of one of them.
            return titleList.size();
        }
    }


    @Override
    public void onSuccess(int requestId, String result) {

    }
}
