/*
 * Shows the fuel-grab activities in an expandable list with a pinned header, grouping the
 * activities that share a start time. onActivityCreated starts a worker thread that sends message
 * 0 to mHandler every 100 ms, and mHandler re-registers the fragment as the list's header
 * listener. After a 200 ms delay, MyAsyncTask requests the activity list and saves it through
 * RobOilDBHelper. It then calls notifyDataSetChanged, which rebuilds allData from the database.
 * Each group header shows an upcoming, running or ended state with a countdown, and the
 * countdown's end triggers another rebuild. Tapping a child pushes a web view fragment onto the
 * back stack.
 */
package com.solsaren.honeycar.view.mainpage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.asynctask.BaseAsyncTask;
import com.solsaren.honeycar.db.RobOilDBHelper;
import com.solsaren.honeycar.entity.ActivityEntity;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.util.DensityUtil;
import com.solsaren.honeycar.util.FormatUtil;
import com.solsaren.honeycar.view.BaseFragment;
import com.solsaren.honeycar.view.BaseWebViewFragment;
import com.solsaren.honeycar.widget.EmptyView;
import com.solsaren.honeycar.widget.PinnedHeaderExpandableListView;
import com.solsaren.honeycar.widget.RushBuyCountDownTimerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

/**
 * The suppression covers the anonymous Handler subclass created in onCreateView.
 */
