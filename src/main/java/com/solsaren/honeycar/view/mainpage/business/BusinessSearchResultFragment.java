/*
 * Shows the shops from a caller's list whose names contain a search text, and opens shop details
 * on tap. The filter runs once in getInstance, so the page reflects the list as it was passed in.
 * onActivityCreated builds the names in the same order, so row positions index into list.
 */
package com.solsaren.honeycar.view.mainpage.business;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.entity.Shop;
import com.solsaren.honeycar.view.BaseFragment;
import com.solsaren.honeycar.view.business.carwash.BusinessInfoFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果：名称中含有query的商家，点击打开商家详情
 */
public class BusinessSearchResultFragment extends BaseFragment {

	private List<Shop> list = new ArrayList<Shop>();
	private String query;
	private ListView lv_shop_list;

	/**
	 * The query must not be null because trim is called on it, and a null shops list gives an
	 * empty result.
	 */
	public static BusinessSearchResultFragment getInstance(List<Shop> shops, String query) {
		BusinessSearchResultFragment fragment = new BusinessSearchResultFragment();
		// An empty query after trimming matches every named shop, since contains("") is always
		// true.
		fragment.query = query.trim();
		if (shops != null) {
			for (Shop shop : shops) {
				// The match is a case-sensitive substring test. Shops with no name are skipped,
				// which keeps nulls out of the names list.
				if (shop.getShopName() != null && shop.getShopName().contains(fragment.query)) {
					fragment.list.add(shop);
				}
			}
		}
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_shop_list, container, false);
		lv_shop_list = (ListView) rootView.findViewById(R.id.lv_shop_list);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("搜索：" + query);
		setBackIcon();
		// The names are rebuilt in list order each time, so row n in the view is list.get(n).
		List<String> names = new ArrayList<String>();
		for (Shop shop : list) {
			names.add(shop.getShopName());
		}
		lv_shop_list.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, names));
		lv_shop_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The Shop itself is passed, so the detail page shows it without another request.
				getFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.dock_right_enter, R.anim.dock_left_exit,
								R.anim.dock_left_enter, R.anim.dock_right_exit)
						.add(R.id.fm_null, BusinessInfoFragment.getInstance(list.get(position)))
						.addToBackStack(null)
						.commit();
			}
		});
	}

	@Override
	public void refacsh() {

	}
}
