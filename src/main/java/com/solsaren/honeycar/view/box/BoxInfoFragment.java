/*
 * Shows an introduction for users without a bound box as four swipeable pages, with a row of page
 * indicators built in code. onCreateView only inflates the layout and finds the views.
 * onActivityCreated then builds the pages, the adapter, the indicator buttons and the page
 * listener, in that order, so the buttons exist before the listener or the initial check touches
 * them. Only the fourth page wires action buttons; each one pushes a fragment into an R.id.fm_null
 * container held by a fragment manager one or two levels above the page.
 */
package com.solsaren.honeycar.view.box;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.adapter.ViewPagerAdapter;
import com.solsaren.honeycar.util.DensityUtil;
import com.solsaren.honeycar.util.SPUtil;
import com.solsaren.honeycar.view.BaseFragment;
import com.solsaren.honeycar.view.BaseWebViewFragment;

import java.util.ArrayList;
import java.util.List;

//盒子未绑定页面
public class BoxInfoFragment extends BaseFragment{


	/**
	 * Holds one RadioButton per page in page order, so child index i stands for page i; checking
	 * one child unchecks the others under the group's single-choice rule.
	 */
	private RadioGroup radioGroup_vp_navigation;
	private ViewPager vp_loadingImg;
	private List<Fragment> fragments;
	private ViewPagerAdapter adapter;
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_boxinfo, container, false);
		vp_loadingImg = (ViewPager) rootView.findViewById(R.id.vp_loadingImg);
		radioGroup_vp_navigation = (RadioGroup) rootView.findViewById(R.id.radioGroup_vp_navigation);
		return rootView;
	}
	
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setTitle("盒子");
		//添加fragment
		fragments = new ArrayList<Fragment>();
		fragments.add(LoadingFragment.getInstance(R.layout.activity_boxinfo_1));
		fragments.add(LoadingFragment.getInstance(R.layout.activity_boxinfo_2));
		fragments.add(LoadingFragment.getInstance(R.layout.activity_boxinfo_3));
		fragments.add(LoadingFragment.getInstance(R.layout.activity_boxinfo_4));
		//绑定适配器
		adapter = new ViewPagerAdapter(getChildFragmentManager(), fragments);
		vp_loadingImg.setAdapter(adapter);
		
		//添加导航按钮
		radioGroup_vp_navigation.removeAllViews();
		for (int i = 0; i < fragments.size(); i++) {
			RadioButton rb = new RadioButton(mContext);
			// Each indicator is 30 by 7 dp, converted to pixels for the screen density, with 3 dp
			// on each side and 5 dp below.
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
					DensityUtil.dip2px(mContext, 30), 
					DensityUtil.dip2px(mContext, 7));
			params.setMargins(
					DensityUtil.dip2px(mContext, 3), 
					0, 
					DensityUtil.dip2px(mContext, 3), 
					DensityUtil.dip2px(mContext, 5));
			rb.setLayoutParams(params);
			rb.setBackgroundResource(R.drawable.loading_vp_navigation);
			// The transparent button drawable hides the radio circle so only the background
			// drawable shows. Because the button is disabled and not clickable, it changes only
			// through onPageSelected.
			rb.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
			rb.setClickable(false);
			rb.setEnabled(false);
			radioGroup_vp_navigation.addView(rb);
		}
		
		//为导航按钮添加监听事件
		vp_loadingImg.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			// The position maps straight to a child index because buttons were added in page
			// order.
			@Override
			public void onPageSelected(int position) {
				((RadioButton) radioGroup_vp_navigation.getChildAt(position)).setChecked(true);
				
			}
		});
		((RadioButton) radioGroup_vp_navigation.getChildAt(0)).setChecked(true);
		// The first indicator is checked by hand just above, because selecting the page that is
		// already current may not raise onPageSelected.
		vp_loadingImg.setCurrentItem(0);
	}



	@Override
	public void refacsh() {
		
	}



	/**
	 * One intro page whose whole content is the layout id passed to getInstance.
	 */
	public static class LoadingFragment extends Fragment{
		
		private int layout_id;
		
		public static LoadingFragment getInstance(int layout_id) {
			LoadingFragment fragment = new LoadingFragment();
			// The layout id is also kept in the arguments, so a page the system rebuilds after
			// process death still gets it.
			fragment.layout_id = layout_id;
			Bundle args = new Bundle();
			args.putInt("layout_id", layout_id);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// The id is read back from the arguments, and the field value is used as the default
			// when the key is absent.
			if (getArguments() != null) {
				layout_id = getArguments().getInt("layout_id", layout_id);
			}
			View rootView = inflater.inflate(layout_id, container, false);
			
			// Only the fourth page has the buy, setup and plan buttons; the other pages are
			// static.
			if(layout_id == R.layout.activity_boxinfo_4){
				rootView.findViewById(R.id.boxinfo_to_buy).setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {
					// Goes two levels up and uses the grandparent's own manager. This is one level
					// higher than the setup button's transaction, so the web page is stacked above
					// the whole box screen; addToBackStack lets Back remove it.
					FragmentTransaction fragmentTransaction = getParentFragment().getParentFragment().getFragmentManager().beginTransaction();
					fragmentTransaction.add(R.id.fm_null, BaseWebViewFragment.getInstance("http://share.vendor.example/native/hardware/index.html","车蜜盒子"));
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();
				    }
				});
				
				rootView.findViewById(R.id.boxinfo_to_set).setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {
					// The setup flow opens only for a logged-in user. Otherwise a toast is shown
					// and no transaction is started.
					if(SPUtil.CheakHasLoginUser(getContext())){
					    // Uses the parent's manager, so the setup fragment is added into the same
					    // R.id.fm_null container that holds the parent.
					    FragmentTransaction fragmentTransaction = getParentFragment().getFragmentManager().beginTransaction();
					    fragmentTransaction.add(R.id.fm_null, new FirstConntentMainFragment());
					    fragmentTransaction.addToBackStack(null);
					    fragmentTransaction.commit();
					}else{
					    Toast.makeText(getContext(), "请登录后操作", Toast.LENGTH_SHORT).show();
					}
				    }
				});

				rootView.findViewById(R.id.boxinfo_to_plan).setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {
					FragmentTransaction transaction = getParentFragment().getParentFragment().getFragmentManager().beginTransaction();
					// The four animations are enter, exit, pop-enter and pop-exit, so the page
					// slides in on push and the reverse runs when Back pops it.
					transaction.setCustomAnimations(R.anim.dock_right_enter, R.anim.dock_left_exit, R.anim.dock_left_enter, R.anim.dock_right_exit);
					transaction.add(R.id.fm_null, BaseWebViewFragment.getInstance("http://share.vendor.example/native/insurance/index.html", ""));
					transaction.addToBackStack(null);
					transaction.commit();
				    }
				});
			}
			return rootView;
		}
		
	}


	@Override
	public void onSuccess(int requestId, String result) {
		
	}
	
}
