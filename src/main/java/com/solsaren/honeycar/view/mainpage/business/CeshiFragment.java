/*
 * Fragment that plans a driving route from the device's current position to a given shop and shows
 * the first route's distance. onActivityCreated starts a Baidu location request and creates the
 * route search. The location listener stores the first non-null fix in mLocation. A button click
 * then builds the request from mLocation and the shop's coordinates, and the search listener
 * writes the result into tv_luxian. A click before a fix has arrived, or when no shop was passed
 * in, does nothing.
 */
package com.solsaren.honeycar.view.mainpage.business;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.entity.Shop;
import com.solsaren.honeycar.interfaces.Irefacesh;
import com.solsaren.honeycar.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class CeshiFragment extends BaseFragment implements Irefacesh{
	private RoutePlanSearch mSearch;
	private Button btn_luxian;
	private TextView tv_luxian;
	private Shop shop;
	public List<Shop> list=new ArrayList<Shop>();
	private boolean show_bay_info = true;

	private LocationClient mLocationClient = null;
	private BDLocationListener myListener;
	private BDLocation mLocation;
	
	/**
	 * This factory is the only place shop is assigned; a fragment created any other way leaves it
	 * null, so getDate always returns early.
	 */
	public static CeshiFragment getInstance(Shop shop) {
		CeshiFragment f =new CeshiFragment();
		f.shop = shop;
		f.show_bay_info = false;
		return f;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ceshi_activity, container,
				false);
		// These views are looked up here because onActivityCreated, which runs later, attaches the
		// click listener to btn_luxian.
		btn_luxian = (Button) v.findViewById(R.id.btn_luxian);
		tv_luxian = (TextView) v.findViewById(R.id.tv_luxian);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Location is requested before the search exists, but the fix arrives asynchronously, so
		// the button can be usable before mLocation is set.
		getLocation();
		mSearch = RoutePlanSearch.newInstance();
		
		btn_luxian.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getDate();
				
			}
		});
		
		mSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
			
			@Override
			public void onGetWalkingRouteResult(WalkingRouteResult arg0) {
			
			}
			
			@Override
			public void onGetTransitRouteResult(TransitRouteResult arg0) {
			
				
			}
			
			@Override
			public void onGetDrivingRouteResult(DrivingRouteResult result) {
				
				// 起终点或途经点地址有岐义时不处理
				if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR
						&& result.error != SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR
						&& result.error == SearchResult.ERRORNO.NO_ERROR) {
				
					// Only a non-null result with error NO_ERROR gets here, which also rules out
					// the ambiguous-address case. The first element of getRouteLines is treated as
					// the route.
					System.out.println("路线规划："+result.getRouteLines().get(0).getDistance()+
							result.getRouteLines().get(0).getDuration());
					tv_luxian.setText(result.getRouteLines().get(0).getDistance()+"");
				}
			
				
			}
		});
		
		
	}
	

	
	/**
	 * 获取当前位置
	 */
	private void getLocation(){
		mLocationClient = new LocationClient(mContext.getApplicationContext()); // 声明LocationClient类
		BDLocationListener myListener = new BDLocationListener() {
			
			@Override
			public void onReceiveLocation(BDLocation location) {
				if(location != null){
					// Keeping only the first non-null fix and then stopping the client means the
					// 1000 ms scan span repeats requests only until a location arrives. Every
					// later click reuses that one position.
					mLocation = location;
					 mLocationClient.stop();
				}
			}
		};
		 LocationClientOption option = new LocationClientOption();
	
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式：高精度

		option.setCoorType("bd09ll");// 设置返回经纬度坐标类型：百度经纬度坐标
		
		// Repeat interval in milliseconds; it matters only until the listener stops the client.
		option.setScanSpan(1000);// 设置发起定位请求的间隔，单位ms
		
		option.setIsNeedAddress(false);// 设置是否需要地址信息
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		mLocationClient.start();
	}
	
	private void getDate(){
		// The guard covers both the fix from getLocation and the shop from getInstance, so a click
		// that comes too early is silently ignored.
		if (mLocation == null || shop == null) {
			return;
		}
		 LatLng start = new LatLng(mLocation.getLatitude(),
	                mLocation.getLongitude());

	        // The shop's latitude and longitude are strings. Double.parseDouble throws
	        // NumberFormatException on non-numeric text and NullPointerException on null, neither
	        // of which is caught here.
	        LatLng end = new LatLng(Double.parseDouble(shop.getLatitude()),
	                Double.parseDouble(shop.getLongitude()));

	        PlanNode stNode = PlanNode.withLocation(start);
	        PlanNode enNode = PlanNode.withLocation(end);

	        // drivingSearch is asynchronous; its result arrives in onGetDrivingRouteResult,
	        // registered in onActivityCreated.
	        mSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode).to(
	                enNode));
	}

	@Override
	public void refacsh() {
		
	}
	
}
