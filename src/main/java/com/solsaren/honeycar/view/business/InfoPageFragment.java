/*
 * Serves as the base for detail pages that show either a Shop passed in by a subclass factory or
 * only an id. With a shop, onActivityCreated renders it at once. With only an id, it shows the id
 * and runs the request from shopQuery, then onSuccess picks a shop from the returned list with
 * findShop and renders it. Subclasses supply the title and may change or switch off the query and
 * the matching rule. Only the id survives recreation through saved state; a passed-in shop does
 * not.
 */
package com.solsaren.honeycar.view.business;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.entity.ExchangeGoods;
import com.solsaren.honeycar.entity.Shop;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.util.NumberUtil;
import com.solsaren.honeycar.util.SPUtil;
import com.solsaren.honeycar.view.BaseFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商家/服务/订单详情页的共同部分：标题，调用者传入的商家（名称、地址、距离、各项服务及排队状态）；
 * 只传入编号时按编号查出商家再显示，查不到（或编号不是商家的）时显示该编号。
 */
public abstract class InfoPageFragment extends BaseFragment {

	/** 调用者传入的编号（商家、服务或订单） */
	protected String id;
	/** 调用者传入的商家（只有编号时为null） */
	protected Shop shop;
	private TextView business_info_text;

	/**
	 * 网页传来的参数中的 "id"（Gson把数字读成Double）
	 */
	protected static String idOf(Map<String, Object> map) {
		// JSON numbers parsed by Gson arrive as Double, so 12345 comes in as 12345.0, and
		// longValue turns it into "12345". Any fraction is dropped, and a missing map or id gives
		// "".
		Object id = map == null ? null : map.get("id");
		if (id instanceof Number) {
			return String.valueOf(((Number) id).longValue());
		}
		return id == null ? "" : id.toString();
	}

	protected abstract String getTitle();

	/**
	 * 只有编号时查商家的请求：默认是用户所在城市的周边商家（同地图），按商家编号找；null时不查
	 */
	protected RequestGson shopQuery() {
		RequestGson requestGson = new RequestGson();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cityCode", SPUtil.getUserinfo(mContext, "loaction_city_code", "0"));
		map.put("context", 0);
		requestGson.setParams(map);
		requestGson.setMethod("sp.query_around_shop");
		return requestGson;
	}

	/**
	 * 查到的商家中编号对应的那个，没有时为null
	 */
	protected Shop findShop(List<Shop> shops) {
		// Compares the id with both the shop id and the record id, and returns the first match in
		// list order.
		for (Shop found : shops) {
			if (id.equals(found.getShopId()) || id.equals(found.getId())) {
				return found;
			}
		}
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores only when no factory set the id, which is the case after the system recreates
		// the fragment.
		if (id == null && savedInstanceState != null) {
			id = savedInstanceState.getString("InfoPageFragment.id");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("InfoPageFragment.id", id);
	}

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
		// The raw id is shown at once, so the page is not blank while waiting or when nothing
		// matches.
		if (shop == null) {
			business_info_text.setText("编号：" + id);
			RequestGson query = shopQuery();
			if (query != null) {
				asyncTask(query, true);
			}
			// Returning here keeps showShop from running while shop is still null.
			return;
		}
		showShop();
	}

	@Override
	public void onSuccess(int requestId, String result) {
		List<Shop> shops = new Gson().fromJson(result, new TypeToken<List<Shop>>() {
		}.getType());
		// A null parse result leaves shop null, and the id text stays on screen.
		shop = shops == null ? null : findShop(shops);
		if (shop != null) {
			showShop();
		}
	}

	private void showShop() {
		StringBuilder text = new StringBuilder(shop.getShopName());
		text.append("\n地址：").append(shop.getAddress());
		// The distance line appears only when the distance text is non-empty.
		if (!shop.getDistanceStr().isEmpty()) {
			text.append("\n距离：").append(shop.getDistanceStr());
		}
		for (ExchangeGoods service : shop.getServices()) {
			// Each service line shows its name, its fuel value after ￥ as formatted by
			// NumberUtil.format with 2, and its queue text.
			text.append("\n").append(service.getName()).append("  ￥").append(NumberUtil.format(service.getFuel(), 2))
					.append("  ").append(queueText(service.getQueueState()));
		}
		business_info_text.setText(text);
	}

	/**
	 * 排队状态的文字（同商家列表）
	 */
	private static String queueText(int queueState) {
		// Codes 1 to 3 map to the three queue levels, and 0 or any other value reads as no queue
		// data from the shop.
		switch (queueState) {
		case 1:
			return "不需排队";
		case 2:
			return "稍需等待";
		case 3:
			return "需要排队";
		default:
			return "商家暂未提供排队数据";
		}
	}

	@Override
	public void refacsh() {

	}
}
