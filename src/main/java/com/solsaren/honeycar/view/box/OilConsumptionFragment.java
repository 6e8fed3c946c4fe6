/*
 * Shows a paged history of trips, grouped by day, in a pull-to-refresh expandable list with a
 * pinned day header. onActivityCreated wires up the list. A delayed auto-load and both pull
 * gestures each start MyAsyncTask, which posts "obd.query_history" with a page built from begin_id
 * and top. The task parses the reply into Result groups and adds them to the shared list field
 * that the adapter reads on every call. begin_id is the paging cursor: it is reset to 0 on
 * pull-down and set to the last group's day id after each load. Tapping a trip pushes a detail
 * fragment onto the back stack.
 */
package com.solsaren.honeycar.view.box;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.asynctask.BaseAsyncTask;
import com.solsaren.honeycar.entity.TripRecord;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.entity.http.RequestPage;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.util.FormatUtil;
import com.solsaren.honeycar.util.NumberUtil;
import com.solsaren.honeycar.view.BaseListViewFragment;
import com.solsaren.honeycar.widget.PinnedHeaderExpandableListView;
import com.solsaren.honeycar.widget.PinnedHeaderExpandableListView.OnHeaderUpdateListener;
import com.solsaren.honeycar.widget.PullToRefreshPinnedHeaderExpandableListView;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class OilConsumptionFragment extends BaseListViewFragment implements OnChildClickListener, OnGroupClickListener,  OnHeaderUpdateListener{

	/**
	 * Reads the fragment's list field directly, so notifyDataSetChanged must follow any change to
	 * that list.
	 */
	private MyExpandableListAdapter mAdapter;
	
	private PullToRefreshPinnedHeaderExpandableListView main_oil_consumption_list;
	
	/**
	 * Shared by the task and the adapter; a first-page load replaces it with a new list instead of
	 * clearing it, and later pages are appended.
	 */
	private List<Result> list = new ArrayList<OilConsumptionFragment.Result>();
	
	/**
	 * Paging cursor: 0 means the next load is a first page; after a non-empty load it holds the id
	 * of the last group's DaySummary.
	 */
	private int begin_id = 0;
	/**
	 * Page size sent with every request; a reply with fewer groups than this is taken as the last
	 * page.
	 */
	private final int top = 15;
	
	/**
	 * 初始化视图
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_main_oil_consumption, container, false);
		main_oil_consumption_list = (PullToRefreshPinnedHeaderExpandableListView) rootView.findViewById(R.id.main_oil_consumption_list);
		//最上面单元 默认设置可点击 防止底页乱点
		rootView.setClickable(true);
		return rootView;
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setTitle("历史油耗");
		setBackIcon();
		
		// Built before setAdapter below, and it reads the same list that the task fills.
		mAdapter = new MyExpandableListAdapter(mContext);
		
		//Mode 设置可哪边拉动
		main_oil_consumption_list.setMode(Mode.BOTH);
		
		// Stays hidden until a load returns at least one group, so no pinned header is drawn over
		// an empty list.
		main_oil_consumption_list.getRefreshableView().setVisibility(View.INVISIBLE);
		main_oil_consumption_list.getRefreshableView().setOnHeaderUpdateListener(this);
		main_oil_consumption_list.getRefreshableView().setOnChildClickListener(this);
		main_oil_consumption_list.getRefreshableView().setOnGroupClickListener(this, false);
		main_oil_consumption_list.getRefreshableView().setAdapter(mAdapter);
		
		
		// Pull-down resets the cursor so the reply replaces the list; pull-up keeps the cursor so
		// the next page is appended.
		main_oil_consumption_list.setOnRefreshListener(new OnRefreshListener2<PinnedHeaderExpandableListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<PinnedHeaderExpandableListView> refreshView) {
				begin_id = 0;
				new MyAsyncTask(mContext).execute();
			}

			public void onPullUpToRefresh(PullToRefreshBase<PinnedHeaderExpandableListView> refreshView) {
				new MyAsyncTask(mContext).execute();
			}
		});
		
		//自动加载 (setRefreshing of the PullToRefresh 2.1.1 built here calls no refresh listener)
		main_oil_consumption_list.postDelayed(new Runnable() {
			@Override
			public void run() {
				// begin_id is still 0 here, so this first automatic load goes through the replace
				// branch in onPostExecute.
				main_oil_consumption_list.setRefreshing();
				new MyAsyncTask(mContext).execute();
			}
		}, 500);
	}
	
	public void refacsh() {
		
	}
	
	public void onSuccess(int requestId, String result) {
		
	}
	//PinnedHeaderExpandableListView 头顶设置
	public View getPinnedHeader() {
		// Uses the same layout as group rows, so configGroupView can find the date TextView in the
		// header too.
		View headerView = (View) mContext.getLayoutInflater().inflate(R.layout.activity_main_oil_consumption_group, null);
		headerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return headerView;
	}

	public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
		// Negative positions are skipped, so configGroupView only receives a position that is used
		// as an index into list.
		if (headerView != null && firstVisibleGroupPos >= 0) {
			mAdapter.configGroupView(headerView, firstVisibleGroupPos);
		}
	}
	
	
	
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Returning true consumes group clicks, so tapping a header does not collapse the groups
		// that each load expands.
		return true;
	}

	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.dock_right_enter, R.anim.dock_left_exit, R.anim.dock_left_enter,R.anim.dock_right_exit);
		// Positions index list the same way the adapter's getChild does, so the tapped row's
		// TripRecord is passed to the detail fragment.
		fragmentTransaction.add(R.id.fm_null, DetectionResultFragment.getInstance(list.get(groupPosition).getTripList().get(childPosition)));
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
		return false;
	}
	
	class MyAsyncTask extends BaseAsyncTask{

		public MyAsyncTask(Activity mContext) {
			super(mContext);
		}

		/**
		 * Runs off the UI thread and reads begin_id as it is when the task runs; it returns null
		 * on a protocol or IO failure, and onPostExecute then only ends the refresh.
		 */
		protected JSONObject doInBackground(String... params) {
			RequestGson requestGson = new RequestGson();
			requestGson.setMethod("obd.query_history");
			RequestPage page = new RequestPage(begin_id, top);
			requestGson.setParams(page);
			
			try {
				return HttpConnection.content2Http(requestGson);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Called before the result is checked, so the refresh indicator also stops after a
			// failed or empty request.
			main_oil_consumption_list.onRefreshComplete();
			if(result != null){
				// An empty string from isSuccess leaves the list, cursor and mode untouched.
				String resultStr = HttpConnection.isSuccess(mContext, result);
				if(!TextUtils.isEmpty(resultStr)){
					Gson gson = new Gson();
					Type t = new TypeToken<List<Result>>(){}.getType();
					List<Result> mList = gson.fromJson(resultStr, t);
					// A first-page load also sets the mode back to BOTH, turning pull-up on again
					// after an earlier short page turned it off.
					if(begin_id == 0){
						list = new ArrayList<Result>();
						main_oil_consumption_list.setMode(Mode.BOTH);
					}
					
					// For example, if 15 groups are asked for and 9 arrive, this is the last page,
					// and PULL_FROM_START leaves only pull-down enabled.
					if(mList.size() < top){
						main_oil_consumption_list.onRefreshComplete();
						main_oil_consumption_list.setMode(Mode.PULL_FROM_START);
					}
					list.addAll(mList);
					
					if(list.size() > 0){
						// The cursor comes from the last group of the whole list. For example, if
						// that group's DaySummary id is 42, the next pull-up sends RequestPage(42,
						// 15).
						begin_id = list.get(list.size() - 1).getDaySummary().getId();
					}else{
						begin_id = 0;
						// The empty view only comes into play when the list is still empty after
						// this load, for example after a first page with no groups.
						emptyView.success();
						main_oil_consumption_list.setEmptyView(emptyView);
					}
					mAdapter.notifyDataSetChanged();
					
					//PinnedHeaderExpandableListView 组隐藏
					if(list.size() > 0){
						main_oil_consumption_list.getRefreshableView().setVisibility(View.VISIBLE);
					}else{
						main_oil_consumption_list.getRefreshableView().setVisibility(View.INVISIBLE);
					}
					
					//组自动展开
					for (int i = 0; i < mAdapter.getGroupCount(); i++) {
						if(Build.VERSION.SDK_INT >= 14){
							main_oil_consumption_list.getRefreshableView().expandGroup(i, false);
						}else{
							main_oil_consumption_list.getRefreshableView().expandGroup(i);
						}
					}
				}
			}
		}
	}
	
	
	public class MyExpandableListAdapter extends BaseExpandableListAdapter {

		private LayoutInflater inflater;

		public MyExpandableListAdapter(Context mContext) {
			inflater = LayoutInflater.from(mContext);
		}

		/**
		 * Positions map straight onto list and each group's tripList, so both must be the lists in
		 * place when the view last updated.
		 */
		public Object getChild(int groupPosition, int childPosition) {
			return list.get(groupPosition).getTripList().get(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			// Ids are just positions, although hasStableIds below reports true.
			return childPosition;
		}

		public int getChildrenCount(int groupPosition) {
			return list.get(groupPosition).getTripList().size();
		}

		public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row inflates the layout and caches its twelve TextViews in a ViewHolder tag;
			// recycled rows reuse the tag and skip the lookups.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_main_oil_consumption_child, null);
				holder = new ViewHolder();
				holder.main_consumption_item_begin_time = (TextView) convertView.findViewById(R.id.main_consumption_item_begin_time);
				holder.main_consumption_item_end_time = (TextView) convertView.findViewById(R.id.main_consumption_item_end_time);
				holder.main_consumption_item_money = (TextView) convertView.findViewById(R.id.main_consumption_item_money);
				holder.main_consumption_item_time = (TextView) convertView.findViewById(R.id.main_consumption_item_time);
				holder.main_consumption_item_mileage = (TextView) convertView.findViewById(R.id.main_consumption_item_mileage);
				holder.main_consumption_item_speed = (TextView) convertView.findViewById(R.id.main_consumption_item_speed);
				holder.main_consumption_item_oil = (TextView) convertView.findViewById(R.id.main_consumption_item_oil);
				holder.main_consumption_item_trip_state = (TextView) convertView.findViewById(R.id.main_consumption_item_trip_state);
				holder.main_consumption_item_trip_fastAccel = (TextView) convertView.findViewById(R.id.main_consumption_item_trip_fastAccel);
				holder.main_consumption_item_trip_fastDecel = (TextView) convertView.findViewById(R.id.main_consumption_item_trip_fastDecel);
				holder.main_consumption_item_trip_idleDuration = (TextView) convertView.findViewById(R.id.main_consumption_item_trip_idleDuration);
				holder.main_consumption_item_trip_score = (TextView) convertView.findViewById(R.id.main_consumption_item_trip_score);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			TripRecord tripRecord = list.get(groupPosition).getTripList().get(childPosition);
			holder.main_consumption_item_begin_time.setText(FormatUtil.longToString(tripRecord.getStartTime(), "HH:mm"));
			holder.main_consumption_item_end_time.setText(FormatUtil.longToString(tripRecord.getEndTime(), "HH:mm"));
			holder.main_consumption_item_money.setText(tripRecord.getCost() + "");
			// Duration is cast to long and formatted by FormatUtil.longToTime; the idle duration
			// below goes through the same path.
			holder.main_consumption_item_time.setText(FormatUtil.longToTime((long) tripRecord.getDuration()));
			holder.main_consumption_item_mileage.setText(NumberUtil.format(tripRecord.getDistance(),2));
			holder.main_consumption_item_speed.setText(NumberUtil.format(tripRecord.getAvgVss(),2));
			holder.main_consumption_item_oil.setText(NumberUtil.format(tripRecord.getGallon(),2));
			// A trip counts as abnormal when its dtc is non-empty and is not the literal text
			// "null"; such trips get the red badge, and all others get the normal badge.
			if(!TextUtils.isEmpty(tripRecord.getDtc()) && !"null".equals(tripRecord.getDtc())){
				holder.main_consumption_item_trip_state.setText("车况异常");
				holder.main_consumption_item_trip_state.setBackgroundResource(R.drawable.frame_red_red_5dp);
			}else{
				holder.main_consumption_item_trip_state.setText("车况正常");
				holder.main_consumption_item_trip_state.setBackgroundResource(R.drawable.frame_subject_subject_5dp);
			}
			holder.main_consumption_item_trip_fastAccel.setText(tripRecord.getFastAccel() + "");
			holder.main_consumption_item_trip_fastDecel.setText(tripRecord.getFastDecel() + "");
			holder.main_consumption_item_trip_idleDuration.setText(FormatUtil.longToTime((long) tripRecord.getIdleDuration()));
			holder.main_consumption_item_trip_score.setText(tripRecord.getScore() + "");
			return convertView;
		}

		public Object getGroup(int groupPosition) {
			return list.get(groupPosition);
		}

		public int getGroupCount() {
			return list.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Group rows and the pinned header share configGroupView, so both show the same date text
		 * for a given position.
		 */
		public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_main_oil_consumption_group, null);
			}
			configGroupView(convertView, groupPosition);
			return convertView;
		}
		
		public void configGroupView(View convertView, int groupPosition){
			TextView oil_consumption_grop_date = (TextView) convertView.findViewById(R.id.oil_consumption_grop_date);
			// getDate returns milliseconds, which are formatted as month and day.
			oil_consumption_grop_date.setText(FormatUtil.longToString(list.get(groupPosition).getDaySummary().getDate(), "MM月dd日"));
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public boolean hasStableIds() {
			return true;
		}

		class ViewHolder {
			TextView main_consumption_item_begin_time;
			TextView main_consumption_item_end_time;
			TextView main_consumption_item_money;
			TextView main_consumption_item_time;
			TextView main_consumption_item_mileage;
			TextView main_consumption_item_speed;
			TextView main_consumption_item_oil;
			TextView main_consumption_item_trip_state;
			TextView main_consumption_item_trip_fastAccel;
			TextView main_consumption_item_trip_fastDecel;
			TextView main_consumption_item_trip_idleDuration;
			TextView main_consumption_item_trip_score;
		}
	}
	
	/**
	 * 每日统计数据
	 */
	public class DaySummary{
		/**唯一值**/
		private int id;
		/**数据时间**/
		private long date;
		
		/**
		 * Used as the paging cursor once this DaySummary is the last group in the list.
		 */
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		/**
		 * The field holds the value multiplied by 1000 on read; Gson sets the field directly, so a
		 * server value of 1700000000 is returned as 1700000000000. setDate divides by 1000, so for
		 * example setDate(1500) stores 1 and getDate then returns 1000.
		 */
		public long getDate() {
			return date * 1000;
		}
		public void setDate(long date) {
			this.date = date / 1000;
		}
	}
	
	/**
	 * One day of history: Gson fills daySummary and tripList by field name from each object of the
	 * reply array.
	 */
	public class Result{
		private DaySummary daySummary;
		private List<TripRecord> tripList;
		public DaySummary getDaySummary() {
			return daySummary;
		}
		public void setDaySummary(DaySummary daySummary) {
			this.daySummary = daySummary;
		}
		public List<TripRecord> getTripList() {
			return tripList;
		}
		public void setTripList(List<TripRecord> tripList) {
			this.tripList = tripList;
		}
	}
}
