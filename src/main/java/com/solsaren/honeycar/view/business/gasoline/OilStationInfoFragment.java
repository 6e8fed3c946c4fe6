/*
 * Shows gas-station details through the shared info-page flow and changes only the title. Lookups
 * by id use the base around-shop query sent with context 0, and match on either the shop id or the
 * record id.
 */
package com.solsaren.honeycar.view.business.gasoline;

import com.solsaren.honeycar.entity.Shop;
import com.solsaren.honeycar.view.business.InfoPageFragment;

/**
 * 加油站详情：显示调用者传入的加油站，或按编号查出的加油站（查不到时显示编号）
 */
public class OilStationInfoFragment extends InfoPageFragment {

	public static OilStationInfoFragment getInstance(String id) {
		OilStationInfoFragment fragment = new OilStationInfoFragment();
		fragment.id = id;
		return fragment;
	}

	public static OilStationInfoFragment getInstance(Shop shop) {
		OilStationInfoFragment fragment = getInstance(shop.getShopId());
		fragment.shop = shop;
		return fragment;
	}

	@Override
	protected String getTitle() {
		return "加油站详情";
	}
}
