/*
 * Shows a friend income ranking in a pull-to-refresh list, with the current user's own entry drawn
 * in a header view above the rows. A load runs MyAsyncTask, which sends one request off the main
 * thread and, back on the main thread, reads two parts of the response. A "self" object is stored
 * in myUserInfo and painted into the header by spUserInfo. A "rankingList" array replaces the list
 * the adapter reads, and the adapter is then notified. onCreateView must run before
 * onActivityCreated, which attaches the header, adapter and refresh listener to the ListView found
 * there.
 */
package com.solsaren.honeycar.view.friends;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.entity.FriendSummary;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.util.ImageViewUtil;
import com.solsaren.honeycar.util.NumberUtil;
import com.solsaren.honeycar.view.BaseFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mContext, used for inflating, resources and image loading, comes from BaseFragment.
 */
public class FriendRankingFragment extends BaseFragment{
	private PullToRefreshListView pullToRefreshListView;
	private LayoutInflater layoutInflater;
	private DisplayImageOptions options;
	
	private ImageView iv_head_portrait;
	private TextView tv_screenname;
	private CheckBox friend_drivinglicense,friend_carlicense,friend_bindsn;//荣誉标识
	private TextView tv_today_income;//收入
	private TextView tv_ranking;//排名
	// 性别
	private ImageView iv_gender;
	
	private ListView lv_haoyou_ranking;
	
	private MyAdapter adapter;
	
	/**
	 * MyAdapter reads this field directly, so each successful response swaps in a new list rather
	 * than appending, and the rows only change after notifyDataSetChanged.
	 */
	public List<FriendSummary> list = new ArrayList<FriendSummary>();
	
