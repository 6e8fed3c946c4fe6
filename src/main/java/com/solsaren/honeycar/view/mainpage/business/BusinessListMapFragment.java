/*
 * Shows nearby shops as markers on a Baidu map and lets the user open a shop's details or start
 * turn-by-turn navigation to it. A one-shot location fix triggers GetListsAsyncTask, which loads
 * the shop list for the stored city code and category. The task then redraws the markers and
 * starts a chain of driving-route searches that fill in each shop's road distance one shop at a
 * time. The shop list is a static field shared with getInstance, the marker click handler, the
 * navigation button and the list fragment opened from the menu. Marker z-indexes double as
 * positions in that list.
 */
package com.solsaren.honeycar.view.mainpage.business;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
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
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.asynctask.BaseAsyncTask;
import com.solsaren.honeycar.entity.ExchangeGoods;
import com.solsaren.honeycar.entity.Shop;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.interfaces.Irefacesh;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.util.AppUtil;
import com.solsaren.honeycar.util.BaiduMapUtil;
import com.solsaren.honeycar.util.DensityUtil;
import com.solsaren.honeycar.util.DialogUtil;
import com.solsaren.honeycar.util.NumberUtil;
import com.solsaren.honeycar.util.SPUtil;
import com.solsaren.honeycar.view.BaseFragment;
import com.solsaren.honeycar.view.business.carwash.BusinessInfoFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class BusinessListMapFragment extends BaseFragment implements Irefacesh {
	
	private MapView business_list_map;
	private BaiduMap mBaiduMap;

	/**
	 * Static, so every instance of this fragment and the list fragment it opens work on the same
	 * shop objects. Marker z-indexes and route-search indexes point into this list.
	 */
	private static List<Shop> primary_list = new ArrayList<Shop>();
	private RoutePlanSearch mSearch;
	
	/**
	 * City code the current list was loaded for; empty until the first successful load. When the
	 * stored city code differs from it, the list is cleared and reloaded.
	 */
	private String cityCode = "";
	
	private LocationClient mLocationClient = null;
	/**
	 * Most recent location fix, used as the route-search start and the navigation start.
	 * mLastLocation is the fix at which distances to every shop were last recomputed.
	 */
	private BDLocation mLocation;
	/**
	 * Shop category sent as the "context" request parameter.
	 */
	private int context = 0;
	/**
	 * Pixel height of the marker background bitmap, used to lift the info window above the marker
	 * icon.
	 */
	private int height = 0;
	
	/**
	 * Becomes true the first time the fragment is shown to the user and is never reset; refacsh
	 * does nothing until then.
	 */
	private boolean isStop = false;
	
	/**
	 * False until a fix has centred the map; the "my location" button resets it so the next fix
	 * recentres.
	 */
	private boolean isStatus = false;
	
	private TextView map_to_location;
	private TextView map_to_navigator;
	
	private BDLocation mLastLocation;
	
	/**
	 * Position within the index list of the route search in progress; reset to 0 before each chain
	 * starts.
	 */
	private int count = 0;
	
	
	/**
	 * The list goes into the static field rather than into fragment arguments, so a later call
	 * replaces it for any existing instance too.
	 */
	public static BusinessListMapFragment getInstance(List<Shop> list) {
		BusinessListMapFragment fragment = new BusinessListMapFragment();
		primary_list = list;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_business_list_map_new, container, false);
		
		business_list_map = (MapView) rootView.findViewById(R.id.business_list_map);
		map_to_navigator = (TextView) rootView.findViewById(R.id.map_to_navigator);
		map_to_location = (TextView) rootView.findViewById(R.id.map_to_location);
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Runs after onCreateView, so the map view is already inflated here.
		mBaiduMap = business_list_map.getMap();
		business_list_map.showZoomControls(false);
		business_list_map.showScaleControl(false);
		
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mBaiduMap.getUiSettings().setCompassEnabled(false); // 指南车
		
		// Must be enabled for setMyLocationData in the location callback to draw the position
		// marker.
		mBaiduMap.setMyLocationEnabled(true);
		
		mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(final Marker marker) {
				
				// Markers are added with zIndex equal to the shop's index in the list. If the list
				// has shrunk since the markers were drawn, the click is consumed and ignored.
				if (marker.getZIndex() >= primary_list.size()) {
					return true;
				}
				final Shop shop = primary_list.get(marker.getZIndex());

				// Coordinates are stored as strings; one that is not a number throws
				// NumberFormatException here.
				MapStatus mapStatus = new MapStatus.Builder()
						.target(new LatLng(Double.parseDouble(shop.getLatitude()), Double.parseDouble(shop.getLongitude()))).build();
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
				
				View view = LayoutInflater.from(mContext).inflate(R.layout.activity_info_window, null);
				
				TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
				TextView tv_shopName = (TextView) view.findViewById(R.id.tv_shopName);
				
				// Reads the first service entry; a shop with an empty service list shows "--".
				tv_price.setText(shop.getServices().isEmpty() ? "--" : NumberUtil.remove0(shop.getServices().get(0).getFuel() + ""));
				tv_shopName.setText(shop.getShopName());
				
				OnClickListener listener = new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
						fragmentTransaction.setCustomAnimations(R.anim.dock_right_enter, R.anim.dock_left_exit,
								R.anim.dock_left_enter, R.anim.dock_right_exit);
						fragmentTransaction.add(R.id.fm_null, BusinessInfoFragment.getInstance(shop));
						fragmentTransaction.addToBackStack(null);
						fragmentTransaction.commit();
					}
				};
				
				view.setOnClickListener(listener);
				LatLng ll = marker.getPosition();
				Point p = mBaiduMap.getProjection().toScreenLocation(ll);
				p.y += 47;
				LatLng point = mBaiduMap.getProjection().fromScreenLocation(p);
				// A negative y offset of the marker bitmap's height places the window above the
				// icon rather than over it.
				InfoWindow mInfoWindow = new InfoWindow(view, ll, -height);
				mBaiduMap.showInfoWindow(mInfoWindow);
				// The navigator button stays visible until the "my location" button hides it;
				// setBottomInfo rebinds it to the clicked shop.
				map_to_navigator.setVisibility(View.VISIBLE);
				
				setBottomInfo(marker.getZIndex());
				
				return true;
			}

		});
		
		
		map_to_location.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				isStatus = false;
				// With isStatus cleared, the next fix recentres the map at zoom 13 and redraws the
				// position marker.
				getLocation();
				
				map_to_navigator.setVisibility(View.GONE);
			}
		});
	}
	
	private void getLocation() {
		
		// Stops the previous client so it no longer delivers fixes once a new one is created.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		mLocationClient = new LocationClient(mContext.getApplicationContext()); // 声明LocationClient类
		BDLocationListener myListener = new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location == null)
					return;

				if (!AppUtil.CheckAppIsRuning(mContext)) {
					return;
				}
				
				if (mBaiduMap == null) {
					return;
				}
				
				mLocation = location;

				// Only one usable fix is needed, so the client is stopped even though the scan
				// span asks for repeated updates.
				mLocationClient.stop();
				
				if (!isStatus) {
					MapStatus mapStatus = new MapStatus.Builder()
							.target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(13).build();
					mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
					
					MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
							.direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
					mBaiduMap.setMyLocationData(locData);
					isStatus = true;
				} 
				
				// If the user's stored city has changed since the last load, the stale list is
				// emptied, which forces the fetch below.
				if (!cityCode.equals(SPUtil.getUserinfo(mContext, "loaction_city_code", "0"))) {
					primary_list.clear();
					
				}
				
				// A non-empty list from the same city, including one handed to getInstance, is not
				// fetched again here.
				if (primary_list == null || primary_list.size() == 0) {
					new GetListsAsyncTask(mContext).execute();
				}
				
			}

		};
		
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Hight_Accuracy);
		// Requests Baidu BD-09 lat/lng so fixes line up with the map's markers without conversion.
		option.setCoorType("bd09ll");
		
		// Asks for an update every 1000 ms; the callback stops the client after the first usable
		// one.
		option.setScanSpan(1000);
		
		option.setIsNeedAddress(false);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		mLocationClient.start();
	}
	
	private void setBottomInfo(final int zIndex) {
		
		BaiduMapUtil.CheckBaiduKey(mContext);

		// Each marker click replaces this listener, so the button always navigates to the last
		// clicked shop.
		map_to_navigator.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The navigation nodes are declared GCJ-02, so both the current fix and the shop's
				// BD-09 coordinates are converted with "bd09ll2gcj" first.
				BDLocation startLocation = LocationClient.getBDLocationInCoorType(mLocation, "bd09ll2gcj");
				BNRoutePlanNode sNode = new BNRoutePlanNode(startLocation.getLongitude(), startLocation.getLatitude(), "开始位置",
						null, BNRoutePlanNode.CoordinateType.GCJ02);

				BDLocation endLocation = new BDLocation();
				endLocation.setLongitude(Double.parseDouble(primary_list.get(zIndex).getLongitude()));
				endLocation.setLatitude(Double.parseDouble(primary_list.get(zIndex).getLatitude()));
				endLocation = LocationClient.getBDLocationInCoorType(endLocation, "bd09ll2gcj");
				BNRoutePlanNode eNode = new BNRoutePlanNode(endLocation.getLongitude(), endLocation.getLatitude(), "结束位置",
                        null, BNRoutePlanNode.CoordinateType.GCJ02);
                    
				if (sNode != null && eNode != null) {
					List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
					list.add(sNode);
					list.add(eNode);
					
					BaiduMapUtil.StartNavigator(mContext, list);
				}
			}
		});
	}
	
	/**
	 * 商家类别（0全部，1加油站，2洗车），AppUtil.gotoPage打开本页时传来
	 */
	public void setContext(int context) {
		this.context = context;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

		if (isVisibleToUser) {
			// Only the visible transition matters; hiding the fragment leaves the flag as it is.
			isStop = true;
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void setTitle() {
		actionBar.setTitle("周边");
		// setHomeButtonEnabled exists only from API 14 onward.
		if (Build.VERSION.SDK_INT >= 14) {
			actionBar.setHomeButtonEnabled(false);
		}
		actionBar.setDisplayShowHomeEnabled(false);
	}
	
	private void setTextPaint(List<Shop> list) {
		
		if (mBaiduMap == null) {
			return;
		}

		TextPaint textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(DensityUtil.dip2px(mContext, 15));
		textPaint.setColor(mContext.getResources().getColor(R.color.white));

		// Removes the previous markers so each call redraws the whole list from scratch.
		mBaiduMap.clear();

		for (int i = 0; i < list.size(); i++) {
			Shop shop = list.get(i);
			
			LatLng point = new LatLng(Double.parseDouble(shop.getLatitude()), Double.parseDouble(shop.getLongitude()));
			Bitmap bg_bitmap = null;
			
			// If there is no first service, or it is null, the fourth marker background is used.
			if (!shop.getServices().isEmpty() && shop.getServices().get(0) != null) {
				// Queue states 1, 2 and 3 choose the matching background; any other value uses the
				// fourth.
				switch (shop.getServices().get(0).getQueueState()) {
				case 1:
					bg_bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_marka1);
					break;
				case 2:
					bg_bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_marka2);
					break;
				case 3:
					bg_bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_marka3);
					break;
				default:
					bg_bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_marka4);
					break;
				}
			} else {
				bg_bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_marka4);
			}
			
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(bg_bitmap);
			// Left holding the height of the last marker drawn, which onMarkerClick uses as the
			// info-window offset.
			height = bg_bitmap.getHeight();
			// zIndex(i) ties the marker to list position i for the click handler.
			MarkerOptions overlayOptions = new MarkerOptions().position(point).icon(bitmap).title(shop.getShopName()).zIndex(i);
			mBaiduMap.addOverlay(overlayOptions);
		}
	}

	@Override
	public void refacsh() {
		
		// Before the first fix, locating is started and its callback loads the list. After that,
		// each call refetches even when the list is not empty.
		if (isStop) {
			if (mLocation == null) {
				getLocation();
				return;
			}
			
			if (!cityCode.equals(SPUtil.getUserinfo(mContext, "loaction_city_code", "0"))) {
				primary_list.clear();
			}
			// 获取周边商家信息
			new GetListsAsyncTask(mContext).execute();
		}
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by other fragments so only the service-list entry shows.
        menu.clear();
        menu.add("周边服务").setIcon(R.drawable.icon_service_list).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    /**
     * The route search and location client are released before the map view is destroyed.
     */
    @Override
	public void onDestroy() {
		super.onDestroy();
		if (mSearch != null) {
			mSearch.destroy();
		}
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		business_list_map.onDestroy();
	}
    
    /**
     * MapView needs these lifecycle calls forwarded to pause and resume its rendering.
     */
    @Override
	public void onResume() {
		super.onResume();
		if (business_list_map != null) {
			business_list_map.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (business_list_map != null) {
			business_list_map.onPause();
		}
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.dock_right_enter, R.anim.dock_left_exit,
                R.anim.dock_left_enter, R.anim.dock_right_exit);
        // The transaction is built for every item but committed only for items other than home.
        // The menu's single item opens the list view of the current shops.
        if (id == android.R.id.home) {
            
        } else  {
            fragmentTransaction.add(R.id.fm_null, BusinessListFragment.getInstance(primary_list));
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
        return true;
    }
	
	/**
	 * 默认获取周边
	 */
	class GetListsAsyncTask extends BaseAsyncTask {

		public GetListsAsyncTask(Activity mContext) {
			super(mContext);
		}

		@Override
		protected void onPreExecute() {
			
			// The blocking loading dialog is shown only when there is nothing on screen yet;
			// refreshes over an existing list run silently.
			if (primary_list == null || primary_list.size() == 0) {
				DialogUtil.showLoadingProgressDialog(mContext, true);
			}
			super.onPreExecute();
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			
			RequestGson requestGson = new RequestGson();
			Map<String, Object> map = new HashMap<String, Object>();
			
			// Reads the city code again at request time; onPostExecute records the same stored
			// value as the loaded city.
			String cityCode = SPUtil.getUserinfo(mContext, "loaction_city_code", "0");
			
			map.put("cityCode", cityCode);
			map.put("context", context);
			
			requestGson.setParams(map);
			requestGson.setMethod("sp.query_around_shop");

			try {
				// Network errors are logged and turn into a null result, which onPostExecute
				// ignores.
				return HttpConnection.content2Http(requestGson);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			
			DialogUtil.hideLoadingProgressDialog();
			
			super.onPostExecute(result);
			if (result != null) {
				
				// isSuccess returns the payload string, and an empty one means the call failed,
				// leaving the old list and markers untouched.
				String resultStr = HttpConnection.isSuccess(mContext, result);
				if (TextUtils.isEmpty(resultStr)) {
					return;
				}

				cityCode = SPUtil.getUserinfo(mContext, "loaction_city_code", "0");
				Gson gson = new Gson();
				List<Shop> temp_list = gson.fromJson(resultStr, new TypeToken<List<Shop>>() {}.getType());
				
				// An empty or missing result keeps the previous list rather than clearing the map.
				if (temp_list == null || temp_list.size() == 0) {
					return;
				}
				
				// Copies already-computed route distances onto the fresh objects by shop id, so
				// only shops without one need a new search.
				for (int i = 0; i < temp_list.size(); i++) {
					for (int j = 0; j < primary_list.size(); j++) {
						if (primary_list.get(j).getShopId().equals(temp_list.get(i).getShopId())) {
							temp_list.get(i).setDistance(primary_list.get(j).getDistance());
							break;
						}
					}
				}

				// Replaces the static list with a new object, so lists opened earlier keep their
				// own reference.
				primary_list = new ArrayList<Shop>(temp_list);

				if (primary_list != null) {
					double distance = -1;
                    
					if (mLastLocation != null) {
						distance = DistanceUtil.getDistance(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()), 
	                            new LatLng(mLocation.getLatitude(), mLocation.getLongitude())); 
					}

                    count = 0;
                    List<Integer> index_list = new ArrayList<Integer>();
                    
                    // If the user has moved 100 m or less since the last full pass (for example 60
                    // m), only shops whose distance is 0 are routed. Otherwise, including the
                    // first load when there is no anchor yet (for example after moving 250 m),
                    // every shop is routed and the current fix becomes the new anchor.
                    if (distance != -1 && !(distance > 100)) {
                    	for (int i = 0; i < primary_list.size(); i++) {
							if (primary_list.get(i).getDistance() == 0) {
								index_list.add(i);
							}
						}
					} else {
			            mLastLocation = mLocation;
						for (int i = 0; i < primary_list.size(); i++) {
							index_list.add(i);
						}
		            }
                    
                    // Starts an asynchronous chain; markers are drawn immediately and distances
                    // arrive afterwards.
                    getRouteDistance(mLocation, index_list);
                    
                    setTextPaint(primary_list);
				}
			}
		}
	}
	
	private void getRouteDistance(BDLocation location, final List<Integer> index_list) {
		
		if (index_list == null || index_list.size() == 0) {
			return;
		}
		
		// count must be 0 here; the caller resets it before each chain.
		final int index = index_list.get(count);
		
		LatLng start = new LatLng(location.getLatitude(), location.getLongitude());
		LatLng end = new LatLng(Double.parseDouble(primary_list.get(index).getLatitude()), Double.parseDouble(primary_list.get(index).getLongitude()));
		
		final PlanNode stNode = PlanNode.withLocation(start);
		PlanNode enNode = PlanNode.withLocation(end);
		
		// Each chain gets a fresh search object. Replacing mSearch makes any older chain's
		// listener stop at its next result.
		mSearch = RoutePlanSearch.newInstance();
		try {
			mSearch.drivingSearch((new DrivingRoutePlanOption())
					.from(stNode).to(enNode).policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_AVOID_JAM));
		} catch (java.lang.IllegalStateException e) {
			mSearch = RoutePlanSearch.newInstance();
			mSearch.drivingSearch((new DrivingRoutePlanOption())
					.from(stNode).to(enNode).policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_AVOID_JAM));
		}
		// Captured so the listener can tell whether a newer chain has taken over mSearch.
		final RoutePlanSearch search = mSearch;
        mSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
			
			@Override
			public void onGetWalkingRouteResult(WalkingRouteResult arg0) {
				
			}
			
			@Override
			public void onGetTransitRouteResult(TransitRouteResult arg0) {
				
			}
			
			@Override
			public void onGetDrivingRouteResult(DrivingRouteResult result) {

				// A stale chain destroys its own search and stops without touching the shops.
				if (search != mSearch) {
					search.destroy();
					return;
				}
				try {
					// count still points at the shop this result belongs to; it advances only
					// after the distance is stored.
					Shop shop = primary_list.get(index_list.get(count));
					// A failed search marks the shop with -1; a success stores the length of the
					// first proposed driving route.
					if ((result == null || result.error != SearchResult.ERRORNO.NO_ERROR)) {
						shop.setDistance(-1);
					} else {
						DrivingRouteLine route_line = (DrivingRouteLine)result.getRouteLines().get(0);
						float distance = route_line.getDistance();
						shop.setDistance(distance);
					}

                    count = count + 1;
					

                    // With three indexes, the chain ends after the third result. If the list
                    // fragment is the one shown in fm_null, it is refreshed to display the new
                    // distances.
                    if (index_list.size() == count) {
                        
                        mSearch.destroy();
						Fragment fragment = getFragmentManager().findFragmentById(R.id.fm_null);
						if (fragment instanceof BusinessListFragment) {
							((BusinessListFragment)fragment).refacsh();
						}
                    } else {
                        LatLng end = new LatLng(Double.parseDouble(primary_list.get(index_list.get(count)).getLatitude()), 
                            Double.parseDouble(primary_list.get(index_list.get(count)).getLongitude()));
                        PlanNode enNode = PlanNode.withLocation(end);
                        // Reuses the same search object and start node, so results keep arriving
                        // at this listener.
                        mSearch.drivingSearch((new DrivingRoutePlanOption())
    						.from(stNode).to(enNode).policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_AVOID_JAM));
                    }
                    
				} catch (Exception e) {
					// Any exception ends the chain; the remaining shops keep the distances they
					// already had.
					mSearch.destroy();
				}
			}
		});
	}
}
