/*
 * Shows the default item feed, requested with an empty keyword, in a list that can be pulled from
 * both ends, and loads the first page automatically 500 ms after the activity is created. It pages
 * the same way as the search screen: pageNo is the next page to fetch, and only onSuccess advances
 * it after a full page of 40. Tapping a row opens the item's detail page through the trade
 * service, and tapping the search bar slides a SearchTaoBaoFragment in on the parent fragment's
 * manager. Activity results are passed to the SDK's CallbackContext so that the trade flow can
 * receive them.
 */
package com.solsaren.honeycar.view.mainpage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.CallbackContext;
import com.alibaba.sdk.android.trade.TradeService;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.trade.model.TradeResult;
import com.alibaba.sdk.android.trade.page.ItemDetailPage;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.adapter.TaoBaoAdapter;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.entity.taobao.AitaobaoItem;
import com.solsaren.honeycar.entity.taobao.TaoBaoModel;
import com.solsaren.honeycar.util.DialogUtil;
import com.solsaren.honeycar.view.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaoBaoFragment extends BaseFragment {

	private PullToRefreshListView lv_taobao;
	private TaoBaoAdapter adapter;
	private LinearLayout layout_search;

	/**
	 * Next page to request. It is set back to 1 on pull-down and advanced in onSuccess up to 10.
	 */
	private int pageNo = 1;
	private int pageSize = 40;

	private List<AitaobaoItem> mlist = new ArrayList<AitaobaoItem>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.act_taobao, container, false);

		lv_taobao = (PullToRefreshListView) rootView.findViewById(R.id.lv_taobao);
		layout_search = (LinearLayout) rootView.findViewById(R.id.layout_search);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		
		adapter = new TaoBaoAdapter(mContext, mlist);
		lv_taobao.setAdapter(adapter);
		lv_taobao.setMode(Mode.BOTH);
		lv_taobao.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Must be reset before the request, because onSuccess checks this field to decide
				// whether to clear the list.
				pageNo = 1;
				queryData(pageNo);

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Limits the feed to 10 pages of 40 items.
				if (pageNo > 10) {
					DialogUtil.showMsg(mContext, "最多查询10页数据");
				} else {
					queryData(pageNo);

				}

			}
		});
		
		// The first load is delayed by 500 ms and calls setRefreshing so the spinner shows while
		// page 1 loads.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				lv_taobao.setRefreshing();
				queryData(pageNo);
			}
		}, 500);
		
		

		lv_taobao.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Subtracts one because the pull-to-refresh header takes list position 0.
				AitaobaoItem aitaobaoItem = (AitaobaoItem) adapter.getItem(position-1);
				showItemDetailPage(aitaobaoItem);

			}
		});
		
		layout_search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The search screen is added on the parent fragment's manager, so it covers the
				// container fm_null rather than this fragment's own views.
				FragmentTransaction ft = getParentFragment().getFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.dock_right_enter, R.anim.dock_left_exit, R.anim.dock_left_enter, R.anim.dock_right_exit);
				ft.add(R.id.fm_null, new SearchTaoBaoFragment());
				// Being on the back stack lets Back pop the search screen and run the reverse
				// animations.
				ft.addToBackStack(null);
				ft.commit();

			}
		});
		

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes every result to the Alibaba SDK so that flows started from showItemDetailPage can
		// complete.
		CallbackContext.onActivityResult(requestCode, resultCode, data);
	}

	// 展示
	private void showItemDetailPage(AitaobaoItem aitaobaoItem) {
		
		// 1.获取交易服务TradeService
		TradeService tradeService = AlibabaSDK.getService(TradeService.class);
		// 2.构造Page
		Map<String, String> exParams = new HashMap<String, String>();
		// Asks for the detail page to be shown in the "taobaoH5" view type.
		exParams.put("itemDetailViewType", "taobaoH5");
		ItemDetailPage detailPage = new ItemDetailPage(aitaobaoItem.getOpen_iid(), exParams);
		// 3.构造TaokeParams
		TaokeParams taokeParams = new TaokeParams();
		taokeParams.pid = "YOUR_TAOKE_PID";
		// 4.展示页面
		tradeService.show(detailPage, taokeParams, mContext, null, new TradeProcessCallback() {
			@Override
			public void onFailure(int code, String msg) {

			}

			@Override
			public void onPaySuccess(TradeResult tradeResult) {
				// Only a successful payment gets feedback. onFailure is left empty.
				Toast.makeText(mContext, "购买成功", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void refacsh() {
		// Requests the current pageNo. After a full page this is the next page, not a reload of
		// page 1.
		queryData(pageNo);

	}

	// 请求
	private void queryData(int pageNo) {
		RequestGson requestGson = new RequestGson();
		requestGson.setMethod("atb.get_items");
		Map<String, Object> map = new HashMap<String, Object>();
		// An empty keyword requests the general feed instead of search results.
		map.put("keyword", "");
		map.put("page_no", pageNo);
		map.put("page_size", pageSize);

		requestGson.setParams(map);
		asyncTask(requestGson, false);

	}

	@Override
	public void onSuccess(int requestId, String result) {
		lv_taobao.onRefreshComplete();
		Gson gson = new Gson();
		TaoBaoModel model = gson.fromJson(result, TaoBaoModel.class);

		// A page-1 result replaces the whole list and enables pull-up again.
		if (pageNo == 1) {
			mlist.clear();
			lv_taobao.setMode(Mode.BOTH);
		}
		// An empty page disables pull-up and shows a "no more items" toast.
		if (model.getItems().getAitaobao_item().size() == 0) {
			lv_taobao.onRefreshComplete();
			lv_taobao.setMode(Mode.PULL_FROM_START);
			Toast.makeText(mContext, "没有更多商品了", Toast.LENGTH_SHORT).show();
		}

		mlist.addAll(model.getItems().getAitaobao_item());
		adapter.notifyDataSetChanged();

		// A full page of 40 leaves room for more. For example, page 2 full sets pageNo to 3, while
		// page 10 full or any shorter page limits the list to pull-down only.
		if (model.getItems().getAitaobao_item().size() == pageSize) {
			if (pageNo < 10) {
				pageNo++;
			} else {
				lv_taobao.setMode(Mode.PULL_FROM_START);
			}
		} else {
			lv_taobao.setMode(Mode.PULL_FROM_START);
		}

	}


}
