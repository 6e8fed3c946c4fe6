/*
 * Lists the user's coupons for status 2 in a pull-to-refresh view, ten per request to
 * "coupon.query_list". Once the activity exists, the adapter, empty view and pull listeners are
 * set up, and a first load starts after a 500 ms delay. queryHasUsed sends each request through
 * the inherited asyncTask, and the answer arrives in onSuccess or onFail. Those methods update the
 * shared cursor begin_id and the row list mlist.
 */
package com.solsaren.honeycar.view.user.discountvoucher;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.adapter.DiscountVoucherAdapter;
import com.solsaren.honeycar.entity.Coupon;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.view.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 1我的折扣券_已使用
 * 
 */
public class DiscountHasUsedFragment extends BaseFragment {
	private PullToRefreshListView list_noused;
	/**
	 * Holds 0 for the first page, or else the id of the last coupon loaded, which is sent as "id".
	 */
	private int begin_id = 0;
	private final int top = 10;
	private DiscountVoucherAdapter mAdapter;
	/**
	 * onSuccess edits this list in place and then notifies mAdapter, which holds the same list.
	 */
	private List<Coupon> mlist = new ArrayList<Coupon>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_pulltorefresh_listview,
				container, false);
		list_noused = (PullToRefreshListView) v.findViewById(R.id.listivew);
		return v;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdapter = new DiscountVoucherAdapter(mContext,
				2, mlist);
		list_noused.setAdapter(mAdapter);
		// It is placed over the whole activity and starts hidden; the list shows it only when it
		// has no rows.
		View not_view = getLayoutInflater(savedInstanceState).inflate(R.layout.activity_ibox_null, null);
		mContext.addContentView(not_view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		TextView tv_not_data = (TextView) not_view.findViewById(R.id.tv_not_data);
		tv_not_data.setText(getResources().getString(R.string.used_ticket_prompt));
		not_view.setVisibility(View.GONE);
		list_noused.setEmptyView(not_view);
		list_noused.setMode(Mode.BOTH);
		list_noused.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting the cursor makes onSuccess drop the earlier rows.
				begin_id = 0;
				queryHasUsed(begin_id);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Continues from the cursor that the last onSuccess stored.
				queryHasUsed(begin_id);
			}
		});
		//手动刷新
     	new Handler().postDelayed(new Runnable() {

     		@Override
     		public void run() {
     			// Shows the refresh header for the first automatic load.
     			list_noused.setRefreshing();
     			queryHasUsed(begin_id);
     		}

     	}, 500);
	}
	
	private void queryHasUsed(int begin_id) {
		RequestGson requestGson = new RequestGson();
		requestGson.setMethod("coupon.query_list");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", begin_id);
		map.put("top", top);
		map.put("status", 2);
		requestGson.setParams(map);
		asyncTask(requestGson, false);
	}

	@Override
	public void refacsh() {
		
	}

	@Override
	public void onSuccess(int requestId, String result) {
		list_noused.onRefreshComplete();
		Gson gson = new Gson();
		List<Coupon> mList = gson.fromJson(result,
				new TypeToken<List<Coupon>>() {
				}.getType());
		// The first page replaces all rows and turns both pull directions back on.
		if (begin_id == 0) {
			mlist.clear();
			list_noused.setMode(Mode.BOTH);
		}
		// No more coupons: pull-up is turned off and the cursor goes back to 0 for the next
		// pull-down.
		if (mList.size() == 0) {
			list_noused.onRefreshComplete();
			list_noused.setMode(Mode.PULL_FROM_START);
		}
		if (mList.size() > 0) {
			mlist.addAll(mList);
			// For example, ten coupons ending at id 40 make the next pull-up request ten coupons
			// with id 40.
			begin_id = mList.get(mList.size() - 1).getId();
		} else {
			begin_id = 0;
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onFail(int requestId, String error) {
		super.onFail(requestId, error);
		// Ends the refresh animation; the loaded rows are left untouched.
		list_noused.onRefreshComplete();
	}
}
