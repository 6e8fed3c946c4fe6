/*
 * Shows order details that only ever display the order id from the jump parameters. shopQuery
 * returns null here, so the base class skips the request.
 */
package com.solsaren.honeycar.view.business.gasoline;

import com.solsaren.honeycar.entity.Param;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.view.business.InfoPageFragment;

/**
 * 加油站订单详情：显示跳转参数中的订单编号
 */
public class OilStationOrderInfoFragment extends InfoPageFragment {

	public static OilStationOrderInfoFragment getInstance(Param param) {
		OilStationOrderInfoFragment fragment = new OilStationOrderInfoFragment();
		// This value is what the page displays after "编号：".
		fragment.id = param.getId();
		return fragment;
	}

	@Override
	protected String getTitle() {
		return "订单详情";
	}

	/**
	 * 订单编号不是商家的，不查商家
	 */
	@Override
	protected RequestGson shopQuery() {
		return null;
	}
}