@SuppressLint("HandlerLeak")
public class RobOilFragment extends BaseFragment implements
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener,PinnedHeaderExpandableListView.OnHeaderUpdateListener {

	private LinearLayout headerView;
	private PinnedHeaderExpandableListView expandable_list;
	private MyExpandableListAdapter mAdapter;
	private EmptyView emptyview;
	/**
	 * These are the message codes for mHandler: 0 re-registers the header listener and 1 selects
	 * the group given in arg1. Other code sends the literal 0, which equals SCOLLTOTHIS.
	 */
	private final int SCOLLTOTHIS = 0,SCOLLTOTOP = 1;


	private Thread thread;
	/**
	 * Cleared only in onDestroy; the polling loop checks it once per 100 ms cycle.
	 */
	private boolean isRunning = true;
	/**
	 * Created in onCreateView on the main thread, so the worker thread's messages run where view
	 * calls are allowed. It must exist before onActivityCreated starts the thread.
	 */
	private Handler mHandler;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.activity_quyou_qiangyou,
				container, false);
		
		expandable_list = (PinnedHeaderExpandableListView) rootView .findViewById(R.id.expandablelist);
		emptyview = (EmptyView) rootView.findViewById(R.id.emptyview);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SCOLLTOTHIS:
					expandable_list.setOnHeaderUpdateListener(RobOilFragment.this);
					break;
				case SCOLLTOTOP:
					expandable_list.setSelectedGroup(msg.arg1);
					break;
				}
			}
		};
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("抢油");
		setBackIcon();
		
		// Stays hidden until MyAsyncTask gets a non-empty, grouped list.
		expandable_list.setVisibility(View.GONE);
		expandable_list.setOnChildClickListener(this);
		expandable_list.setOnGroupClickListener(this);
		// The constructor already fills allData from the database cache, before any network reply
		// arrives.
		mAdapter = new MyExpandableListAdapter(mContext);
		expandable_list.setAdapter(mAdapter);
		
		// Periodically re-attaches the pinned header listener while the fragment is alive
		thread = new Thread() {
    		public void run() {
    			while (isRunning) {
    				try {
    					Thread.sleep(100);
    				} catch (InterruptedException e) {
    					// An interrupt is only logged, and the loop keeps running while isRunning
    					// is true.
    					e.printStackTrace();
    				}
    				mHandler.sendEmptyMessage(0);
    			}
    		};
    	};
    	thread.start();

    	// The Handler posts to the main thread, so execute() is called on the UI thread, 200 ms
    	// after setup.
    	new Handler().postDelayed(new Runnable() {
			public void run() {
				new MyAsyncTask(mContext).execute();
			}
		}, 200);
	}
	
	@Override
	public View getPinnedHeader() {
		// Inflates a fresh header from the same layout as getGroupView, so configGroupView can
		// fill either one.
		headerView = (LinearLayout) mContext.getLayoutInflater().inflate(R.layout.activity_quyou_qiangyou_group, null);
		headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return headerView;
	}

	@Override
	public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
		// A null header or a negative position is skipped, so allData is never indexed with -1.
		// Passing false keeps the header copy from starting a running group's countdown.
		if (headerView != null && firstVisibleGroupPos >= 0) {
			mAdapter.configGroupView(headerView, firstVisibleGroupPos,false);
		}
	}
	
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
		// Returning true below consumes the click, so the list's default toggle does not run as
		// well.
		if (parent.isGroupExpanded(groupPosition)) {
			parent.collapseGroup(groupPosition);
		} else {
			// The two-argument expandGroup with an animate flag needs API 14; false expands
			// without animation.
			if (Build.VERSION.SDK_INT >= 14) {
				parent.expandGroup(groupPosition, false);
			} 
			else {
				parent.expandGroup(groupPosition);
			}
			// Scrolls so that the group just expanded sits at the top.
			expandable_list.setSelectedGroup(groupPosition);
		}
		return true;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
		FragmentTransaction transaction=RobOilFragment.this.getFragmentManager().beginTransaction();
		// The four animations cover enter, exit, and the matching pop transitions when Back is
		// pressed.
		transaction.setCustomAnimations(R.anim.dock_right_enter, R.anim.dock_left_exit, R.anim.dock_left_enter, R.anim.dock_right_exit);
		String url = mAdapter.getChild(groupPosition, childPosition).getDetail().getUrlWithAccessToken(mContext);
		String title = mAdapter.getChild(groupPosition, childPosition).getDetail().getTitle();
		mAdapter.getChild(groupPosition, childPosition).getDetail().getSummary();
		// The web fragment is added over R.id.fm_null and put on the back stack, so Back removes
		// it and shows this list again.
		transaction.add(R.id.fm_null,BaseWebViewFragment.getInstance(url,title));
		transaction.addToBackStack(null);
		transaction.commit();
		return false;
	}

	/**
	 * Each group is a list of ActivityEntity with equal begin times; the group's first entry
	 * supplies the header's times.
	 */
	public class MyExpandableListAdapter extends BaseExpandableListAdapter {
		private Context context;
		private LayoutInflater inflater;
		private List<ActivityEntity> list_activity;
		public long time = 0;
		DisplayImageOptions options;

		public MyExpandableListAdapter(Context mContext) {
			// Thumbnails are cached in memory and on disk, decoded as RGB_565, drawn with 5 dp
			// rounded corners, and replaced by img_error when loading fails.
			options = new DisplayImageOptions.Builder()
					.showImageOnFail(R.drawable.img_error)
					.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(mContext, 5)))
					.build();
			this.context = mContext;
			inflater = LayoutInflater.from(context);
			list_activity = new ArrayList<>();
			getList();
		}

		@Override
		public void notifyDataSetChanged() {
			getList();
			super.notifyDataSetChanged();
		};
		
		private void getList() {
			// Cleared first so that a rebuild does not append duplicates to the old groups.
			allData.clear();
			list_activity = RobOilDBHelper.getRobOil(context);
			for (int i = 0; i < list_activity.size(); i++) {
				// hasBeginTime runs first and, as a side effect, appends a match to its group.
				// With begin times [10, 10, 20], entry 0 finds no group and starts [A]. Entry 1
				// joins it, and entry 2 starts [C], giving [[A, B], [C]]. Equal times merge even
				// when they are not adjacent.
				if (!hasBeginTime(list_activity.get(i)) || i == 0) {
					List<ActivityEntity> list_child = new ArrayList<>();
					list_child.add(list_activity.get(i));
					allData.add(list_child);
				}
			}
		}
		
		/**
		 * 
		 * @param myActivity 
		 * @return 已加入同一开始时间的组时为 true
		 */
		private boolean hasBeginTime(ActivityEntity myActivity) {
			for (int i = 0; i < allData.size(); i++) {
				// Only the group's first entry is compared, since every member has the same begin
				// time.
				ActivityEntity group_activity = allData.get(i).get(0);
				if (group_activity.getDetail().getBeginTime() == myActivity.getDetail().getBeginTime()) {
					allData.get(i).add(myActivity);
					return true;
				}
			}
			return false;
		}
		
		@Override
		public ActivityEntity getChild(int groupPosition, int childPosition) {
			return allData.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return allData.get(groupPosition).size();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_quyou_qiangyou_child, null);
			}
			// Views are looked up on each bind; no holder is cached on convertView.
			ActivityEntity myActivity = allData.get(groupPosition).get(childPosition);
			TextView txt_interestion_rob_item_title = (TextView) convertView.findViewById(R.id.txt_interestion_rob_item_title);
			TextView txt_interestion_rob_item_fuelTotal = (TextView) convertView.findViewById(R.id.txt_interestion_rob_item_fuelTotal);
			TextView txt_interestion_rob_item_content = (TextView) convertView.findViewById(R.id.txt_interestion_rob_item_content);
			TextView txt_interestion_rob_item_jointimes = (TextView) convertView.findViewById(R.id.txt_interestion_rob_item_jointimes);
			TextView txt_interestion_rob_item_fuel = (TextView) convertView.findViewById(R.id.txt_interestion_rob_item_fuel);
			ImageView img_interestion_rob_item = (ImageView) convertView.findViewById(R.id.img_interestion_rob_item);
			txt_interestion_rob_item_title.setText(myActivity.getDetail().getTitle());/*标题*/
			// The +"" turns the number into a String, so setText shows it as text.
			txt_interestion_rob_item_fuelTotal.setText(myActivity.getDetail().getTotal()+"");/*总油量*/
			txt_interestion_rob_item_content.setText(myActivity.getDetail().getSummary());/*内容*/
			txt_interestion_rob_item_jointimes.setText(myActivity.getDetail().getParticipants()+"");/*参与的次数*/
			txt_interestion_rob_item_fuel.setText(myActivity.getDetail().getRemaining()+"");/*剩余油量*/
			
			ImageLoader.getInstance().displayImage(myActivity.getDetail().getThumbnail(), img_interestion_rob_item, options);
			return convertView;
		}

		@Override
		public List<ActivityEntity> getGroup(int groupPosition) {
			return allData.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return allData.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_quyou_qiangyou_group, null);
			}

			// true lets the countdown of a running group start on the list's own group rows.
			configGroupView(convertView, groupPosition,true);
			return convertView;
		}
		
		/**
		 * Sets the header's state from the first entry of the group. startTime decides whether a
		 * running group's countdown is started.
		 */
		public void configGroupView(View convertView, int groupPosition,boolean startTime) {
			//1. 获取控件
			TextView rob_time_right_info = (TextView) convertView.findViewById(R.id.rob_time_right_info);
			TextView time_info = (TextView) convertView.findViewById(R.id.rob_time_info);
			TextView time_info_right = (TextView) convertView.findViewById(R.id.rob_time_info_right);
			//2. 获取显示的数据
			long begin_time = allData.get(groupPosition).get(0).getDetail().getBeginTime();
			long end_time = allData.get(groupPosition).get(0).getDetail().getEndTime();
			// For example, a 9:00 to 11:30 activity shows "09:00 — 11:30" in the right-hand label.
			String fBeginTime = FormatUtil.longToString(begin_time,"HH:mm");
			String fEndTime = FormatUtil.longToString(end_time,"HH:mm");
			//填充显示的数据
			rob_time_right_info.setText(fBeginTime + " — " + fEndTime);
			final RushBuyCountDownTimerView time_update = (RushBuyCountDownTimerView) convertView.findViewById(R.id.rob_time_update);
			time_update.setItemTextSize(11);
			Drawable drawable = null;
			// Example with begin 10:00 and end 12:00: at 09:30 the group is upcoming with a
			// 30-minute (1,800,000 ms) countdown. At 11:00 it is running with one hour left, and
			// at 12:05 it has ended.
			if (begin_time > System.currentTimeMillis()) {//开始时间大于当前时间
				time_info.setBackgroundResource(R.drawable.frame_green_green_2dp);
				time_info.setText("即将开放");
				time_info_right.setText("开放时间:");
				time_update.setVisibility(View.GONE);
				rob_time_right_info.setVisibility(View.VISIBLE);
				
				// The Date holds the remaining milliseconds until the start, not a clock time. The
				// timer runs hidden, and its end rebuilds the list so the group moves into the
				// running state.
				time_update.setTime(new Date(begin_time-System.currentTimeMillis()));
				time_update.setOnTiemEndListener(new RushBuyCountDownTimerView.onTiemEndListener(){
					@Override
					public void onTiemEnd(RushBuyCountDownTimerView view) {
						mAdapter.notifyDataSetChanged();
					}
				});
				time_update.start();
				// The arrow colour matches the state, and its direction matches the group's
				// expansion.
				if (expandable_list.isGroupExpanded(groupPosition)) {
					drawable = mContext.getResources().getDrawable(R.drawable.icon_green_top);
				} else {
					drawable = mContext.getResources().getDrawable(R.drawable.icon_green_down);
				}
			} else if (begin_time <= System.currentTimeMillis() && end_time >= System.currentTimeMillis()) {
				time_info.setBackgroundResource(R.drawable.frame_subject_subject_2dp);
				time_info.setText("火热进行中");
				time_info_right.setText("距活动结束:");
				
				// The Date holds the milliseconds left until the end time.
				time_update.setTime(new Date(end_time-System.currentTimeMillis()));
				rob_time_right_info.setVisibility(View.GONE);
				time_update.setVisibility(View.VISIBLE);
				time_update.setOnTiemEndListener(new RushBuyCountDownTimerView.onTiemEndListener(){
					@Override
					public void onTiemEnd(RushBuyCountDownTimerView view) {
						mAdapter.notifyDataSetChanged();
					}
				});
				// Only getGroupView passes true, so the pinned header copy never starts a timer of
				// its own.
				if (startTime) {
					time_update.start();
				}
				
				if (expandable_list.isGroupExpanded(groupPosition)) {
					drawable = mContext.getResources().getDrawable(R.drawable.icon_red_top);
				} else {
					drawable = mContext.getResources().getDrawable(R.drawable.icon_red_down);
				}
			} else if (end_time < System.currentTimeMillis()) {
				time_info.setBackgroundResource(R.drawable.frame_lightgrey2_lightgrey2_2dp);
				time_info.setText("已经结束");
				time_info_right.setText("开放时间:");
				// Removing the listener stops an ended group's timer from triggering further
				// refreshes.
				time_update.setOnTiemEndListener(null);
				rob_time_right_info.setVisibility(View.VISIBLE);
				time_update.setVisibility(View.GONE);
				if (expandable_list.isGroupExpanded(groupPosition)) {
					drawable = mContext.getResources().getDrawable(R.drawable.icon_grey_top);
				} else {
					drawable = mContext.getResources().getDrawable(R.drawable.icon_grey_down);
				}
			}
			// setCompoundDrawables draws nothing without bounds, so the icon is given a 16 dp
			// square and placed to the right of the text.
			drawable.setBounds(0,0,DensityUtil.dip2px(mContext, 16),DensityUtil.dip2px(mContext, 16));
			time_info.setCompoundDrawables(null, null, drawable, null);
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}
	}

	@Override public void refacsh() {}
	@Override public void onSuccess(int requestId, String result) {}

	/**
	 * Fetches the activity list off the main thread, then caches it and refreshes the list on the
	 * UI thread.
	 */
	class MyAsyncTask extends BaseAsyncTask {
		

		public MyAsyncTask(Activity mContext) {
			super(mContext);
		}

		@Override
		protected void onPreExecute() {
			emptyview.loading();
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... arg) {
			JSONObject jsonObject = null;
			RequestGson requestGson = new RequestGson();
			requestGson.setMethod("fuel.query_activity_list");
			try {
				// Network errors are logged and leave the result null, which onPostExecute treats
				// as nothing to show.
				jsonObject = HttpConnection.content2Http(requestGson);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// The loading state ends even when the request failed.
			emptyview.success();
			super.onPostExecute(result);
			
			// Sends message 0, which re-registers the header listener, before any early return.
			mHandler.sendEmptyMessage(0);
			if (result == null) {
				return;
			}

			// An empty result from isSuccess means the server reported failure (or sent no list). The
			// list then stays hidden.
			String resultStr = HttpConnection.isSuccess(mContext, result);
			if (TextUtils.isEmpty(resultStr)) {
				return;
			}
			Gson gson = new Gson();
			List<ActivityEntity> list_activity = gson.fromJson(resultStr, 
					new TypeToken<List<ActivityEntity>>() {	}.getType());
            // Saved before the refresh because notifyDataSetChanged rebuilds from the database,
            // not from this list.
            RobOilDBHelper.setRobOil(mContext,list_activity);
			expandable_list.setVisibility(View.VISIBLE);
			mAdapter.notifyDataSetChanged();
			if (allData != null && allData.size() > 0) {
				for (int i = 0; i < allData.size(); i++){
					// Expands the groups whose start is before now and whose end is after now,
					// both strictly, so running activities are open on arrival.
					if (allData.get(i).get(0).getDetail().getBeginTime() < System.currentTimeMillis() && allData.get(i).get(0).getDetail().getEndTime() > System.currentTimeMillis()) {
						if (Build.VERSION.SDK_INT >= 14) {
							expandable_list.expandGroup(i, false);
						} 
						else {
							expandable_list.expandGroup(i);
						}
					}
				}
			}
			else {
				// An empty grouping hides the list again.
				expandable_list.setVisibility(View.GONE);
			}
			// Registered again after the list becomes visible and the groups are expanded.
			expandable_list.setOnHeaderUpdateListener(RobOilFragment.this);
		}
	}
	
	@Override
    public void onDestroy() {
		super.onDestroy();
		// Ends the polling loop; the thread exits after its current sleep and final send.
		isRunning = false;
	}
	  /**
	   * Shared by the adapter, which builds and reads it, and by MyAsyncTask, which scans it to
	   * expand running groups. It is initialised when the fragment is constructed, before the
	   * adapter first uses it.
	   */
	  private List<List<ActivityEntity>> allData = new ArrayList<>();
}
