/*
 * Lists shops of one kind in the user's current city and opens a detail page for the tapped one.
 * onActivityCreated wires an adapter over names and sends the sp.query_around_shop request.
 * onSuccess replaces list, rebuilds names in the same order and refreshes the adapter. The two
 * lists stay index-aligned, so a row position picks its Shop from list.
 */
package com.solsaren.honeycar.view.business;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.entity.Shop;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.util.SPUtil;
import com.solsaren.honeycar.view.BaseFragment;
import com.solsaren.honeycar.view.business.carwash.BusinessInfoFragment;
import com.solsaren.honeycar.view.business.gasoline.OilStationInfoFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 可用券的商家列表：当前城市中context类（1加油站，其他为洗车等商家）的商家（sp.query_around_shop），
 * 点击打开商家详情。
 */
public class CouponBusinessListFragment extends BaseFragment {

	/**
	 * The kind code is sent to the server as "context" and is also checked on tap: 1 opens the
	 * gas-station page, and any other value opens the general shop page.
	 */
	private int context;
	private ListView lv_shop_list;
	private List<Shop> list = new ArrayList<Shop>();
	/**
	 * The adapter holds this exact list object, so it is cleared and refilled in place;
	 * reassigning it would leave the adapter showing the old list.
	 */
	private List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	public static CouponBusinessListFragment getInstance(int context) {
		CouponBusinessListFragment fragment = new CouponBusinessListFragment();
		fragment.context = context;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_shop_list, container, false);
		lv_shop_list = (ListView) rootView.findViewById(R.id.lv_shop_list);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("商家列表");
		setBackIcon();
		adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, names);
		lv_shop_list.setAdapter(adapter);
		lv_shop_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Until the response arrives both lists are empty, so there are no rows to tap.
				Fragment fragment = context == 1 ? OilStationInfoFragment.getInstance(list.get(position))
						: BusinessInfoFragment.getInstance(list.get(position));
				getFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.dock_right_enter, R.anim.dock_left_exit,
								R.anim.dock_left_enter, R.anim.dock_right_exit)
						.add(R.id.fm_null, fragment)
						.addToBackStack(null)
						.commit();
			}
		});

		RequestGson requestGson = new RequestGson();
		Map<String, Object> map = new HashMap<String, Object>();
		// Falls back to "0" when no city code is stored under this key, and the key spelling must
		// match the place where the code is saved.
		map.put("cityCode", SPUtil.getUserinfo(mContext, "loaction_city_code", "0"));
		map.put("context", context);
		requestGson.setParams(map);
		requestGson.setMethod("sp.query_around_shop");
		// The response is handled later in onSuccess.
		asyncTask(requestGson, true);
	}

	@Override
	public void onSuccess(int requestId, String result) {
		// Parses a JSON array of shops. Replacing list is enough because only the click handler
		// reads it.
		list = new Gson().fromJson(result, new TypeToken<List<Shop>>() {
		}.getType());
		names.clear();
		for (Shop shop : list) {
			names.add(shop.getShopName());
		}
		// Without this call the ListView keeps its old row count.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void refacsh() {

	}
}
