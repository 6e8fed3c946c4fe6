/*
 * Lists orders of type 1 with status 2, ten at a time, in a pull-to-refresh list backed by
 * OilCardOrderAdapter. The first load and each pull-down reset the cursor begin_id to 0, and a
 * pull-up sends the id of the last loaded order. MyAsyncTask posts the query to "order.query_list"
 * and, in onPostExecute, either replaces or extends mlist before pushing it to the adapter.
 * Tapping an order that has a URL opens that URL in a web page on the parent fragment's manager.
 */
package com.solsaren.honeycar.view.user.myorder;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.adapter.OilCardOrderAdapter;
import com.solsaren.honeycar.entity.OrderInfo;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.interfaces.Irefacesh;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.view.BaseFragment;
import com.solsaren.honeycar.view.BaseWebViewFragment;
import com.solsaren.honeycar.widget.EmptyView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class WaitRechargeOilCardFragment extends BaseFragment implements Irefacesh{
	private OilCardOrderAdapter adapter;
	private PullToRefreshListView lv_config_mymsg_box;
	private EmptyView emptyView;

	/**
	 * Paging cursor: 0 asks for the first page; otherwise it holds the id of the last order in
	 * mlist.
	 */
	private int begin_id = 0;
	/**
	 * Page size, sent to the server as top.
	 */
	private final int top=10;

	/**
	 * Backing list handed to the adapter. onPostExecute swaps in a new list on a first page and
	 * passes it again through setList.
	 */
	private List<OrderInfo> mlist=new ArrayList<OrderInfo>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.activity_pulltorefresh_listview, container,false);
		lv_config_mymsg_box=(PullToRefreshListView) v.findViewById(R.id.listivew);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// BOTH allows pull-down to reload and pull-up to load more; onPostExecute narrows this to
		// PULL_FROM_START once a page comes back empty.
		lv_config_mymsg_box.setMode(PullToRefreshBase.Mode.BOTH);
		//设置刷新事件
		lv_config_mymsg_box.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				begin_id = 0;
				new MyAsyncTask().execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Keeps begin_id, so the request continues from the last loaded order.
				new MyAsyncTask().execute();
			}

		});


		emptyView=new EmptyView(mContext);
		emptyView.setEmptyInfo(R.drawable.icon_empty_order, "暂无订单记录");
		lv_config_mymsg_box.setEmptyView(emptyView);

		adapter=new OilCardOrderAdapter(mContext, mlist);
		lv_config_mymsg_box.setAdapter(adapter);

		// Refreshing is triggered after a 500 ms delay so the list is laid out before the
		// pull-down animation starts; the first page is then requested directly.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				lv_config_mymsg_box.setRefreshing();
				begin_id = 0;
				new MyAsyncTask().execute();
			}
		}, 500);

		lv_config_mymsg_box.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The web page is added into fm_null through the parent fragment's manager
						// and put on the back stack, so Back returns to this list.
						FragmentTransaction fragmentTransaction =getParentFragment().getFragmentManager().beginTransaction();
						fragmentTransaction.setCustomAnimations(R.anim.dock_right_enter, R.anim.dock_left_exit,R.anim.dock_left_enter, R.anim.dock_right_exit);
						// position runs one ahead of the mlist index, hence the -1. An order
						// without a URL does nothing when tapped.
						OrderInfo info=mlist.get(position-1);
						if(!TextUtils.isEmpty(info.getUrl())){
							fragmentTransaction.add(R.id.fm_null,BaseWebViewFragment.getInstance(info.getUrl(),""));
							fragmentTransaction.addToBackStack(null);
							fragmentTransaction.commit();
						}
					}
				});
	}

	class MyAsyncTask extends AsyncTask<String, Integer, JSONObject>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading state is shown only while nothing is listed yet, which covers the first
			// load and a reload of an empty list.
			if(adapter.getCount()==0){
				emptyView.loading();
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			RequestGson requestGson=new RequestGson();
			requestGson.setMethod("order.query_list");
			Map<String,Object> map=new HashMap<String, Object>();
			map.put("id", begin_id);
			map.put("top", top);
			map.put("type", 1);
			map.put("status", 2);
			requestGson.setParams(map);
			try {
				return HttpConnection.content2Http(requestGson);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The loading state and the refresh spinner are cleared before the result is checked,
			// so a failed request still ends the refresh.
			emptyView.success();
			lv_config_mymsg_box.onRefreshComplete();
			if(result!=null){
				String resultStr=HttpConnection.isSuccess(mContext, result);
				if(!TextUtils.isEmpty(resultStr)){
					Gson gson=new Gson();
					List<OrderInfo> mList=gson.fromJson(resultStr, new TypeToken<List<OrderInfo>>(){}.getType());
					// A first page discards the earlier orders and turns pull-up back on, in case
					// an earlier empty page had turned it off.
					if(begin_id==0){
						mlist=new ArrayList<OrderInfo>();
						lv_config_mymsg_box.setMode(PullToRefreshBase.Mode.BOTH);
					}
					// An empty page means there are no more orders: pull-up is turned off and
					// begin_id drops to 0, so the next pull-down starts over.
					if(mList.size()==0){
						lv_config_mymsg_box.onRefreshComplete();
						lv_config_mymsg_box.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
					mlist.addAll(mList);
					if (mList.size()>0) {
						// E.g. with orders 40 down to 31 loaded, begin_id becomes 31 and the next
						// pull-up sends id 31.
						begin_id=mlist.get(mlist.size()-1).getId();
					}else {
						begin_id=0;
					}
					adapter.setList(mlist);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void setTitle() {

	}

	/**
	 * Does nothing here; loading comes only from the delayed first refresh and from the pull
	 * gestures.
	 */
	@Override
	public void refacsh() {

	}
}
