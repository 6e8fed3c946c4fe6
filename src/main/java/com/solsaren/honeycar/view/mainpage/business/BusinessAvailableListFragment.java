/*
 * Shows the shops that offer one service, ordered by driving distance or by queue state, and opens
 * a shop's details or a map from the list. onActivityCreated builds the dialog, adapter and
 * listeners, then calls getLocation. The first location fix stores mLocation and starts
 * MyAsyncTask, which queries the server by serviceId into primary_list. One driving route search
 * then runs per shop, and each callback adds the shop to planPath_list. When every shop has
 * reported, reSetList rebuilds list, the one instance shared with the adapter and the map
 * fragment.
 */
package com.solsaren.honeycar.view.mainpage.business;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.adapter.ShopAdapter;
import com.solsaren.honeycar.entity.ExchangeGoods;
import com.solsaren.honeycar.entity.Shop;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.interfaces.Irefacesh;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.view.BaseFragment;
import com.solsaren.honeycar.view.business.carwash.BusinessInfoFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class BusinessAvailableListFragment extends BaseFragment implements Irefacesh, View.OnClickListener {

	/**
	 * Set directly by getInstance and again from the arguments in onCreateView, so the value
	 * survives when the fragment is recreated without getInstance.
	 */
	private String serviceId;
	private PullToRefreshListView pull_lv_business;
	private ListView lv_business;
	/**
	 * Shops parsed from the last server reply; its size is the target count the route callbacks
	 * compare against.
	 */
	private List<Shop> primary_list = new ArrayList<Shop>();
	/**
	 * Shops collected in the order their route callbacks arrive, each with a distance set (or -1);
	 * this is the source reSetList sorts from.
	 */
	private List<Shop> planPath_list = new ArrayList<Shop>();
	/**
	 * The displayed list; the same instance is given to the adapter and to
	 * BusinessListMapFragment, so reSetList fills it in place.
	 */
	private List<Shop> list = new ArrayList<Shop>();
	private ShopAdapter adapter;
	private BDLocation mLocation;
	private LocationClient mLocationClient;
	private RadioGroup order_by_group;
	/**
	 * Shown by getLocation and dismissed on a failed or empty reply, or after the last route
	 * result.
	 */
	public ProgressDialog progressDialog;

	public static BusinessAvailableListFragment getInstance(String serviceId) {
		BusinessAvailableListFragment fragment = new BusinessAvailableListFragment();
		fragment.serviceId = serviceId;
		Bundle args = new Bundle();
		args.putString("serviceId", serviceId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getArguments() != null) {
			// The second argument keeps the field's current value when the key is absent.
			serviceId = getArguments().getString("serviceId", serviceId);
		}
		View rootView = inflater.inflate(R.layout.activity_business_available_list, container, false);
		pull_lv_business = (PullToRefreshListView) rootView.findViewById(R.id.lv_business);
		lv_business = pull_lv_business.getRefreshableView();
		order_by_group = (RadioGroup) rootView.findViewById(R.id.order_by_group);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		progressDialog = new ProgressDialog(mContext, R.style.ProgressAlertDialog);
		progressDialog.setMessage("正在查询可用商家...");
		pull_lv_business.setMode(PullToRefreshBase.Mode.DISABLED);
		// Both pull directions simply rerun getLocation, which restarts the whole location, query
		// and route sequence.
		pull_lv_business.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getLocation();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getLocation();
			}
		});
		View emptyView = LayoutInflater.from(mContext).inflate(R.layout.empty_view, null);
		((TextView) emptyView.findViewById(R.id.empty_message)).setText("没有发现可用商家");
		lv_business.setEmptyView(emptyView);
		// The adapter holds the same list object that reSetList clears and refills, so only
		// notifyDataSetChanged is needed afterwards.
		adapter = new ShopAdapter(mContext, list,mLocation);
		lv_business.setAdapter(adapter);
		lv_business.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.dock_right_enter, R.anim.dock_left_exit,R.anim.dock_left_enter, R.anim.dock_right_exit);
				// The pull-to-refresh list puts a header row above the items, so the adapter index
				// is the clicked position minus one.
				fragmentTransaction.add(R.id.fm_null, BusinessInfoFragment.getInstance(adapter.getItem(position - 1)));
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
		});
		order_by_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
					reSetList(checkedId);
			}
		});
		getLocation();
	}

	@Override
	public void setTitle() {
		actionBar.setTitle("商家列表");
	}

	@Override
	public void refacsh() {

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		menu.add("地图").setIcon(R.drawable.icon_map).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any item other than Up is the single "map" entry added in onCreateOptionsMenu.
		if (item.getItemId() != android.R.id.home) {
			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.dock_right_enter, R.anim.dock_left_exit,R.anim.dock_left_enter, R.anim.dock_right_exit);
			fragmentTransaction.add(R.id.fm_null, BusinessListMapFragment.getInstance(list));
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	
	/**
	 * Rebuilds list from planPath_list according to the checked radio button; any other id,
	 * including -1 when nothing is checked, leaves list empty. It runs on radio changes, right
	 * after a new location fix (still using the previous round's routes), and once every route
	 * result is in.
	 */
	private void reSetList(int id){
		if(planPath_list!=null){
			list.clear();
			List<Shop> list_1=new ArrayList<Shop>();
			List<Shop> list_2=new ArrayList<Shop>();
			List<Shop> list_3=new ArrayList<Shop>();
			List<Shop> list_4=new ArrayList<Shop>();
			switch (id) {
			case R.id.order_by_1:
				for (int i = 0; i < planPath_list.size(); i++) {
					Shop shop = planPath_list.get(i);
					// Insertion sort by ascending distance; failed routes (-1) go to list_2 in
					// arrival order. Example: distances 500, -1, 200, 500 give list_1 [200, 500,
					// 500] and list_2 [-1]. Strict < keeps equal distances in arrival order.
					if(list_1.size()==0&&shop.getDistance()>0){ //第一个元素
						list_1.add(shop);
						continue;
					}else if(shop.getDistance()>0){ //有效数据
						boolean isSize=true; //不小于已有的所有距离
						for (int j = 0; j < list_1.size(); j++) {
							if(shop.getDistance()<list_1.get(j).getDistance()){
								list_1.add(j,shop);
								isSize=false;
								break;
							}
						}
						if(isSize){
							list_1.add(shop);
						}
					}else{ //无效数据
						list_2.add(shop);
						continue;
					}
				}
				list.addAll(list_1);
				list.addAll(list_2);
				break;
			case R.id.order_by_2:
				for (int i = 0; i < planPath_list.size(); i++) {
					Shop shop = planPath_list.get(i);
					// Shops with no services or a null first service are left out of the list
					// entirely under this ordering.
					if(!shop.getServices().isEmpty()&&shop.getServices().get(0)!=null){
						// Buckets by the first service's queue state: 0, 1, 2, then anything else.
						// The service must be an ExchangeGoods or the cast throws. A queueTime in
						// the past counts only if it is under 2*60*60*1000 = 7,200,000 ms old;
						// older entries go to list_4 whatever their state.
						if(((ExchangeGoods)shop.getServices().get(0)).getQueueTime()<System.currentTimeMillis()){ //等待时间小于当前时间
							if(System.currentTimeMillis()-((ExchangeGoods)shop.getServices().get(0)).getQueueTime()<2*60*60*1000){ // 当前时间减去等待时间小于两小时
								switch (((ExchangeGoods)shop.getServices().get(0)).getQueueState()) {
								case 0: 
									list_1.add(shop);//近期无排队
									break;
								case 1:
									list_2.add(shop);//需要排队
									break;
								case 2:
									list_3.add(shop);//排队已满
									break;
								default:
									list_4.add(shop);//未开放
									break;
								}
							}else{
								list_4.add(shop);//未开放
							}
						}else{
							// A queueTime that is not yet past is bucketed by state but inserted
							// at the front, so such shops come before past ones, with the
							// latest-arriving first.
							switch (((ExchangeGoods)shop.getServices().get(0)).getQueueState()) {
							case 0: 
								list_1.add(0,shop);
								break;
							case 1:
								list_2.add(0,shop);
								break;
							case 2:
								list_3.add(0,shop);
								break;
							default:
								list_4.add(0,shop);
								break;
							}
						}
					}
				}
				list.addAll(list_1);
				list.addAll(list_2);
				list.addAll(list_3);
				list.addAll(list_4);
				break;
			default:
				break;
			}
			// Hands the rebuilt list to the adapter before redrawing.
			adapter.setList(list);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 查询服务可用商家的异步任务
	 */
	class MyAsyncTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Builds the RPC call with the method name and a single serviceId param. Network
			// exceptions are printed and return null, which onPostExecute treats as a failure.
			RequestGson requestGson = new RequestGson();
			requestGson.setMethod("sp.query_shop_by_service_id");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("serviceId", serviceId);
			requestGson.setParams(map);
			try {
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
			super.onPostExecute(result);
			// Clears the pull-to-refresh state whatever the outcome.
			pull_lv_business.onRefreshComplete();
			if (result == null)
				progressDialog.dismiss();
			else {
				// A non-empty string is parsed as a JSON array of Shop; an empty one only closes
				// the dialog.
				String resultStr = HttpConnection.isSuccess(mContext, result);
				if (!TextUtils.isEmpty(resultStr)) {
					Gson gson = new Gson();
					primary_list = gson.fromJson(resultStr, new TypeToken<List<Shop>>() {
					}.getType());
					// Cleared so the completion check in getRouteDistance counts only this round's
					// route results against the new primary_list size.
					planPath_list.clear();
					if (primary_list != null && !primary_list.isEmpty()) {
						for (int i = 0; i < primary_list.size(); i++) {
							Shop shop = primary_list.get(i);
							// mLocation is non-null here because this task is started only from
							// the location callback after it is assigned.
							getRouteDistance(mLocation, shop);
						}
					} else {
						// 没有商家时不会有路线回调，直接关闭等待框
						progressDialog.dismiss();
					}
				} else {
					progressDialog.dismiss();
				}
			}
		}
	}

	/**
	 * 获取当前地址
	 */
	private void getLocation() {
		// A new client is created on every call, including each pull to refresh; the previous
		// one is stopped first.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		// A fresh client per call; the previous one has just been stopped above.
		mLocationClient = new LocationClient(mContext.getApplicationContext());
		BDLocationListener myListener = new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Null fixes are ignored, so the client keeps scanning until a real fix arrives.
				if (location != null) {
					mLocation = location;
					new MyAsyncTask().execute();
					reSetList(order_by_group.getCheckedRadioButtonId());
					// Stopping after the first fix means the 1000 ms scan span below yields one
					// server query per getLocation call, not one per second.
					mLocationClient.stop();
				}
			}
		};
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度,默认值gcj02
		option.setScanSpan(1000);// 设置发起定位请求的间隔时间为1000ms
		option.setIsNeedAddress(false);// 返回的定位结果不包含地址信息
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(myListener);
		mLocationClient.start();
		// progressDialog must already exist, which onActivityCreated ensures by creating it before
		// its call to getLocation.
		progressDialog.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops location updates so the listener cannot fire and start a query after the fragment
		// is gone.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
	}

	/**
	 * 地图数据接口
	 * 
	 * 
	 * @param location
	 * @param shop
	 */
	private void getRouteDistance(BDLocation location, Shop shop) {
		// Shop coordinates are strings; Double.parseDouble throws on null or non-numeric values.
		LatLng start = new LatLng(location.getLatitude(), location.getLongitude());
		LatLng end = new LatLng(Double.parseDouble(shop.getLatitude()), Double.parseDouble(shop.getLongitude()));
		PlanNode stNode = PlanNode.withLocation(start);
		PlanNode enNode = PlanNode.withLocation(end);
		// Each shop gets its own search object, destroyed inside its own callback.
		RoutePlanSearch mSearch = RoutePlanSearch.newInstance();
		mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(enNode));
		mSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
			public void onGetWalkingRouteResult(WalkingRouteResult result) {
			}

			public void onGetTransitRouteResult(TransitRouteResult result) {
			}

			public void onGetDrivingRouteResult(DrivingRouteResult result) {
				// A failed or missing result still adds the shop, with distance -1, so the
				// completion count is reached and distance ordering puts it last.
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					shop.setDistance(-1);
					planPath_list.add(shop);
					System.out.println("定位失败的数据：" + planPath_list.size() + ":" + shop.getDistance());
				}
				if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
					// Uses only the first returned route line's distance.
					DrivingRouteLine route = result.getRouteLines().get(0);
					float distance = route.getDistance();
					shop.setDistance(distance);
					planPath_list.add(shop);
					System.out.println("转换之后的数据：" + planPath_list.size() + ":" + distance);
				}
				// The last callback to arrive ends the round. Example: with 3 shops, the third
				// result makes both sizes 3, dismisses the dialog and sorts the list.
				if (planPath_list.size() == primary_list.size()) {
					System.out.println("路径集合：" + planPath_list.size());
					progressDialog.dismiss();
					reSetList(order_by_group.getCheckedRadioButtonId());
				}
				// 释放search
				mSearch.destroy();
			}
		});
	}
}
