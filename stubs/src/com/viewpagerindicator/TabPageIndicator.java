/*
 * Stand-in for ViewPagerIndicator's TabPageIndicator (com.viewpagerindicator): a small working tab
 * strip. It shows one tab per page of its ViewPager, titled by the adapter's getPageTitle (and, for
 * an IconPagerAdapter, with the icon resource on the left and the icon drawable on the right), marks
 * the current page's tab as selected, selects the page when its tab is clicked, follows the pager's
 * page changes and passes them on to the listener given to setOnPageChangeListener.
 * notifyDataSetChanged rebuilds the tabs.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private static final ColorStateList TAB_TEXT = new ColorStateList(
            new int[][] { { android.R.attr.state_selected }, {} },
            new int[] { Color.rgb(0xE8, 0x4E, 0x40), Color.rgb(0x66, 0x66, 0x66) });

    private final LinearLayout tabLayout;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabLayout = new LinearLayout(context);
        addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Setting the same pager again still rebuilds the tabs here, where the library returns at
     * once. A pager without an adapter fails with a NullPointerException in notifyDataSetChanged,
     * where the library throws IllegalStateException.
     */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void notifyDataSetChanged() {
        tabLayout.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        IconPagerAdapter iconAdapter = adapter instanceof IconPagerAdapter ? (IconPagerAdapter) adapter : null;
        for (int i = 0; i < adapter.getCount(); i++) {
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(24, 20, 24, 20);
            tab.setTextColor(TAB_TEXT);
            if (iconAdapter != null) {
                Drawable left = iconAdapter.getIconResId(i) != 0
                        ? getResources().getDrawable(iconAdapter.getIconResId(i)) : null;
                if (left != null) {
                    left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());
                }
                tab.setCompoundDrawables(left, null, iconAdapter.getIconDrawable(i), null);
                tab.setCompoundDrawablePadding(8);
            }
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the current tab only sets the same item again; there is no
                    // reselected-tab callback as in the library.
                    viewPager.setCurrentItem(index);
                }
            });
            tabLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        selectTab(viewPager.getCurrentItem());
    }

    /**
     * Only marks tabs; unlike the library, the strip is not scrolled to bring the selected tab
     * into view.
     */
    private void selectTab(int position) {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            tabLayout.getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
