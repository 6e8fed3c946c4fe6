/*
 * Shows a fixed list of fourteen engine readings. Each row is built from parallel arrays of names,
 * units, ranges, range units and current values, all indexed by list position. A receiver
 * registered between onStart and onStop listens on the shared "com.solsaren.honeycar.obd"
 * broadcast: action 3 refreshes rows 2–13 from an OBDExtra, actions 7 and 8 store the text for
 * rows 1 and 0, and connection state 0 resets every value to its default. Refreshes go through
 * StateListViewAdapter.updateView, which rewrites only visible rows and only while the list is
 * idle; otherwise new values appear when getView next binds those rows.
 */
package com.solsaren.honeycar.view.obd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.entity.OBDExtra;
import com.solsaren.honeycar.util.AniUtil;
import com.solsaren.honeycar.util.StringUtil;
import com.solsaren.honeycar.util.TypefaceUtil;
import com.solsaren.honeycar.view.BaseFragment;

import java.io.Serializable;

public class DetectionExtraFragment extends BaseFragment {

	// ui
	private ImageView mLeftImageView;
	private ListView mStateListView;

	// state list adapter
	private StateListViewAdapter mStateAdapter = new StateListViewAdapter();

	// data
	private final String[] mStateNames = new String[] { "\u7248\u672c\u4fe1\u606f", "\u901a\u8baf\u534f\u8bae", "\u53d1\u52a8\u673a\u8d1f\u8377",
			"\u70b9\u706b\u63d0\u524d\u89d2", "\u71c3\u6cb9\u538b\u529b", "\u8282\u6c14\u95e8\u5f00\u5ea6", "\u8fdb\u6c14\u538b\u529b", "\u8fdb\u6c14\u6d41\u901f", "\u8fdb\u6c14\u6e29\u5ea6", "\u8f66\u5916\u73af\u5883\u6c14\u538b",
			"\u8f66\u5916\u73af\u5883\u6e29\u5ea6", "\u957f\u671f\u71c3\u6cb9\u4fee\u6b63", "\u6cb9\u95e8\u8e0f\u677f\u4f4d\u7f6e", "\u6cb9\u7bb1\u6cb9\u4f4d" };

	/**
	 * All five row arrays must stay fourteen long and in the same order: getCount uses the length
	 * of mStateNames, and getView indexes the others by the same position.
	 */
	private final String[] mStateUnits = new String[] { "", "", "", "\u00b0", "KPR",
			"", "G/S", "KPR", "\u00b0", "KPR", "\u00b0", "", "", "" };

	private final String[] mStateRegions = new String[] { "", "", "0\uff5e100",
			"5\uff5e60", "200\uff5e300", "0\uff5e100", "2\uff5e50", "30\uff5e80", "30\uff5e50", "", "",
			"-30\uff5e30", "0\uff5e100", "0\uff5e100" };

	private final String[] mStateRegionUnits = new String[] { "", "", "%", "\u00b0",
			"KPR", "%", "G/S", "KPR", "\u00b0C", "-/-", "-/-", "%", "%", "%" };

	/**
	 * Rows 0 and 1 default to empty because they hold the version and protocol text that arrive as
	 * separate broadcasts.
	 */
	private String[] mDefaultStateValues = new String[] { "", "", "0.0",
			"0.0", "0.0", "0.0", "0.0", "0", "0", "0", "0", "0.0", "0.0",
			"0.0" };

	// working copy, so the defaults stay untouched
	private String[] mStateValues = mDefaultStateValues.clone();

	// broadcast
	private BroadcastReceiver receiver;
	private IntentFilter intentFilter;

	@Override
	public void refacsh() {

	}

