/*
 * Lets the user search shops by name and opens a results page. The list given to getInstance is
 * not read here; it is passed on to BusinessSearchResultFragment together with the query. The
 * query comes from a SearchView in the options menu, which is expanded at once. Each text change
 * is mirrored into search_value, and either a keyboard submit or a click on a search icon pushes
 * the result page onto the back stack. Collapsing the search box leaves the page.
 */
package com.solsaren.honeycar.view.mainpage.business;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.entity.Shop;
import com.solsaren.honeycar.interfaces.Irefacesh;
import com.solsaren.honeycar.view.BaseFragment;

import java.util.List;

public class BusinessSearchFragment extends BaseFragment implements Irefacesh, View.OnClickListener {

	/**
	 * Shop list forwarded unchanged to every result page opened from here.
	 */
	private List<Shop> list;

	private ImageView search_search;
	private TextView search_value;
	private LinearLayout search_layout;

	public static BusinessSearchFragment getInstance(List<Shop> list) {
		BusinessSearchFragment contentFm = new BusinessSearchFragment();
		contentFm.list = list;
		return contentFm;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_friends_search, container, false);

		search_search = (ImageView) rootView.findViewById(R.id.search_search);
		search_value = (TextView) rootView.findViewById(R.id.search_value);
		search_layout = (LinearLayout) rootView.findViewById(R.id.search_layout);
		// The layout's search box is read by the friends search only; this page reads the toolbar's.
		rootView.findViewById(R.id.searchView).setVisibility(View.GONE);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The icon click searches with the text mirrored into search_value rather than reading the
		// SearchView.
		search_search.setOnClickListener(this);
	}

	@Override
	public void refacsh() {

	}

	@Override
	public void setTitle() {
		actionBar.setTitle("搜索");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		inflater.inflate(R.menu.search, menu);
		MenuItem search = menu.findItem(R.id.menu_search);
		// setOnActionExpandListener and expandActionView exist only from API 14, so on older
		// devices the item is not expanded here.
		if (Build.VERSION.SDK_INT >= 14) {
			// 搜索框默认展开，收起时返回上一页
			search.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
				@Override
				public boolean onMenuItemActionExpand(MenuItem item) {
					return true;
				}

				@Override
				public boolean onMenuItemActionCollapse(MenuItem item) {
					// Returning false after the Back press keeps the box from collapsing while the
					// page is being left.
					mContext.onBackPressed();
					return false;
				}
			});
			search.expandActionView();
		}
		// 获得SearchView
		SearchView searchView = (SearchView) search.getActionView();

		// Looks up the platform ids of the SearchView's text field and its plate by name, since
		// these ids are not public constants.
		int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
		int frame_id = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
		EditText textView = (EditText) searchView.findViewById(id);
		// 设置所输入的文本颜色
		textView.setTextColor(mContext.getResources().getColor(R.color.subject));

		ViewGroup frame_id2 = (ViewGroup) searchView.findViewById(frame_id);
		frame_id2.setBackgroundResource(R.drawable.edit_text);

		// 设置默认文本颜色
		searchView.setQueryHint(Html.fromHtml("<font color = #808080>请输入商户名称</font>"));

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				FragmentManager manage = getFragmentManager();
				FragmentTransaction transaction = manage.beginTransaction();
				transaction.setCustomAnimations(R.anim.dock_right_enter, R.anim.dock_left_exit, R.anim.dock_left_enter,
						R.anim.dock_right_exit);

				// Uses the query as typed; returning true tells the SearchView that the submit was
				// handled.
				transaction.add(R.id.fm_null, BusinessSearchResultFragment.getInstance(list, query));
				transaction.addToBackStack(null);
				transaction.commit();
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Empty text hides the preview row. Otherwise the row shows the current text,
				// which onClick later reads.
				if (TextUtils.isEmpty(newText)) {
					search_layout.setVisibility(View.GONE);
				} else {
					search_layout.setVisibility(View.VISIBLE);
					search_value.setText(newText);
				}

				// Returning false leaves the SearchView's own handling of text changes in place.
				return false;
			}
		});
		// A tap on the SearchView's search button also goes to onClick.
		searchView.setOnSearchClickListener(this);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onClick(View v) {
		String value = search_value.getText().toString();
		// If nothing has been typed, a toast shows instead of the result page.
		if (TextUtils.isEmpty(value)) {
			Toast.makeText(mContext, "请输入搜索信息", Toast.LENGTH_SHORT).show();
		} else {
			FragmentManager manage = getFragmentManager();
			FragmentTransaction transaction = manage.beginTransaction();
			transaction.setCustomAnimations(R.anim.dock_right_enter, R.anim.dock_left_exit, R.anim.dock_left_enter,
					R.anim.dock_right_exit);

			// Added rather than replaced, so this page stays under the result page and comes back
			// on Back.
			transaction.add(R.id.fm_null, BusinessSearchResultFragment.getInstance(list, value));
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}

}
