/*
 * Shows shop details through the shared info-page flow. The factories set the id, and the Shop
 * overload also passes in the shop, so it is shown at once with no query.
 */
package com.solsaren.honeycar.view.business.carwash;

import com.solsaren.honeycar.entity.Shop;
import com.solsaren.honeycar.view.business.InfoPageFragment;

import java.util.Map;

/**
 * 商家详情（洗车等）：显示调用者传入的商家或编号
 */
public class BusinessInfoFragment extends InfoPageFragment {

	public static BusinessInfoFragment getInstance(String id) {
		BusinessInfoFragment fragment = new BusinessInfoFragment();
		fragment.id = id;
		return fragment;
	}

	/**
	 * The id comes through idOf, so a map value of 7.0 becomes "7".
	 */
	public static BusinessInfoFragment getInstance(Map<String, Object> map) {
		return getInstance(idOf(map));
	}

	public static BusinessInfoFragment getInstance(Shop shop) {
		// The page id is the shop's shop id, which findShop compares against when a query runs.
		BusinessInfoFragment fragment = getInstance(shop.getShopId());
		fragment.shop = shop;
		return fragment;
	}

	@Override
	protected String getTitle() {
		return "商家详情";
	}
}
