/*
 * Shows diagnostic trouble codes sorted into nine fixed sections. A grid of section headers sits
 * above a list of the selected section's codes, and when a trip record is given, a score summary
 * with an expandable five-row breakdown is shown too. A getInstance factory sets the codes, either
 * split from a TripRecord's comma-separated string or taken as an array. onActivityCreated binds
 * the adapters and, only when codes exist, starts MyAsyncTask, which queries the server, stores
 * the reply in map keyed by section name, marks which sections have codes and redraws the grid.
 * Tapping a grid cell then loads that section's list from map into MyAdapter.
 */
package com.solsaren.honeycar.view.box;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.asynctask.BaseAsyncTask;
import com.solsaren.honeycar.entity.DTC;
import com.solsaren.honeycar.entity.TripRecord;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.view.BaseFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class DetectionResultFragment extends BaseFragment implements
		View.OnClickListener {

	public static final String DTCS = "dtcs";

	/**
	 * Null when built from a raw code array; onActivityCreated then hides the bottom score block,
	 * and the expandable adapter that reads this record is never created.
	 */
	private TripRecord tripRecord;

	private ListView main_detection_result_list;
	private GridView detection_result_gridview;

	private TextView detection_result_bottom_score;
	private TextView detection_result_bottom_avgvoltage;
	private TextView detection_result_bottom_avgect;

	private ExpandableListView score_expand_listview;
	private LinearLayout layout_detection_show_scoure;
	private LinearLayout layout_detection_bottom;

	/**
	 * Set by both factories, never null after them; an empty array means no server query is made.
	 */
	private String mDTC[];
	private ExpandListAdapter expandListAdapter;

	private HeadGridViewAdapter headAdapter;

	/**
	 * Section name to codes, empty until the task replaces it, so a tap before the reply arrives
	 * shows an empty list.
	 */
	private Map<String, List<DTC>> map = new HashMap<String, List<DTC>>();

	/**
	 * The names are the grid labels and also the keys looked up in the server reply; sectionState
	 * and sectionImg share their indexes, so the three arrays must stay the same length and order.
	 */
	private String sectionNames[] = { "机油", "冷却液", "火花塞", "滤清器", "变速箱", "气缸",
			"燃油空气", "尾气检测", "其他异常" };
	/**
	 * Starts all false, so every header is drawn without codes until the reply marks its sections.
	 */
	private boolean sectionState[] = new boolean[sectionNames.length];
	private int sectionImg[] = { R.drawable.img_seleter_oil,
			R.drawable.img_seleter_coolingfluid,
			R.drawable.img_seleter_sparkplug, R.drawable.img_seleter_filter,
			R.drawable.img_seleter_transmission, R.drawable.img_seleter_cylinder,
			R.drawable.img_seleter_fuelair, R.drawable.img_seleter_tailgas,
			R.drawable.img_seleter_other };

	/**
	 * Name of the section whose codes are listed. A tap sets it, and the task sets it to the first
	 * section with codes only while it is still empty.
	 */
	private String fistListKey = "";
	private MyAdapter adapter;

	/**
	 * The header cell disabled to mark the current selection; null before the first tap.
	 */
	private LinearLayout checked_button;

	public static DetectionResultFragment getInstance(TripRecord tripRecord) {
		DetectionResultFragment fragment = new DetectionResultFragment();
		// A null or empty string gives an empty array. Otherwise split drops trailing empty parts,
		// so "a,b," yields two codes.
		if (TextUtils.isEmpty(tripRecord.getDtc())) {
			fragment.mDTC = new String[0];
		} else {
			fragment.mDTC = tripRecord.getDtc().split(",");
		}
		fragment.tripRecord = tripRecord;
		return fragment;
	}

	public static DetectionResultFragment getInstance(String[] dtc) {
		DetectionResultFragment fragment = new DetectionResultFragment();
		if (dtc == null) {
			fragment.mDTC = new String[0];
		} else {
			fragment.mDTC = dtc;
		}
		fragment.tripRecord = null;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.activity_main_detection_result, container, false);

		main_detection_result_list = (ListView) rootView
				.findViewById(R.id.main_detection_result_list);
		detection_result_gridview = (GridView) rootView
				.findViewById(R.id.detection_result_gridview);
		detection_result_bottom_score = (TextView) rootView
				.findViewById(R.id.detection_result_bottom_score);
		detection_result_bottom_avgvoltage = (TextView) rootView
				.findViewById(R.id.detection_result_bottom_avgvoltage);
		detection_result_bottom_avgect = (TextView) rootView
				.findViewById(R.id.detection_result_bottom_avgect);
		score_expand_listview = (ExpandableListView) rootView
				.findViewById(R.id.score_expand_listview);
		layout_detection_show_scoure = (LinearLayout) rootView
				.findViewById(R.id.layout_detection_show_scoure);
		layout_detection_bottom = (LinearLayout) rootView
				.findViewById(R.id.layout_detection_bottom);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("车况详情");
		setBackIcon();

		// With a trip the score, average voltage and peak value are shown as text; appending ""
		// turns each number into a string.
		if (tripRecord == null) {
			layout_detection_bottom.setVisibility(View.GONE);
		} else {
			expandListAdapter = new ExpandListAdapter();
			score_expand_listview.setAdapter(expandListAdapter);
			layout_detection_show_scoure.setOnClickListener(this);
			detection_result_bottom_score.setText(tripRecord.getScore() + "");
			detection_result_bottom_avgvoltage.setText(tripRecord
					.getAvgVoltage() + "");
			detection_result_bottom_avgect.setText(tripRecord.getPeakEct() + "");
		}

		headAdapter = new HeadGridViewAdapter();
		detection_result_gridview.setAdapter(headAdapter);
		detection_result_gridview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						LinearLayout selectButton = (LinearLayout) view
								.findViewById(R.id.detection_result_head_item_bg);
						// Tapping the already selected cell does nothing. Otherwise the old cell
						// is re-enabled, the new one disabled, and its section's list loaded; a
						// missing key gives null, which setList turns into an empty list.
						if (checked_button != selectButton) {
							if (checked_button != null) {
								checked_button.setEnabled(true);
							}
							selectButton.setEnabled(false);
							checked_button = selectButton;
							fistListKey = sectionNames[position];
							adapter.setList(map.get(fistListKey));
						}

					}
				});

		// Created before any tap can reach the grid listener, which calls setList on it.
		adapter = new MyAdapter();
		main_detection_result_list.setAdapter(adapter);

		refacsh();

		// Skips the network call when there are no codes, leaving every section unmarked.
		if (mDTC != null && mDTC.length > 0) {
			new MyAsyncTask(mContext).execute();
		}
	}

	@Override
	public void refacsh() {

	}

	@Override
	public void onSuccess(int requestId, String result) {

	}

	class MyAsyncTask extends BaseAsyncTask {
		public MyAsyncTask(Activity mContext) {
			super(mContext);
		}

		/**
		 * Sends method "resource.query_dtc" with a "dtc" parameter holding the code array.
		 * Protocol and IO errors are printed and yield null, which onPostExecute ignores.
		 */
		@Override
		protected JSONObject doInBackground(String... params) {
			RequestGson requestGson = new RequestGson();
			requestGson.setMethod("resource.query_dtc");
			Map<String, String[]> map = new HashMap<String, String[]>();
			map.put("dtc", mDTC);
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

			if (result != null) {
				// A non-null string means the reply passed isSuccess and holds the payload to
				// parse.
				String resultStr = HttpConnection.isSuccess(mContext, result);
				if (resultStr != null) {
					Gson gson = new Gson();
					// The parsed reply replaces the whole map, so lookups use only the newest
					// result.
					map = gson.fromJson(resultStr,
							new TypeToken<Map<String, List<DTC>>>() {
							}.getType());

					// For example, if only the section at index 5 has a non-empty list, only
					// sectionState[5] becomes true, and fistListKey takes that name if no section
					// was chosen yet.
					for (int i = 0; i < sectionNames.length; i++) {
						List<DTC> list = map.get(sectionNames[i]);
						if (list != null && list.size() > 0) {
							sectionState[i] = true;
							if (fistListKey.equals("")) {
								fistListKey = sectionNames[i];
							}
						} else {
							sectionState[i] = false;
						}
					}
					headAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	class MyAdapter extends BaseAdapter {

		List<DTC> list = new ArrayList<DTC>();

		public void setList(List<DTC> list) {
			// Null or empty input becomes a new empty list, so getCount returns 0 instead of
			// failing.
			if (list != null && list.size() > 0) {
				this.list = list;
			} else {
				this.list = new ArrayList<DTC>();
			}
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and reused; every call sets all five texts, so a reused row
			// shows no values from an earlier code.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.activity_main_detection_result_item, null);
			}

			DTC dtc = list.get(position);

			TextView code = (TextView) convertView
					.findViewById(R.id.main_detectionResult_dtc);
			code.setText(dtc.getDtc());
			TextView category = (TextView) convertView
					.findViewById(R.id.main_detectionResult_category);
			category.setText(dtc.getCategory());
			TextView brand = (TextView) convertView
					.findViewById(R.id.main_detectionResult_brand);
			brand.setText(dtc.getBrand());
			TextView define = (TextView) convertView
					.findViewById(R.id.main_detectionResult_define);
			define.setText(dtc.getDefine());
			TextView description = (TextView) convertView
					.findViewById(R.id.main_detectionResult_description);
			description.setText(dtc.getDescription());

			return convertView;
		}
	}

	/**
	 * One cell per section name; each call inflates a new view, so a cell's look comes only from
	 * the current sectionState.
	 */
	class HeadGridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return sectionNames.length;
		}

		@Override
		public Object getItem(int position) {
			return sectionNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(
					R.layout.activity_main_detection_result_head_item, null);
			LinearLayout detection_result_head_item_bg = (LinearLayout) view
					.findViewById(R.id.detection_result_head_item_bg);
			TextView detection_result_head_item_text = (TextView) view
					.findViewById(R.id.detection_result_head_item_text);
			detection_result_head_item_text.setText(sectionNames[position]);

			ImageView detection_result_head_item_img = (ImageView) view
					.findViewById(R.id.detection_result_head_item_img);
			detection_result_head_item_img.setImageResource(sectionImg[position]);

			// A section with codes gets the has-dtc background and enabled text and icon; a
			// section without codes gets the other background and disabled children.
			if (sectionState[position]) {
				detection_result_head_item_bg
						.setBackgroundResource(R.drawable.bg_seleter_has_dtc);
				detection_result_head_item_text.setEnabled(true);
				detection_result_head_item_img.setEnabled(true);
			} else {
				detection_result_head_item_bg
						.setBackgroundResource(R.drawable.bg_seleter_has_not_dtc);
				detection_result_head_item_text.setEnabled(false);
				detection_result_head_item_img.setEnabled(false);
			}

			return view;
		}
	}

	@Override
	public void onClick(View v) {
		// expandGroup returns false when the group is already open, so one click expands and the
		// next collapses.
		if (!score_expand_listview.expandGroup(0)) {
			score_expand_listview.collapseGroup(0);
		}
	}

	/**
	 * A single group with five fixed rows read from tripRecord; it is only attached when a trip
	 * record exists.
	 */
	class ExpandListAdapter extends BaseExpandableListAdapter {

		private LayoutInflater inflater = LayoutInflater.from(mContext);

		public ExpandListAdapter() {

		}

		@Override
		public Object getChild(int group, int child) {
			return child;
		}

		@Override
		public long getChildId(int group, int child) {
			return child;
		}

		@Override
		public View getChildView(int group, int child, boolean arg2,
				View contentView, ViewGroup arg4) {

			if (contentView == null) {
				contentView = inflater.inflate(
						R.layout.activity_main_detection_result_score_item,
						null);
			}

			TextView score_key = (TextView) contentView
					.findViewById(R.id.score_key);
			TextView score_value = (TextView) contentView
					.findViewById(R.id.score_value);
			switch (child) {
			case 0:
				score_key.setText("时间距离");
				// The first row shows the sum of two scores; a time score of 10 and a distance
				// score of 15 display as 25.
				score_value.setText((tripRecord.getTimeScore() + tripRecord
						.getDistanceScore()) + "");
				break;
			case 1:
				score_key.setText("怠速时间");
				score_value.setText(tripRecord.getIdleScore() + "");
				break;
			case 2:
				score_key.setText("行驶速度");
				score_value.setText(tripRecord.getVssScore() + "");
				break;
			case 3:
				score_key.setText("急踩油门");
				score_value.setText(tripRecord.getAccelScore() + "");
				break;
			case 4:
				score_key.setText("紧急刹车");
				score_value.setText(tripRecord.getDecelScore() + "");
				break;
			}
			return contentView;
		}

		@Override
		public int getChildrenCount(int group) {
			return 5;
		}

		@Override
		public Object getGroup(int group) {
			return group;
		}

		@Override
		public int getGroupCount() {
			return 1;
		}

		@Override
		public long getGroupId(int group) {
			return group;
		}

		@Override
		public View getGroupView(int group, boolean arg1, View contentView,
				ViewGroup arg3) {
			// The group header is an empty layout, so opening and closing happen only through the
			// click on layout_detection_show_scoure.
			return contentView != null ? contentView : new LinearLayout(
					mContext);
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Menu items added before this fragment are removed before the base class runs.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

}