	@Override
	public void onSuccess(int requestId, String result) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.obd_extra, container, false);

		// bind views
		mStateListView = (ListView) view.findViewById(R.id.state_list);
		mLeftImageView = (ImageView) view.findViewById(R.id.light_left);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		AniUtil.setFlashAni(mLeftImageView);

		// set state list data adapter
		mStateListView.setAdapter(mStateAdapter);
		mStateListView.setOnScrollListener(mStateAdapter);

		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				int action = intent.getIntExtra("action", -1);

				switch (action) {
				case 1:

					int[] stateParam = intent
							.getIntArrayExtra("com.solsaren.honeycar.state.connect");
					if (stateParam != null && stateParam.length > 1) {
						onReceiveStateChage(stateParam[0], stateParam[1]);
					}

					break;

				case 3:

					Serializable rawExtra = intent
							.getSerializableExtra("com.solsaren.honeycar.obd.extra");

					if (rawExtra != null && rawExtra instanceof OBDExtra) {
						onReceiveOBDExtra((OBDExtra) rawExtra);
					}

					break;

				case 7:

					String protocol = intent
							.getStringExtra("com.solsaren.honeycar.obd.protocol");

					// Only stored, with no refresh; the row shows it at the next getView or
					// updateView.
					mStateValues[1] = protocol;

					break;

				case 8:

					String version = intent
							.getStringExtra("com.solsaren.honeycar.obd.version");

					mStateValues[0] = version;

					break;

				default:
					break;
				}
			}
		};

		intentFilter = new IntentFilter("com.solsaren.honeycar.obd");

	}

	@Override
	public void onStart() {
		super.onStart();
		// register
		mContext.registerReceiver(receiver, intentFilter);
	}

	@Override
	public void onStop() {
		super.onStop();
		// unregister
		mContext.unregisterReceiver(receiver);
	}

	public void onReceiveOBDExtra(OBDExtra mExtra) {

		// Indices 2–13 must match the order of mStateNames; indices 0 and 1 are left to the
		// version and protocol broadcasts.
		mStateValues[2] = StringUtil.obdValueOf(mExtra.mCalcLoad);
		mStateValues[3] = StringUtil.obdValueOf(mExtra.mTimingADV);
		mStateValues[4] = StringUtil.obdValueOf(mExtra.mRtFuelPress);
		mStateValues[5] = StringUtil.obdValueOf(mExtra.mRtThrottle);
		mStateValues[6] = StringUtil.obdValueOf(mExtra.mRtMAF);
		mStateValues[7] = StringUtil.obdValueOf(mExtra.mRtMAP);
		mStateValues[8] = StringUtil.obdValueOf(mExtra.mRtIAT);
		mStateValues[9] = StringUtil.obdValueOf(mExtra.mRtBaropress);
		mStateValues[10] = StringUtil.obdValueOf(mExtra.mAAT);
		mStateValues[11] = StringUtil.obdValueOf(mExtra.mLongTrim);
		mStateValues[12] = StringUtil.obdValueOf(mExtra.mPedalPos);
		mStateValues[13] = StringUtil.obdValueOf(mExtra.mFli);
		mStateAdapter.updateView();
	}

	/**
	 * call back receive state change.
	 * 
	 * @param state
	 */
	public void onReceiveStateChage(int state, int errorState) {

		switch (state) {
		case 0:

			// A fresh clone each time, so later writes never touch mDefaultStateValues and a
			// second reset still starts from the defaults.
			mStateValues = mDefaultStateValues.clone();

			mStateAdapter.updateView();

			break;

		default:
			break;
		}
	}

	/*
	 * ==========================================================
	 * ===============state list view adapter===================
	 * ==========================================================
	 */
	class StateListViewAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

		/**
		 * Starts idle so updates apply before the user has scrolled at all.
		 */
		private int mScrollState = SCROLL_STATE_IDLE;

		@Override
		public int getCount() {

			return mStateNames.length;
		}

		@Override
		public Object getItem(int position) {

			// Rows are bound straight from the fragment's arrays by position, so no item object or
			// id is provided.
			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		/**
		 * list items are not clickable, so always false
		 */
		@Override
		public boolean isEnabled(int position) {
			// False for every row, so the list has no selectable or clickable entries.
			return false;
		}

		/**
		 * state view holder
		 */
		class StateViewHolder {
			TextView mStateNameView;
			TextView mStateUnitView;
			TextView mStateRegionView;
			TextView mStateRegionUnitView;
			TextView mStateValueView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			StateViewHolder itemViewHolder;

			// Fonts and view lookups happen only on first inflation; recycled views keep both, and
			// the holder is reached through the tag.
			if (convertView == null) {
				itemViewHolder = new StateViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.obd_extra_item, null);

				// set font type
				TypefaceUtil.setDigitalFonts(convertView);

				itemViewHolder.mStateNameView = (TextView) convertView
						.findViewById(R.id.name);
				itemViewHolder.mStateUnitView = (TextView) convertView
						.findViewById(R.id.unit);
				itemViewHolder.mStateRegionView = (TextView) convertView
						.findViewById(R.id.region);
				itemViewHolder.mStateRegionUnitView = (TextView) convertView
						.findViewById(R.id.region_unit);
				itemViewHolder.mStateValueView = (TextView) convertView
						.findViewById(R.id.value);

				convertView.setTag(itemViewHolder);
			} else {
				itemViewHolder = (StateViewHolder) convertView.getTag();
			}

			// Rows 0 and 1 carry text, so their value goes in the range-unit view and the value
			// view is blanked; from row 2 on, the reading goes in the value view. For example, the
			// version string appears in row 0's range-unit view.
			if (position < 2) {
				itemViewHolder.mStateValueView.setText("");
				itemViewHolder.mStateRegionUnitView
						.setText(mStateValues[position]);
			} else {
				itemViewHolder.mStateValueView.setText(mStateValues[position]);
				itemViewHolder.mStateRegionUnitView
						.setText(mStateRegionUnits[position]);
			}

			itemViewHolder.mStateNameView.setText(mStateNames[position]);
			itemViewHolder.mStateUnitView.setText(mStateUnits[position]);
			itemViewHolder.mStateRegionView.setText(mStateRegions[position]);

			return convertView;
		}

		public void updateView() {

			if (mScrollState == SCROLL_STATE_IDLE) {

				// par walks adapter positions and child walks the ListView's child views from 0,
				// so child = par − first visible. Example: first 3, last 8 maps positions 3–8 to
				// children 0–5.
				for (int par = mStateListView.getFirstVisiblePosition(), child = 0; par <= mStateListView
						.getLastVisiblePosition(); par++, child++) {

					View view = mStateListView.getChildAt(child);

					// Rows not currently on screen are left alone; getView fills them from
					// mStateValues when they scroll in.
					if (view != null) {

						StateViewHolder holder = (StateViewHolder) view.getTag();

						// Follows the same row split as getView and rewrites only the view that
						// holds the value, leaving labels and ranges untouched.
						if (par < 2) {
							holder.mStateRegionUnitView
									.setText(mStateValues[par]);
						} else {
							holder.mStateValueView.setText(mStateValues[par]);
						}
					}
				}
			}
		}

		/*
		 * ============implement scroll listener=================
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// updateView skips all work unless this is SCROLL_STATE_IDLE, so values that arrive
			// during a scroll show only once those rows are rebound.
			mScrollState = scrollState;
		}
	}
}
