/*
 * Shows the finished state of a coupon order: the name of the shop where the coupon was used, plus
 * an OK button. The IBox comes in through getInstance and the views are bound in onCreateView.
 * onActivityCreated then fills them, once they exist, and OK leaves through the host activity.
 */
package com.solsaren.honeycar.view.mainpage.business;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.entity.IBox;
import com.solsaren.honeycar.interfaces.Irefacesh;
import com.solsaren.honeycar.view.BaseFragment;

/**
 * 优惠券支付完成界面
 * 
 */
public class BusinessOrderInfoFinishFragment extends BaseFragment implements Irefacesh, View.OnClickListener {

	/**
	 * 完成界面所需数据
	 */
	private IBox conpon;

	private TextView finish_shop_name;
	private TextView btn_ok;

	/**
	 * The coupon is kept only in the field, not in the arguments. A null coupon is accepted and
	 * leaves the shop name as laid out.
	 */
	public static Fragment getInstance(IBox conpon) {
		BusinessOrderInfoFinishFragment contentFm = new BusinessOrderInfoFinishFragment();

		contentFm.conpon = conpon;
		return contentFm;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_business_order_info_finish, container, false);

		finish_shop_name = (TextView) rootView.findViewById(R.id.finish_shop_name);
		btn_ok = (TextView) rootView.findViewById(R.id.btn_ok);

		btn_ok.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView has bound finish_shop_name, which setOrderInfo writes to.
		setOrderInfo();
	}

	@Override
	public void refacsh() {

	}

	@Override
	public void setTitle() {
		actionBar.setTitle("支付完成");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes every item from the menu, so this screen shows no menu actions.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	private void setOrderInfo() {
		// 显示使用门店名称
		if (conpon != null) {
			if (!TextUtils.isEmpty(conpon.getUsedShopName())) {
				finish_shop_name.setText(conpon.getUsedShopName());
			}
		}
	}

	@Override
	public void onClick(View v) {
		FragmentManager manage = getFragmentManager();
		FragmentTransaction transaction = manage.beginTransaction();
		transaction.setCustomAnimations(R.anim.dock_right_enter, R.anim.dock_left_exit, R.anim.dock_left_enter,
				R.anim.dock_right_exit);
		switch (v.getId()) {
		case R.id.btn_ok:
			// OK is handled as a Back press on the host activity.
			mContext.onBackPressed();
			break;
		}
	}
}
