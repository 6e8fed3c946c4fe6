package com.solsaren.honeycar.view;

import android.os.Bundle;

import com.solsaren.honeycar.widget.EmptyView;

/**
 * 列表页面的基类：提供列表为空或加载中时显示的emptyView，由子类挂到列表上
 */
public abstract class BaseListViewFragment extends BaseFragment {

	protected EmptyView emptyView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		emptyView = new EmptyView(mContext);
	}
}
