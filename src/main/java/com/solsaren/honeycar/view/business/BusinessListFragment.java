/*
 * Shows shops delivered by the local broadcast "business_data_update", sorted by distance, using
 * the gasoline or car wash adapter that business_type selects. The receiver stores the parsed
 * shops and type. If the fragment is hidden it only flags the update, which onHiddenChanged
 * applies once the fragment is shown again. resetList rebuilds list with shops of positive
 * distance in ascending order first, then the rest in received order. Tapping a row opens the
 * matching detail fragment. The receiver is registered in onActivityCreated and unregistered in
 * onDestroy.
 */
package com.solsaren.honeycar.view.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.adapter.CarWashAdapter;
import com.solsaren.honeycar.adapter.GasolineAdapter;
import com.solsaren.honeycar.entity.Shop;
import com.solsaren.honeycar.util.AppUtil;
import com.solsaren.honeycar.view.BaseListViewFragment;
import com.solsaren.honeycar.view.business.carwash.BusinessServiceInfoFragment;
import com.solsaren.honeycar.view.business.gasoline.OilStationInfoFragment;

import java.util.ArrayList;
import java.util.List;

public class BusinessListFragment extends BaseListViewFragment {

	private PullToRefreshListView pull_lv_business;
	private ListView lv_business;
	/**
	 * Unsorted shops from the latest broadcast. It is null when the broadcast carried no data.
	 */
	private List<Shop> primary_list = new ArrayList<Shop>();
	/**
	 * Both adapters are built with this same list object, and resetList clears and refills it in
	 * place.
	 */
	private List<Shop> list = new ArrayList<Shop>();
	private CarWashAdapter carWashAdapter;
	private GasolineAdapter gasolineAdapter;
	/**
	 * -1 until the first broadcast arrives. Case 1 selects gasoline and case 2 selects car wash,
	 * and any other value sets no adapter.
	 */
	private int business_type = -1;
	private BroadcastReceiver broadcastReceiver;
	/**
	 * True while a received update still has to be applied the next time the fragment is shown.
	 */
	private boolean data_updated = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_business_list, container, false);
		initView(rootView);
		return rootView;
	}

	private void initView(View view) {
		pull_lv_business = (PullToRefreshListView)view.findViewById(R.id.lv_business);
		lv_business = pull_lv_business.getRefreshableView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Pulling is off, so data arrives only through broadcasts.
		pull_lv_business.setMode(PullToRefreshBase.Mode.DISABLED);
		
//		点击调起店铺详情fragment
		
		emptyView.success();
		carWashAdapter = new CarWashAdapter(mContext, list);
		gasolineAdapter = new GasolineAdapter(mContext, list);
		lv_business.setEmptyView(emptyView);
		lv_business.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!AppUtil.isFastClick(300)) {
					Fragment fragment = null;
					
					switch (business_type) {
//					汽油
					case 1:
						// position-1 skips the header row. The gasoline detail takes the shop id
						// as a string, while the car wash detail takes the whole Shop.
						fragment = OilStationInfoFragment.getInstance(gasolineAdapter.getItem(position-1).getId()+"");
						
						break;
//					洗车
					case 2:
						fragment = BusinessServiceInfoFragment.getInstance(carWashAdapter.getItem(position-1));
						break;

					default:
						break;
					}
					
					if (fragment != null) {
						// Uses the parent fragment's manager so the detail is added to fm_null at
						// that level. This requires the fragment to be hosted as a child.
						FragmentTransaction fragmentTransaction = getParentFragment().getFragmentManager().beginTransaction();
						fragmentTransaction.setCustomAnimations(R.anim.dock_right_enter, R.anim.dock_left_exit, 
								R.anim.dock_left_enter, R.anim.dock_right_exit);
						fragmentTransaction.add(R.id.fm_null, fragment);
						fragmentTransaction.addToBackStack(null);
						fragmentTransaction.commit();
					}
				}
			}
		});
		
		broadcastReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				String data = intent.getStringExtra("business_data");
				// A broadcast without this extra yields 0, which matches no case in resetList.
				business_type = intent.getIntExtra("business_type", 0);
				
				primary_list = new Gson().fromJson(data, new TypeToken<List<Shop>>(){}.getType());
				
				if (isHidden()) {
					data_updated = true;
				} else {
					resetList();
				}
			}
		};
		
		AppUtil.registerLocalBroadcast(mContext, broadcastReceiver, new IntentFilter("business_data_update"));
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Applies only a pending update, and only when the fragment becomes visible; the flag is
		// cleared so the next show does not reset again.
		if (!hidden && data_updated) {
			resetList();
			data_updated = false;
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void refacsh() {
		
	}

	@Override
	public void onSuccess(int requestId, String result) {
		
	}
	
	/**
	 * 排序后刷新列表
	 */
	public void resetList() {
		list.clear();
		
		// With no data, list stays empty and the empty view shows once an adapter is set.
		if (primary_list != null) {
			List<Shop> left_list = new ArrayList<Shop>();	//距离大于0，按距离升序
			List<Shop> right_list = new ArrayList<Shop>();	//距离不大于0，保持原顺序
			
//			距离大于0的商家按距离插入排序，其余商家排在后面
			for (int i = 0; i < primary_list.size(); i++) {
				Shop shop = primary_list.get(i);
				
				// Example: distances 3, 0, 1, 3, -1 give left 1, 3, 3 and right 0, -1. A shop is
				// inserted before the first strictly larger distance, so equal distances keep
				// their order.
				if (left_list.size() == 0 && shop.getDistance() > 0) {
					left_list.add(shop);
				} else if (shop.getDistance() <= 0) {
					right_list.add(shop);
				} else {
					boolean isSize = true;
					for (int j = 0; j < left_list.size(); j++) {
						if (shop.getDistance() < left_list.get(j).getDistance()) {
							left_list.add(j, shop);
							isSize = false;
							break;
						}
					}
					
					if (isSize) {
						left_list.add(shop);
					}
				} 
			}
			list.addAll(left_list);
			list.addAll(right_list);
		}
		
		// The adapter and empty-view message are set on every reset, so a broadcast can switch the
		// list between the two shop types.
		switch (business_type) {
		
//		汽油
		case 1:
			gasolineAdapter.setList(list);
			emptyView.setEmptyInfo(R.drawable.icon_empty_gas, "当前区域暂无可用商家", false);
			emptyView.setEmptyState(-1);
			lv_business.setAdapter(gasolineAdapter);
			break;
	
//		洗车
		case 2:
			carWashAdapter.setList(list);
			emptyView.setEmptyInfo(R.drawable.icon_empty_shop, "当前区域暂无可用商家", false);
			emptyView.setEmptyState(-1);
			lv_business.setAdapter(carWashAdapter);
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		// Pairs with the registration in onActivityCreated, so the receiver does not outlive the
		// fragment.
		AppUtil.unregisterLocalBroadcast(mContext, broadcastReceiver);
		super.onDestroy();
	}
}
