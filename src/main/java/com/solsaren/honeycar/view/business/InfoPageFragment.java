package com.solsaren.honeycar.view.business;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.view.BaseFragment;

import java.util.Map;

/**
 * 商家/服务/订单详情页的共同部分：标题与调用者传入的编号。
 */
public abstract class InfoPageFragment extends BaseFragment {

	/** 调用者传入的编号（商家、服务或订单） */
	protected String id;
	private TextView business_info_text;

	/**
	 * 网页传来的参数中的 "id"（Gson把数字读成Double）
	 */
	protected static String idOf(Map<String, Object> map) {
		Object id = map == null ? null : map.get("id");
		if (id instanceof Number) {
			return String.valueOf(((Number) id).longValue());
		}
		return id == null ? "" : id.toString();
	}

	protected abstract String getTitle();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_business_info, container, false);
		business_info_text = (TextView) rootView.findViewById(R.id.business_info_text);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(getTitle());
		setBackIcon();
		business_info_text.setText("编号：" + id);
	}

	@Override
	public void refacsh() {

	}
}