	private FriendSummary myUserInfo;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_friends_ranking, container, false);
		pullToRefreshListView = (PullToRefreshListView) v.findViewById(R.id.lv_haoyou_ranking);
		// The header and adapter are attached to this inner ListView, not to the pull-to-refresh
		// wrapper.
		lv_haoyou_ranking = pullToRefreshListView.getRefreshableView();
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		layoutInflater = LayoutInflater.from(mContext);
	    // One placeholder serves for loading, failure and a missing URI. RGB_565 stores each pixel
	    // in two bytes instead of ARGB_8888's four.
	    options = new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.icon_user_error)
		.showImageOnLoading(R.drawable.icon_user_error)
		.showImageForEmptyUri(R.drawable.icon_user_error) 
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build(); 
		View headView = layoutInflater.inflate(com.solsaren.honeycar.R.layout.activity_friends_ranking_head, null);// 初始化头
		iv_head_portrait = (ImageView) headView.findViewById(R.id.iv_head_portrait);
		iv_gender = (ImageView) headView.findViewById(R.id.iv_gender);
		tv_screenname = (TextView) headView.findViewById(R.id.tv_screenname);
		tv_today_income = (TextView) headView.findViewById(R.id.tv_today_income);
		tv_ranking = (TextView) headView.findViewById(R.id.tv_ranking);
		friend_drivinglicense = (CheckBox) headView.findViewById(R.id.friend_drivinglicense);
		friend_carlicense = (CheckBox) headView.findViewById(R.id.friend_carlicense);
		friend_bindsn = (CheckBox) headView.findViewById(R.id.friend_bindsn);
		// The header is added before setAdapter, which older ListView versions require. The
		// ListView then wraps MyAdapter, so header rows never reach MyAdapter's positions.
		lv_haoyou_ranking.addHeaderView(headView);
		adapter = new MyAdapter();
		lv_haoyou_ranking.setAdapter(adapter);
		// With PULL_FROM_START only the pull-down gesture is enabled, although both callbacks
		// start the same load.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					// 下拉
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						new MyAsyncTask().execute();
					}

					// 上拉
					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						new MyAsyncTask().execute();
					}
				});
	}

	/**
	 * A load starts only once the adapter exists and holds no rows. Calls before
	 * onActivityCreated, or after a list has loaded, do nothing, so only a pull refreshes a filled
	 * list.
	 */
	@Override
	public void refacsh() {
		
		if(adapter !=null && adapter.getCount()==0){
			new MyAsyncTask().execute();
		}
	}

	class MyAdapter extends BaseAdapter{
			
			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public FriendSummary getItem(int position) {
				return list.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent){
				// A fresh row is inflated on every call and convertView is not reused, so the
				// holder only groups the lookups for this one call.
				ViewHolder vh = new ViewHolder();
				convertView = layoutInflater.inflate(com.solsaren.honeycar.R.layout.activity_friends_ranking_item, null);
				vh.layout_ranking_item = (LinearLayout) convertView.findViewById(R.id.layout_ranking_item);
				vh.ranking_index = (TextView) convertView.findViewById(R.id.ranking_index);
				vh.img_firends_main_item_user=(ImageView) convertView.findViewById(R.id.img_firends_main_item_user);
				vh.friend_screenName=(TextView) convertView.findViewById(R.id.friend_screenName);
				vh.friend_fuel=(TextView) convertView.findViewById(R.id.friend_fuel);
				vh.friend_drivinglicense=(CheckBox) convertView.findViewById(R.id.friend_drivinglicense);
				vh.friend_carlicense=(CheckBox) convertView.findViewById(R.id.friend_carlicense);
				vh.friend_bindsn=(CheckBox) convertView.findViewById(R.id.friend_bindsn);
				vh.iv_sex = (ImageView) convertView.findViewById(R.id.iv_friend_sex);
				
				// Positions here exclude the header, so the rank is position + 1. Position 0 gives
				// rank 1 and the icon_no_1 badge with no text. Position 4 gives rank 5, shown as
				// the text "5" on icon_ranking1.
				int index = position+1;
				switch (index) {
				case 1:
					vh.ranking_index.setBackgroundResource(R.drawable.icon_no_1);
					break;
				case 2:
					vh.ranking_index.setBackgroundResource(R.drawable.icon_no_2);
					break;
				case 3:
					vh.ranking_index.setBackgroundResource(R.drawable.icon_no_3);
					break;
				default:
					vh.ranking_index.setBackgroundResource(R.drawable.icon_ranking1);
					vh.ranking_index.setText(index+"");
					break;
				}
				FriendSummary friendSummary = getItem(position);
				// Gender 1 and 2 pick an icon. Any other value leaves the view with whatever its
				// layout defines.
				switch (friendSummary.getGender()) {
				case 1:
					vh.iv_sex.setBackgroundResource(R.drawable.sex_man_blue);
					break;
				case 2:
					vh.iv_sex.setBackgroundResource(R.drawable.sex_woman_red);
					break;
				default:
					break;
				}
				// myUserInfo is only set once a response carries a "self" object; until then no
				// row is highlighted.
				if(myUserInfo!=null && friendSummary.getAccountId()==myUserInfo.getAccountId()){
					vh.layout_ranking_item.setBackgroundColor(mContext.getResources().getColor(R.color.ranking_item_background));
				}
				ImageLoader.getInstance().displayImage(friendSummary.getAvatar(),vh.img_firends_main_item_user, options);
				vh.friend_screenName.setText(friendSummary.getName());
				// Income is shown through NumberUtil.format with 2 as its second argument, the
				// same call the header uses.
				vh.friend_fuel.setText(NumberUtil.format(friendSummary.getIncome(),2)+"");
				// getHonor() is dereferenced with no null check, so every ranking entry is
				// expected to carry an honor object.
				vh.friend_drivinglicense.setChecked(friendSummary.getHonor().isDrivinglicense());
				vh.friend_carlicense.setChecked(friendSummary.getHonor().isCarlicense());
				vh.friend_bindsn.setChecked(friendSummary.getHonor().isBindsn());
				return convertView;
			}
			class ViewHolder {
				public ImageView img_firends_main_item_user;
				public TextView friend_screenName,friend_fuel,ranking_index;
				public CheckBox friend_drivinglicense,friend_carlicense,friend_bindsn;
				public ImageView iv_sex;
				public LinearLayout layout_ranking_item;
			}
		}
	
	class MyAsyncTask extends AsyncTask<String, Integer, JSONObject>{
		@Override
		protected JSONObject doInBackground(String... params) {
			RequestGson requestGson = new RequestGson();
			// Only the method name is set, and one request returns both the ranking list and the
			// caller's own entry.
			requestGson.setMethod("user.query_friend_ranking_list_with_self");
			try {
				// On either caught network exception the stack trace is printed and null is
				// returned. onPostExecute then only stops the refresh indicator.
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
			 
			// The indicator is stopped before any checks, so it ends whether the load succeeded,
			// failed or returned nothing.
			pullToRefreshListView.onRefreshComplete();
			
			if(result!=null){
				// An empty result from isSuccess skips parsing and leaves both the list and the
				// header as they were.
				String resultStr = HttpConnection.isSuccess(mContext, result);
				if(!TextUtils.isEmpty(resultStr)){
					try {
						JSONObject object = new JSONObject(resultStr);
						JSONObject self_object=object.optJSONObject("self");
						JSONArray rankingList_array=object.optJSONArray("rankingList");
						Gson gson = new Gson();
						if(self_object !=null){
							myUserInfo = gson.fromJson(self_object.toString(), FriendSummary.class);
							// spUserInfo dereferences myUserInfo, so it must run only after the
							// assignment above.
							spUserInfo();
						}
						
						if(rankingList_array!=null){
							// When "rankingList" is absent the previous list is kept, while a
							// "self" object can still update the header.
							list=gson.fromJson(rankingList_array.toString(),new TypeToken<List<FriendSummary>>() {}.getType());
						}
					} catch (JSONException e) {
						// Any parse step that finished before the exception is kept, and the
						// adapter is still notified below.
						e.printStackTrace();
					}
					adapter.notifyDataSetChanged();
				}
			}
		}
		
	}
	
	@Override
	public void onSuccess(int requestCode, String result) {
		
	}
	/**
	 * 在列表头部显示自己的排名信息
	 */
	private void spUserInfo() {
		
		// Both branches load into iv_head_portrait with 0 as the last argument, and only the image
		// source passed differs.
		if (TextUtils.isEmpty(myUserInfo.getAvatar())) {
			ImageViewUtil.displayUserImage(mContext, "", iv_head_portrait, 0);
		} else {
			ImageViewUtil.displayUserImage(mContext, 
					myUserInfo.getAvatar(), iv_head_portrait, 0);
		}
		
		// The header reads getScreenName(), while list rows read getName(). An empty screen name
		// shows the fixed fallback text instead.
		tv_screenname.setText(TextUtils.isEmpty(myUserInfo.getScreenName()) ? "未设置":  myUserInfo.getScreenName());
		
		friend_drivinglicense.setChecked(myUserInfo.getHonor().isDrivinglicense());
		friend_carlicense.setChecked(myUserInfo.getHonor().isCarlicense());
		friend_bindsn.setChecked(myUserInfo.getHonor().isBindsn());
		// The server-supplied ranking is shown as given, not derived from this entry's place in
		// the list.
		tv_ranking.setText(myUserInfo.getRanking()+"");
		tv_today_income.setText(NumberUtil.format(myUserInfo.getIncome(), 2)+"");

		// 性别
		switch (myUserInfo.getGender()) {
		case 1:
			iv_gender.setBackgroundResource(R.drawable.sex_man_white);
			break;
		case 2:
			iv_gender.setBackgroundResource(R.drawable.sex_woman_white);
			break;
		default:
			break;
		}
	}
	
	/*******************
	 * 清空ActionBar菜单
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing before the super call removes any action bar items already in the menu while
		// this fragment is shown.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}
}
