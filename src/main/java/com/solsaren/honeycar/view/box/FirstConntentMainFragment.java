/*
 * Hosts a five-page setup wizard in a pager that swallows touches, so pages change only from code.
 * A page is reached through the initial call with index 0, a local broadcast carrying a target
 * index, or a tap on a navigation button that an earlier call has already unlocked. Each unlock
 * moves the pager, then checks the radio button at twice the page index, makes it clickable and
 * binds its click to that page. The receiver and filter are built in onActivityCreated and
 * registered only between onStart and onStop, so broadcasts sent while stopped are not received.
 */
package com.solsaren.honeycar.view.box;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.adapter.ViewPagerAdapter;
import com.solsaren.honeycar.view.BaseFragment;
import com.solsaren.honeycar.widget.ControlScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class FirstConntentMainFragment extends BaseFragment {
	private ControlScrollViewPager vp_loadingImg;
	private RadioGroup radioGroup_vp_navigation;
	private List<Fragment> fragments;
	private ViewPagerAdapter adapter;
	private BroadcastReceiver receiver;
	private IntentFilter filter;
	/**
	 * Action that child pages broadcast to request a page change; FCSetSnFragment sends it.
	 */
	public static final String FIRST_CONNTENT_TO_NEXT="first_conntent_to_next";
	/**
	 * Int extra holding the target page index.
	 */
	public static final String FIRST_CONNTENT_NEXT_TO="first_conntent_next_to";

	public FirstConntentMainFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_box_first_conntent_main, container, false);
		vp_loadingImg = (ControlScrollViewPager) rootView.findViewById(R.id.vp_loadingImg);
		radioGroup_vp_navigation = (RadioGroup) rootView.findViewById(R.id.radioGroup_vp_navigation);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		vp_loadingImg.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// swallow all touches so pages can't be swiped
				return true;
			}
		});
		// This unlocks and checks the first navigation button; later buttons get no listener from
		// this class until a broadcast reaches their page.
		addRadioButtonClickListener(0);//添加车行功能导航按钮
		// List order fixes the page indices (car 0, serial 1, mileage 2, bluetooth 3, connect 4),
		// and broadcast senders must use these numbers.
		fragments = new ArrayList<Fragment>();
		FCSetCarFragment sportFragment = new FCSetCarFragment();
		fragments.add(sportFragment);
		FCSetSnFragment sFragment = new FCSetSnFragment();
		fragments.add(sFragment);
		FCSetMildageFragment sportFragment2 = new FCSetMildageFragment();
		fragments.add(sportFragment2);
		FCSetBluetoothFragment sportFragment3 = new FCSetBluetoothFragment();
		fragments.add(sportFragment3);
		FCConntentFragment sportFragment4 = new FCConntentFragment();
		fragments.add(sportFragment4);
		adapter = new ViewPagerAdapter(getChildFragmentManager(), fragments);
		vp_loadingImg.setAdapter(adapter);
		vp_loadingImg.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// This keeps the radio group in step with the pager, for example page 3 checks child
			// 6.
			@Override
			public void onPageSelected(int position) {
				((RadioButton) radioGroup_vp_navigation.getChildAt(position * 2)).setChecked(true);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		vp_loadingImg.setCurrentItem(0);
		
		receiver=new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// A broadcast without the extra sends the wizard back to page 0.
				int next_to = intent.getIntExtra(FIRST_CONNTENT_NEXT_TO, 0);//默认为0
				addRadioButtonClickListener(next_to);//添加车行功能导航按钮
			}
		};
		filter=new IntentFilter();
		filter.addAction(FIRST_CONNTENT_TO_NEXT);
	}

	@Override
	public void refacsh() {

	}
	
	/**
	 * 设置按钮及其点击事件
	 */
	private void addRadioButtonClickListener(final int next_to) {
		vp_loadingImg.setCurrentItem(next_to);
		// Buttons are read at even child positions, so page 4 reads child 8.
		final RadioButton rb = ((RadioButton) radioGroup_vp_navigation.getChildAt(next_to * 2));
		rb.setClickable(true);
		rb.setChecked(true);
		// Each unlock replaces this button's listener with one that captures its own page index,
		// so a later tap returns to that page.
		rb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					vp_loadingImg.setCurrentItem(next_to);
			}
		});
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Registration is paired with the unregister in onStop, so the receiver is active only
		// while the fragment is started.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, filter);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();//清空子Fragment的菜单选项
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onSuccess(int requestId, String result) {
		
	}
}
