package com.solsaren.honeycar.view.business.gasoline;

import com.solsaren.honeycar.view.business.InfoPageFragment;

/**
 * 加油站详情：显示调用者传入的编号
 */
public class OilStationInfoFragment extends InfoPageFragment {

	public static OilStationInfoFragment getInstance(String id) {
		OilStationInfoFragment fragment = new OilStationInfoFragment();
		fragment.id = id;
		return fragment;
	}

	@Override
	protected String getTitle() {
		return "加油站详情";
	}
}
