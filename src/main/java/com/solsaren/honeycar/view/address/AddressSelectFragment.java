/*
 * Builds a step-by-step region picker from the local city database, where each fragment lists the
 * regions under one parent code. Picking a region either returns its code to the hosting activity
 * or stacks a new fragment with that region's children. The parent code and the target level
 * travel in the argument bundle, so a fragment rebuilt by the system reads them again in
 * onActivityCreated. Every nested fragment keeps the same target level, and back pops one level at
 * a time.
 */
package com.solsaren.honeycar.view.address;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.db.CityDBHelper;
import com.solsaren.honeycar.view.BaseFragment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 城市选择（AddressSelectActivity）：逐级列出parent_code下的地区，选到level级（或没有下级）时
 * 以 "city_code" 返回给调用者。
 */
public class AddressSelectFragment extends BaseFragment {

	/** 直辖市（北京、天津、上海、重庆）的代码 */
	public static final Set<String> zhixiashi = new HashSet<String>(Arrays.asList("110000", "120000", "310000", "500000"));

	private String parent_code;
	private int level;
	private ListView address_select_city_list;
	private CityDBHelper cityDBHelper;

	/**
	 * The fields serve the first run, and the arguments let a fragment that the system recreates
	 * without this factory restore the same values.
	 */
	public static AddressSelectFragment getInstance(String parent_code, int level) {
		AddressSelectFragment fragment = new AddressSelectFragment();
		fragment.parent_code = parent_code;
		fragment.level = level;
		Bundle args = new Bundle();
		args.putString("parent_code", parent_code);
		args.putInt("level", level);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_address_select_city, container, false);
		address_select_city_list = (ListView) rootView.findViewById(R.id.address_select_city_list);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			parent_code = args.getString("parent_code");
			level = args.getInt("level");
		}
		setTitle("选择地区");
		setBackIcon();
		cityDBHelper = CityDBHelper.getCityDBHelper(mContext);
		// The cursor backs the adapter for the life of the list, and each row shows the name
		// column. Flags 0 register no content observer, so later database changes are not shown.
		Cursor cursor = cityDBHelper.getCityByParentCode(parent_code);
		address_select_city_list.setAdapter(new SimpleCursorAdapter(mContext, android.R.layout.simple_list_item_1,
				cursor, new String[]{CityDBHelper.COL_NAME}, new int[]{android.R.id.text1}, 0));
		address_select_city_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's item at a position is its cursor moved to that row, so the code
				// and level are read from the tapped region.
				Cursor c = (Cursor) parent.getItemAtPosition(position);
				String code = c.getString(c.getColumnIndex(CityDBHelper.COL_CODE));
				int city_level = c.getInt(c.getColumnIndex(CityDBHelper.COL_LEVEL));
				// Example: with a target level of 2, a tapped level-2 region returns at once,
				// while a level-1 region that has children opens a list of them. A region with no
				// children returns even if it is below the target level.
				if (city_level >= level || cityDBHelper.getChileCityCount(code) == 0) {
					Intent intent = new Intent();
					intent.putExtra("city_code", code);
					// mContext is the hosting activity, so finishing it ends the whole picker,
					// including every stacked level.
					mContext.setResult(Activity.RESULT_OK, intent);
					mContext.finish();
				} else {
					// Adding rather than replacing keeps the parent list underneath, and back
					// shows it again with the reverse animation.
					getFragmentManager().beginTransaction()
							.setCustomAnimations(R.anim.dock_right_enter, R.anim.dock_left_exit,
									R.anim.dock_left_enter, R.anim.dock_right_exit)
							.add(R.id.fm_null, getInstance(code, level))
							.addToBackStack(null)
							.commit();
				}
			}
		});
	}

	@Override
	public void refacsh() {

	}
}
