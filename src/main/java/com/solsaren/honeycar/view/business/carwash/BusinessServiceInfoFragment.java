/*
 * Shows service details through the shared info-page flow. When only an id is given, it is treated
 * as a service id: the page asks the server for shops offering that service and shows the first
 * one returned.
 */
package com.solsaren.honeycar.view.business.carwash;

import com.solsaren.honeycar.entity.Shop;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.view.business.InfoPageFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商家服务详情：显示调用者传入的商家；只有编号（服务编号）时显示提供该服务的商家，没有时显示编号
 */
public class BusinessServiceInfoFragment extends InfoPageFragment {

	public static BusinessServiceInfoFragment getInstance(String id) {
		BusinessServiceInfoFragment fragment = new BusinessServiceInfoFragment();
		fragment.id = id;
		return fragment;
	}

	public static BusinessServiceInfoFragment getInstance(Map<String, Object> map) {
		return getInstance(idOf(map));
	}

	public static BusinessServiceInfoFragment getInstance(Shop shop) {
		BusinessServiceInfoFragment fragment = getInstance(shop.getShopId());
		fragment.shop = shop;
		return fragment;
	}

	@Override
	protected String getTitle() {
		return "服务详情";
	}

	/**
	 * 用户所在城市提供该服务的商家（同BusinessAvailableListFragment）
	 */
	@Override
	protected RequestGson shopQuery() {
		RequestGson requestGson = new RequestGson();
		Map<String, Object> map = new HashMap<String, Object>();
		// The id is sent unchanged. When the Shop factory was used it holds the shop id, but no
		// query runs then, because the shop is already set.
		map.put("serviceId", id);
		requestGson.setParams(map);
		requestGson.setMethod("sp.query_shop_by_service_id");
		return requestGson;
	}

	@Override
	protected Shop findShop(List<Shop> shops) {
		// Takes the first returned shop whatever its id, and an empty list leaves only the id on
		// screen.
		return shops.isEmpty() ? null : shops.get(0);
	}
}
