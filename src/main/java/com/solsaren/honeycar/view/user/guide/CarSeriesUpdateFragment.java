/*
 * Shows the car series of one brand as an expandable list with a pinned group header, and writes
 * the chosen entry back into a TextView owned by the caller. onActivityCreated binds an adapter
 * over empty arrays and starts MyAsyncTask, which sends the brand name as a query. It then turns
 * the reply into a map from group name to a map of child key and display text. The adapter reads
 * the three seriesName_map fields on every call, so onPostExecute fills all of them before it
 * calls notifyDataSetChanged. Picking a child goes back and, when the text differs, sets the
 * TextView's text to the display text and its tag to the child key.
 */
package com.solsaren.honeycar.view.user.guide;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.view.BaseFragment;
import com.solsaren.honeycar.widget.PinnedHeaderExpandableListView;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class CarSeriesUpdateFragment extends BaseFragment implements
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener,
		PinnedHeaderExpandableListView.OnHeaderUpdateListener {

	private PinnedHeaderExpandableListView expandable_list;
	private MyExpandableListAdapter mAdapter;
	private TextView request_txt;
	private String cbrandName;

	/**
	 * Group name to (child key to display text), replaced as a whole by the parsed server reply.
	 */
	private Map<String, Map<String, String>> seriesName_map = new HashMap<String, Map<String, String>>();
	/**
	 * Sorted group keys; group position indexes this array, and starting empty makes getGroupCount
	 * return 0 until data arrives.
	 */
	private Object[] seriesName_map_keys = new Object[0];
	/**
	 * For each group key, its child keys in sorted order; child position indexes this array.
	 */
	private Map<Object, Object[]> seriesName_map_value_keys = new HashMap<Object, Object[]>();

	public static CarSeriesUpdateFragment getInstance(TextView request_txt,
			String cbrandName) {
		CarSeriesUpdateFragment carSeriesUpdateFragment = new CarSeriesUpdateFragment();
		// The target TextView and brand are assigned straight onto the new instance; the request
		// and onChildClick read them later.
		carSeriesUpdateFragment.request_txt = request_txt;
		carSeriesUpdateFragment.cbrandName = cbrandName;
		return carSeriesUpdateFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.activity_config_guide_carinfo_typeupdate, container,
				false);
		// A clickable root consumes taps on empty areas so they do not reach views underneath this
		// fragment.
		rootView.setClickable(true);
		expandable_list = (PinnedHeaderExpandableListView) rootView
				.findViewById(R.id.config_guide_carinfo_typeupdate_list);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("修改车款");
		setBackIcon();
		expandable_list.setOnHeaderUpdateListener(this);
		/* 设置ExpandableListView的点击事件监听 */
		expandable_list.setOnChildClickListener(this);
		expandable_list.setOnGroupClickListener(this, false);
		mAdapter = new MyExpandableListAdapter(mContext);
		expandable_list.setAdapter(mAdapter);
		// The keys are still empty here, so this loop runs zero times; the groups are expanded in
		// onPostExecute once the data is set.
		for (int i = 0; i < mAdapter.getGroupCount(); i++) {
			expandable_list.expandGroup(i);
		}
		new MyAsyncTask().execute();
		refacsh();
	}

	class MyAsyncTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			RequestGson gson = new RequestGson();
			gson.setMethod("resource.query_car_crop_and_serise");
			Map<String, String> map = new HashMap<String, String>();
			map.put("brandName", cbrandName);
			gson.setParams(map);
			JSONObject jsonObject = null;
			// On a protocol or I/O error the trace is printed and null is returned, so
			// onPostExecute skips everything and the list stays empty.
			try {
				jsonObject = HttpConnection.content2Http(gson);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (null != result) {
				// The string returned by isSuccess is what Gson parses below.
				String resultStr = HttpConnection.isSuccess(mContext, result);
				Gson gson = new Gson();
				seriesName_map = gson.fromJson(resultStr,
						new TypeToken<Map<String, Map<String, String>>>() {
						}.getType());
				// Gson returns null for empty input, which leaves the old empty key arrays in
				// place.
				if (null != seriesName_map) {
					seriesName_map_keys = seriesName_map.keySet().toArray();
					// The keys are Strings, so they sort in natural order, e.g. ["B","A"] becomes
					// ["A","B"] and "A" is group 0.
					Arrays.sort(seriesName_map_keys);
					for (int i = 0; i < seriesName_map_keys.length; i++) {
						Object[] objects = seriesName_map.get(
								seriesName_map_keys[i]).keySet().toArray();
						System.out.println("objects size " + objects.length);
						// Sorting fixes the child order, e.g. {"12":"X","03":"Y"} gives
						// ["03","12"], so child 0 shows "Y".
						Arrays.sort(objects);
						seriesName_map_value_keys.put(seriesName_map_keys[i],
								objects);
					}
					// Called only after both key structures are built, since every adapter lookup
					// goes through them.
					mAdapter.notifyDataSetChanged();
					for (int i = 0; i < seriesName_map_keys.length; i++) {
						// expandGroup(int, boolean) exists from API 14; passing false expands
						// without animation, and older versions use the one-argument form.
						if (Build.VERSION.SDK_INT >= 14) {
							expandable_list.expandGroup(i, false);
						} else {
							expandable_list.expandGroup(i);
						}
					}
				}

			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View getPinnedHeader() {
		View v = mContext.getLayoutInflater().inflate(
				R.layout.activity_config_guide_carinfo_typeupdate_group, null);
		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return v;
	}

	@Override
	public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
		// A negative position means no group is at the top of the list, so the header is left as
		// it is.
		if (headerView == null || firstVisibleGroupPos < 0) {
			return;
		}

		mAdapter.configGroupView(headerView, firstVisibleGroupPos);
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Returning true consumes the click, so tapping a group header never collapses it.
		return true;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Concatenating with "" turns the child value into a String, and a null value into "null".
		String type_name = mAdapter.getChild(groupPosition, childPosition)
				+ "";
		// The fragment is left first; request_txt is held directly, so the update below still
		// reaches it.
		mContext.onBackPressed();
		if (!type_name.equals(request_txt.getText())) {
			request_txt.setText(type_name);
			// The tag carries the child key, e.g. group "A" with sorted keys ["03","12"] and child
			// 1 sets the tag "12".
			request_txt.setTag(mAdapter.getChildKey(groupPosition,
					childPosition));
		}
		return false;
	}

	public class MyExpandableListAdapter extends BaseExpandableListAdapter {

		private LayoutInflater inflater;

		public MyExpandableListAdapter(Context mContext) {
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Two lookups: group position to group key, then child position to that group's sorted
			// child key, and that key gives the display text.
			return seriesName_map.get(getGroup(groupPosition)).get(
					seriesName_map_value_keys.get(getGroup(groupPosition))[childPosition]);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
		
		/**
		 * Returns the map key of a child instead of its display text; onChildClick stores it as
		 * the tag.
		 */
		public Object getChildKey(int groupPosition, int childPosition){
			return seriesName_map_value_keys.get(getGroup(groupPosition))[childPosition];
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return seriesName_map_value_keys.get(getGroup(groupPosition)).length;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.activity_config_guide_car_update_series_item,
								null);
			}
			TextView name = (TextView) convertView
					.findViewById(R.id.series_name);
			name.setText(getChild(groupPosition, childPosition) + "");

			return convertView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return seriesName_map_keys[groupPosition];
		}

		@Override
		public int getGroupCount() {
			return seriesName_map_keys.length;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater
						.inflate(
								R.layout.activity_config_guide_carinfo_typeupdate_group,
								null);
			}
			configGroupView(convertView, groupPosition);
			return convertView;
		}

		/**
		 * Shared by getGroupView and the pinned header, so both show the same group key as title.
		 */
		public void configGroupView(View convertView, int groupPosition) {
			TextView groupTitle = (TextView) convertView
					.findViewById(R.id.config_cartype_group_title);
			groupTitle.setText(getGroup(groupPosition) + "");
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

	@Override
	public void refacsh() {
	}

	@Override
	public void onSuccess(int requestId, String result) {
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first removes menu items added by the activity or other fragments before the
		// superclass adds its own.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}
}
