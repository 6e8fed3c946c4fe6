/*
 * Shows car brands grouped by initial letter in an expandable list with a pinned header, each row
 * with a logo from assets, and writes the chosen brand name into a TextView owned by the caller.
 * The adapter constructor builds every group at once from string-array resources, pairing
 * mBrandResource[i] with mBrandIndex[i]. Letters whose array is empty get no group, so group
 * positions can differ from indices in those two arrays. No network work is done, so all groups
 * are expanded right after the adapter is set.
 */
package com.solsaren.honeycar.view.user.guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.entity.CarBrand;
import com.solsaren.honeycar.entity.CarType;
import com.solsaren.honeycar.view.BaseFragment;
import com.solsaren.honeycar.widget.PinnedHeaderExpandableListView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CarTypeUpdateFragment extends BaseFragment implements
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener,
		PinnedHeaderExpandableListView.OnHeaderUpdateListener {

	private PinnedHeaderExpandableListView expandable_list;
	private MyExpandableListAdapter mAdapter;
	private TextView request_txt;

	/**
	 * Runs parallel to mBrandIndex: both hold 20 entries in the same letter order, and entry i of
	 * each belongs to the same letter.
	 */
	private int[] mBrandResource = { R.array.A1,
			R.array.B1, R.array.C1, R.array.D1, R.array.F1, R.array.G1,
			R.array.H1, R.array.J1, R.array.K1, R.array.L1, R.array.M1,
			R.array.N1, R.array.O1, R.array.Q1, R.array.R1, R.array.S1,
			R.array.W1, R.array.X1, R.array.Y1, R.array.Z1 };

	private String[] mBrandIndex = { "A", "B", "C", "D", "F", "G", "H", "J",
			"K", "L", "M", "N", "O", "Q", "R", "S", "W", "X", "Y", "Z" };

	public static CarTypeUpdateFragment getInstance(
			TextView request_txt) {
		CarTypeUpdateFragment carTypeUpdateFragment = new CarTypeUpdateFragment();
		// The target TextView is assigned straight onto the new instance and is read later by
		// onChildClick.
		carTypeUpdateFragment.request_txt = request_txt;
		return carTypeUpdateFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.activity_config_guide_carinfo_typeupdate, container,
				false);
		// A clickable root consumes taps on empty areas so they do not reach views underneath.
		rootView.setClickable(true);
		expandable_list = (PinnedHeaderExpandableListView) rootView
				.findViewById(R.id.config_guide_carinfo_typeupdate_list);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("修改汽车品牌");
		setBackIcon();
		// The activity kept here is used later by getPinnedHeader and onChildClick.
		mContext = getActivity();
		expandable_list.setOnHeaderUpdateListener(this);
		/* 设置ExpandableListView的点击事件监听 */
		expandable_list.setOnChildClickListener(this);
		expandable_list.setOnGroupClickListener(this, false);
		mAdapter = new MyExpandableListAdapter(mContext);
		expandable_list.setAdapter(mAdapter);
		// The adapter has already built every group, so the count is final and every letter group
		// opens expanded.
		for (int i = 0; i < mAdapter.getGroupCount(); i++) {
			expandable_list.expandGroup(i);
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
		if (headerView == null || firstVisibleGroupPos < 0) {
			return;
		}

		mAdapter.configGroupView(headerView, firstVisibleGroupPos);
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Returning true consumes the click, so a letter header cannot be collapsed by tapping it.
		return true;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Each child is a CarBrand built in the adapter constructor, so the cast matches
		// getChild's result.
		String type_name = ((CarBrand) mAdapter.getChild(groupPosition, childPosition)).getmName();
		if (!type_name.equals(request_txt.getText())) {
			request_txt.setText(type_name);
		}
		mContext.onBackPressed();
		return false;
	}

	public class MyExpandableListAdapter extends BaseExpandableListAdapter {
		/**
		 * The adapter keeps its own context field, which hides the fragment's mContext inside this
		 * class.
		 */
		private Context mContext;
		private List<CarType> mBrandList = new ArrayList<CarType>();

		private LayoutInflater inflater;
		/**
		 * Decoding options shared by every logo; RGB_565 stores 2 bytes per pixel instead of the 4
		 * of ARGB_8888.
		 */
		private BitmapFactory.Options opt;

		public MyExpandableListAdapter(Context mContext) {
			this.mContext = mContext;
			opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			inflater = LayoutInflater.from(mContext);
			for (int i = 0; i < mBrandIndex.length; i++) {
				CarType mCarType = new CarType();
				List<CarBrand> brand_list = new ArrayList<CarBrand>();
				// Index i selects the same letter in mBrandResource and mBrandIndex.
				String[] brand_array = mContext.getResources().getStringArray(
						mBrandResource[i]);
				// Skipping empty arrays avoids a header with no rows, e.g. if "O1" is empty, "Q"
				// becomes the group after "N".
				if (brand_array.length > 0) {
					mCarType.setmIndex(mBrandIndex[i]);
					for (int j = 0; j < brand_array.length; j++) {
						CarBrand mCarBrand = new CarBrand();
						// Logo paths use the letter and a 1-based position, e.g. letter "B" with j
						// = 0 gives "brand/B1.png".
						String img_name = new StringBuffer("brand/"
								+ mCarType.getmIndex()).append(j + 1).append(
								".png").toString();
						mCarBrand.setmName(brand_array[j]);
						mCarBrand.setmPath(img_name);
						brand_list.add(mCarBrand);
					}
					mCarType.setList(brand_list);
					mBrandList.add(mCarType);
				}
			}
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mBrandList.get(groupPosition).getList().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mBrandList.get(groupPosition).getList().size();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater
						.inflate(
								R.layout.activity_config_guide_carinfo_typeupdate_item,
								null);
			}
			ImageView img = (ImageView) convertView
					.findViewById(R.id.cartype_img);
			try {
				// The logo is opened and decoded again on each call, including for recycled rows;
				// on an IOException the trace is printed and the name is still set.
				InputStream is = mContext.getAssets().open(
						mBrandList.get(groupPosition).getList()
								.get(childPosition).getmPath());
				img.setImageBitmap(BitmapFactory
						.decodeStream(is, null, opt));
			} catch (IOException e) {
				e.printStackTrace();
			}
			TextView name = (TextView) convertView
					.findViewById(R.id.cartype_name);
			name.setText(mBrandList.get(groupPosition).getList()
					.get(childPosition).getmName());

			return convertView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mBrandList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return mBrandList.size();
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

		public void configGroupView(View convertView, int groupPosition) {
			TextView groupTitle = (TextView) convertView
					.findViewById(R.id.config_cartype_group_title);
			// The group title is the letter alone, e.g. "A", for both list rows and the pinned
			// header.
			groupTitle.setText(mBrandList.get(groupPosition).getmIndex());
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
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

}
