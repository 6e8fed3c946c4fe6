/*
 * Reuses the voucher pager and indicator wiring and keeps the same three tab labels. Through
 * addTabs it swaps in only its own title and three pages.
 */
package com.solsaren.honeycar.view.user.goodsbox;

import android.support.v4.app.Fragment;

import com.solsaren.honeycar.view.user.discountvoucher.DiscountVoucherFragment;

import java.util.List;

/**
 * 我的服务券：未使用/已使用/已过期三个标签页（各页经getParentFragment().getFragmentManager()打开详情）
 */
public class GoodsBoxFragment extends DiscountVoucherFragment {

	@Override
	protected void addTabs(List<String> titleList, List<Fragment> fragmentList) {
		setTitle("我的服务券");
		titleList.add("未使用");
		fragmentList.add(new NoUsedFragment());
		titleList.add("已使用");
		fragmentList.add(new HasUsedFragment());
		titleList.add("已过期");
		fragmentList.add(new HasOverdueFragment());
	}
}
