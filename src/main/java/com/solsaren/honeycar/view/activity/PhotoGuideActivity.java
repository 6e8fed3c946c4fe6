/*
 * Shows a full-screen, landscape photo guide of three pages in a pager, with one dot per page
 * marking the current one. The pages and dots are rebuilt on every onStart, which puts the pager
 * back on the first page, and no instance state is saved. Tapping the image on any page closes the
 * guide.
 */
package com.solsaren.honeycar.view.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.adapter.ViewPagerAdapter;
import com.solsaren.honeycar.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class PhotoGuideActivity extends AppCompatActivity {

    private ViewPager vp_loadingImg;
    private RadioGroup radioGroup_vp_navigation;
    private ViewPagerAdapter adapter;
    private List<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_photo_guide);
        init();
    }

    private void init() {
        vp_loadingImg = (ViewPager) findViewById(R.id.vp_loadingImg);
        radioGroup_vp_navigation = (RadioGroup) findViewById(R.id.radioGroup_vp_navigation);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only on create, so returning to this screen shows the guide
        // from page one; setViewPagerAdapter must come first since setNavigation sizes the dots
        // from fragments.
        setViewPagerAdapter();
        setNavigation();
        RadioButton rb = (RadioButton) radioGroup_vp_navigation
                .getChildAt(0);
        rb.setChecked(true);
        vp_loadingImg.setCurrentItem(0);
    }

    /**
     * Does not call super, so neither view nor fragment state is saved; onStart builds the pages
     * afresh.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存状态
    }

    /**
     * 显示导航按钮
     */
    private void setNavigation() {
        // Old dots are removed first, so repeated starts keep one dot per page.
        radioGroup_vp_navigation.removeAllViews();
        for (int i = 0; i < fragments.size(); i++) {
            final RadioButton rb = new RadioButton(this);
            // Each dot is a 7 dp square with 3 dp margins left and right, converted to pixels.
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(DensityUtil.dip2px(this, 7),
                    DensityUtil.dip2px(this, 7));
            params.setMargins(DensityUtil.dip2px(this, 3), 0,
                    DensityUtil.dip2px(this, 3), 0);
            rb.setLayoutParams(params);
            rb.setBackgroundResource(R.drawable.loading_vp_navigation);
            rb.setButtonDrawable(getResources().getDrawable(R.color.transparent));
            // Dots ignore taps; only a page change checks one, and the RadioGroup unchecks the
            // rest.
            rb.setClickable(false);
            rb.setEnabled(false);
            radioGroup_vp_navigation.addView(rb);
        }
        vp_loadingImg.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Child index equals page index, since dots were added one per fragment in order.
                RadioButton rb = (RadioButton) radioGroup_vp_navigation
                        .getChildAt(position);
                rb.setChecked(true);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 适配ViewPager
     */
    private void setViewPagerAdapter() {
        // A new list and adapter are made each time, replacing the pager's previous adapter.
        fragments = new ArrayList<Fragment>();
        fragments.add(PhotoGuideFragment
                .getInstance(R.layout.activity_camera_guide_1));
        fragments.add(PhotoGuideFragment
                .getInstance(R.layout.activity_camera_guide_2));
        fragments.add(PhotoGuideFragment
                .getInstance(R.layout.activity_camera_guide_3));
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
        vp_loadingImg.setAdapter(adapter);
    }

    /**
     * 拍照引导界面Fragment
     */
    public static class PhotoGuideFragment extends Fragment {

        /**
         * Set only by getInstance and not placed in the fragment's arguments.
         */
        private int layout_id;

        public static PhotoGuideFragment getInstance(int layout_id) {
            PhotoGuideFragment fragment = new PhotoGuideFragment();
            fragment.layout_id = layout_id;
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Inflated against the container without attaching; the pager adds the view itself.
            View rootView = inflater.inflate(layout_id, container, false);
            // Each guide layout must contain iv_guide; tapping it on any page finishes the host
            // activity.
            rootView.findViewById(R.id.iv_guide).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
            return rootView;
        }
    }
}
