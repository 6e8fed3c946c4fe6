/*
 * Shows a paged list of weekly driving reports and opens a tapped report's URL in a web view
 * fragment. onCreateView finds the pull-to-refresh list, and onActivityCreated then wires the
 * adapter and listeners and schedules the first load. Each load runs MyAsyncTask, which requests
 * "obd.query_weekly_report" starting at begin_id with page size top. Its onPostExecute either
 * replaces or extends list and moves begin_id to the last record's id. The task and MyAdapter
 * share the outer list field, and the adapter reads it on every call, so a replaced list is still
 * seen after notifyDataSetChanged.
 */
package com.solsaren.honeycar.view.box;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.asynctask.BaseAsyncTask;
import com.solsaren.honeycar.entity.TripRecord;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.entity.http.RequestPage;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.util.FormatUtil;
import com.solsaren.honeycar.util.NumberUtil;
import com.solsaren.honeycar.view.BaseListViewFragment;
import com.solsaren.honeycar.view.BaseWebViewFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

/**
 * @Description 行驶周报fragment
 * 
 */

public class WeeklyFragment extends BaseListViewFragment {

	/**
	 * Paging cursor: 0 means load the first page. After each load it holds the id of the last
	 * record in list.
	 */
	private int begin_id= 0;//每次列表请求的开始id
	/**
	 * Page size. A reply shorter than this is treated as the last page.
	 */
	private final int top = 15;//每次列表请求长度
	private PullToRefreshListView lv_config_mymsg_weekly;
	private MyAdapter mAdapter;
	/**
	 * Backing data for MyAdapter. A first-page load replaces it with a new list, and later pages
	 * append to it.
	 */
	private List<TripRecord> list= new ArrayList<TripRecord>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_weekly_main, container, false);
		initView(rootView);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("行驶周报");
		setBackIcon();
		// initAdapter needs lv_config_mymsg_weekly, which initView set during onCreateView.
		initAdapter();
		initData();
	}
	
	private void initView(View view){
		lv_config_mymsg_weekly=  (PullToRefreshListView) view.findViewById(R.id.listivew);
	}
	

	private void initAdapter(){
		mAdapter= new  MyAdapter();
		lv_config_mymsg_weekly.setAdapter(mAdapter);
		lv_config_mymsg_weekly.setMode(PullToRefreshBase.Mode.BOTH);
		lv_config_mymsg_weekly.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Resetting the cursor makes onPostExecute start a fresh list instead of
				// appending.
				begin_id = 0;
				new MyAsyncTask(mContext).execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Reuses the begin_id left by the previous load, so this fetches the records after
				// the last one shown.
				new MyAsyncTask(mContext).execute();
			}
		});
		lv_config_mymsg_weekly.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FragmentTransaction ft= getFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.dock_right_enter, R.anim.dock_left_exit, R.anim.dock_left_enter, R.anim.dock_right_exit);
				// position counts the list's header row, so position-1 is the index into list;
				// tapping the first record gives position 1 and getItem(0).
				ft.add(R.id.fm_null, BaseWebViewFragment.getInstance(mAdapter.getItem(position-1).getUrl(), ""));
				// Being on the back stack lets Back remove the web view and return to this list.
				ft.addToBackStack(null);
				ft.commit();
			}
		});
	}
	private void initData(){
		// Starts the first load after 500 ms: shows the pull-down refresh and asks for the page with
		// begin_id 0 (setRefreshing of the PullToRefresh 2.1.1 built here calls no refresh listener).
		lv_config_mymsg_weekly.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				lv_config_mymsg_weekly.setRefreshing();
				new MyAsyncTask(mContext).execute();
			}
		}, 500);
	}
	/**
	 * @Description 网络请求异步方法
	 * 
	 */
	class MyAsyncTask extends BaseAsyncTask{

		public MyAsyncTask(Activity mContext) {
			super(mContext);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			RequestGson requestGson= new RequestGson();
			requestGson.setMethod("obd.query_weekly_report");
			// begin_id is read here, when the task runs, not when it was created.
			RequestPage page= new RequestPage(begin_id, top);
			requestGson.setParams(page);
			try {
				return HttpConnection.content2Http(requestGson);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Network failures end up here; onPostExecute then only stops the refresh indicator.
			return null;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Runs before the null check, so the indicator stops even when the request failed.
			lv_config_mymsg_weekly.onRefreshComplete();
			if (result!=null) {
				String resultStr= HttpConnection.isSuccess(mContext, result);
				Gson gson= new Gson();
				// The success payload is a JSON array of records; an error reply parses to null and
				// leaves the list as it is.
				List<TripRecord> mList= gson.fromJson(resultStr, new TypeToken<List<TripRecord>>(){}.getType());
				if (mList == null) {
					return;
				}
				// A first-page load starts a new list and turns pull-up back on, which an earlier
				// short page may have turned off.
				if (begin_id==0) {
					list= new ArrayList<TripRecord>();
					lv_config_mymsg_weekly.setMode(PullToRefreshBase.Mode.BOTH);
				}
				// Example: 15 records keeps Mode.BOTH, but 7 records marks the end and leaves only
				// pull-down.
				if (mList.size()< top) {
					lv_config_mymsg_weekly.onRefreshComplete();
					lv_config_mymsg_weekly.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}	
				list.addAll(mList);
				if (list.size()>0) {
					// If the last record has id 120, the next pull-up asks for records from 120.
					begin_id= list.get(list.size()-1).getId();
				}else {
					// No records after a first-page load: the empty view is shown and the cursor
					// stays at 0.
					emptyView.success();
					lv_config_mymsg_weekly.setEmptyView(emptyView);
					begin_id= 0;
				}	
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * @Description 周报列表适配器
	 * 
	 */
	class MyAdapter extends BaseAdapter{

		LayoutInflater inflater= LayoutInflater.from(mContext);
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public TripRecord getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, so every field below is set on each call to avoid showing values
			// from an earlier record.
			if (convertView==null) {
				convertView= inflater.inflate(R.layout.activity_config_mymsg_weekly_item, null);
			}
			TextView config_mymsg_weekly_begintime= (TextView) convertView.findViewById(R.id.config_mymsg_weekly_begintime);
			config_mymsg_weekly_begintime.setText(FormatUtil.longToString(list.get(position).getStartTime(), "yyyy-MM-dd")); 
			TextView config_mymsg_weekly_endtime= (TextView) convertView.findViewById(R.id.config_mymsg_weekly_endtime);
			config_mymsg_weekly_endtime.setText(FormatUtil.longToString(list.get(position).getEndTime(), "yyyy-MM-dd")); 
			TextView config_mymsg_weekly_distance= (TextView) convertView.findViewById(R.id.config_mymsg_weekly_distance);
			config_mymsg_weekly_distance.setText(""+NumberUtil.format(Float.valueOf(list.get(position).getDistance()), Integer.valueOf(1)));
			TextView config_mymsg_weekly_cost= (TextView) convertView.findViewById(R.id.config_mymsg_weekly_cost);
			config_mymsg_weekly_cost.setText(list.get(position).getCost()+"");
			TextView config_mymsg_weekly_gallon= (TextView) convertView.findViewById(R.id.config_mymsg_weekly_gallon);
			config_mymsg_weekly_gallon.setText(list.get(position).getGallon()+"");
			TextView config_mymsg_weekly_index= (TextView) convertView.findViewById(R.id.config_mymsg_weekly_index);
			// Rows numbered 1, 3, 5 keep the index view enabled and rows 2, 4, 6 disable it. Both
			// branches are set because the row view may be reused.
			if ((position+1)%2==0) {
				config_mymsg_weekly_index.setEnabled(false);
			}else {
				config_mymsg_weekly_index.setEnabled(true);
			}
			// Shows the 1-based row number, not the record id.
			config_mymsg_weekly_index.setText((position+1)+"");
			return convertView;
		}
	} 
	@Override
	public void refacsh() {
		
	}

	@Override
	public void onSuccess(int requestId, String result) {
		
	}

}
