package com.solsaren.honeycar.view.business.carwash;

import com.solsaren.honeycar.entity.Shop;
import com.solsaren.honeycar.view.business.InfoPageFragment;

import java.util.Map;

/**
 * 商家服务详情：显示调用者传入的商家或编号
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
}
