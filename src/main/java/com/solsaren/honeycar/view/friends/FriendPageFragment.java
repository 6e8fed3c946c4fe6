/*
 * Hosts three friend tabs in a ViewPager with a tab indicator: all friends, new friends and friend
 * ranking. Refresh requests and options-menu selections are forwarded to whichever child fragment
 * is currently shown. The second tab shows a small dot icon while the stored invitation or
 * friendInContacts counter is positive. Selecting that tab zeroes the invitation counter and
 * redraws the tabs.
 */
package com.solsaren.honeycar.view.friends;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.util.DensityUtil;
import com.solsaren.honeycar.util.SPUtil;
import com.solsaren.honeycar.view.BaseFragment;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的好友列表
 */
public class FriendPageFragment extends BaseFragment implements View.OnClickListener {
    private ViewPager vp_main_main;
    private TabPageIndicator indicator;

    /**
     * Parallel to fragmentList: entry i is the title of the page at fragmentList index i, and the
     * adapter's page count comes from this list.
     */
    private List<String> titleList = new ArrayList<String>();
    private List<Fragment> fragmentList = new ArrayList<Fragment>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_friend_main,
                container, false);
        vp_main_main = (ViewPager) rootView.findViewById(R.id.vp_main_main);
        indicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle("我的好友");
        setBackIcon();

        // The order of these adds fixes the tab indices, and index 1 is the tab that
        // getIconDrawable and onPageSelected handle specially.
        titleList.add("全部好友");
        fragmentList.add(new FriendsFragment());
        titleList.add("新的朋友");
        fragmentList.add(new NewFriendsFragment());
        titleList.add("好友排行");
        fragmentList.add(new FriendRankingFragment());

        // A limit equal to the tab count keeps all three pages alive offscreen, so switching tabs
        // does not recreate their views.
        vp_main_main.setOffscreenPageLimit(titleList.size());
        FragmentPagerAdapter adapter = new GoogleMusicAdapter(
                getChildFragmentManager());
        vp_main_main.setAdapter(adapter);
        indicator.setViewPager(vp_main_main);
        indicator
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {
                        // Refreshes the newly selected page only when it matches the pager's
                        // current item.
                        if (position == vp_main_main.getCurrentItem()) {
                            refacsh();
                        }
                        if (position == 1) {
                            // Opening the new-friends tab resets the invitation counter, and the
                            // redraw below recomputes that tab's dot.
                            SPUtil.putUserinfo(mContext, "invitation", 0);
                        }

                        indicator.notifyDataSetChanged();
                    }

                    @Override
                    public void onPageScrolled(int position,
                                               float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
    }

    class GoogleMusicAdapter extends FragmentPagerAdapter implements
            IconPagerAdapter {
        public GoogleMusicAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position).toUpperCase();
        }

        @Override
        public int getCount() {
            return titleList.size();
        }

        @Override
        public int getIconResId(int index) {
            // Every tab returns 0 here; the only icon comes from getIconDrawable.
            return 0;
        }

        @Override
        public Drawable getIconDrawable(int index) {
            Drawable localDrawable = null;
            switch (index) {
                // Only index 1 can carry an icon; every other index returns null, so no icon is
                // drawn.
                case 1:
                    int invitation = SPUtil.getUserinfo(mContext, "invitation", 0);
                    int friendInContacts = SPUtil.getUserinfo(mContext, "friendInContacts", 0);
                    if (invitation > 0 || friendInContacts > 0) {
                        localDrawable = getResources().getDrawable(R.drawable.shape_have_message);
                        // A shape drawable needs explicit bounds to have a size, here a 5 dp
                        // square converted to pixels.
                        localDrawable.setBounds(0, 0, DensityUtil.dip2px(mContext, 5), DensityUtil.dip2px(mContext, 5));
                    }
            }
            return localDrawable;
        }
    }

    // 设置刷新
    @Override
    public void refacsh() {
        // Delegates to the visible child, and only when that child is a BaseFragment.
        if (fragmentList != null && fragmentList.size() > 0) {
            Fragment currentFragment = fragmentList.get(vp_main_main
                    .getCurrentItem());
            if (currentFragment instanceof BaseFragment) {
                ((BaseFragment) currentFragment).refacsh();
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onSuccess(int requestId, String result) {
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (fragmentList == null || fragmentList.size() <= 0)
            return true;
        Fragment currentFragment = fragmentList.get(vp_main_main
                .getCurrentItem());
        // The visible tab's own handler decides whether the selection is consumed.
        return currentFragment.onOptionsItemSelected(item);
    }
}
