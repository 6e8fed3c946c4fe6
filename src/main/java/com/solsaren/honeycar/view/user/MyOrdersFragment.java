/*
 * Shows the user's orders as a pull-to-refresh list that is loaded fifteen entries at a time, and
 * opens a web detail page when an entry that carries a URL is tapped. A pull-down or the delayed
 * first load resets the paging cursor begin_id to zero and fetches the first page. A pull-up
 * fetches the page after the cursor. MyAsyncTask runs the request off the main thread and, on the
 * main thread, merges the result into the shared list and moves the cursor to the last entry's id.
 * MyAdapter renders whatever list currently holds.
 */
package com.solsaren.honeycar.view.user;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.entity.MessageBox;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.entity.http.RequestPage;
import com.solsaren.honeycar.interfaces.Irefacesh;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.view.BaseFragment;
import com.solsaren.honeycar.view.BaseWebViewFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

/**
 * Paged list of the user's orders; entries with a URL open a detail page.
 */
public class MyOrdersFragment extends BaseFragment implements Irefacesh {
	private PullToRefreshListView lv_config_mymsg_box;
	private MyAdapter adapter;
	/**
	 * Page size sent with every request.
	 */
	private final int top = 15;
	/**
	 * Paging cursor: zero means "first page", otherwise it holds the id of the last loaded entry,
	 * so the next request continues after it.
	 */
	private int begin_id = 0;
	/**
	 * Shared by the adapter, the click handler and the task; it is replaced on a first-page load,
	 * so readers must always go through this field rather than keep a reference.
	 */
	private List<MessageBox> list = new ArrayList<MessageBox>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.activity_pulltorefresh_listview, container, false);
		lv_config_mymsg_box = (PullToRefreshListView) rootView
				.findViewById(R.id.listivew);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		lv_config_mymsg_box.setMode(PullToRefreshBase.Mode.BOTH);
		// Both directions are enabled so pull-down reloads from the start and pull-up appends the
		// next page.
		lv_config_mymsg_box
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Resetting the cursor makes onPostExecute discard the old entries instead
						// of appending.
						begin_id = 0;
						new MyAsyncTask().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Keeps the current cursor, so the next page after the last shown entry is
						// requested.
						new MyAsyncTask().execute();
					}
				});
		adapter = new MyAdapter();
		lv_config_mymsg_box.setAdapter(adapter);
		lv_config_mymsg_box.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position counts the pull-to-refresh header row
				if (!TextUtils.isEmpty(list.get(position - 1).getUrl())) {
					FragmentTransaction transaction = getFragmentManager()
							.beginTransaction();
					transaction.setCustomAnimations(R.anim.dock_right_enter,
							R.anim.dock_left_exit, R.anim.dock_left_enter,
							R.anim.dock_right_exit);
					// The detail page is added on top of the list in the fm_null container, using
					// the entry's URL with the access token attached.
					transaction.add(
							R.id.fm_null,
							BaseWebViewFragment.getInstance(list
									.get(position - 1).getUrlWithAccessToken(
											mContext), "订单详情"));
					// Putting the transaction on the back stack lets Back remove the detail page
					// and return to the list.
					transaction.addToBackStack(null);
					transaction.commit();
				}
			}
		});
		// Starts the first load by showing the pull-down indicator and requesting the first
		// page directly. The delay lets the list finish layout first.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				lv_config_mymsg_box.setRefreshing();
				begin_id = 0;
				new MyAsyncTask().execute();
			}
		}, 500);
	}

	/**
	 * Loading here is driven only by the pull gestures and the delayed first load, so this hook
	 * does nothing.
	 */
	@Override
	public void refacsh() {
	}

	@Override
	public void setTitle() {
		actionBar.setTitle("我的订单");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears any items left by the previous screen before the base class adds its own.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	class MyAdapter extends BaseAdapter {
		LayoutInflater inflater = LayoutInflater.from(mContext);

		public MyAdapter() {
		}

		@Override
		public int getCount() {
			// Reads the field on each call, so a freshly replaced list is seen after
			// notifyDataSetChanged.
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
			// Rows are inflated only when no recycled view is offered; otherwise the old row is
			// refilled below.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.activity_config_mymsg_box_item, null);
			}
			TextView message_box_title = (TextView) convertView
					.findViewById(R.id.message_box_title);
			message_box_title.setText(list.get(position).getTitle());
			TextView message_box_desc = (TextView) convertView
					.findViewById(R.id.message_box_desc);
			message_box_desc.setText(list.get(position).getDesc());
			TextView message_box_value = (TextView) convertView
					.findViewById(R.id.message_box_value);
			message_box_value.setText(list.get(position).getValue());
			TextView message_box_summary = (TextView) convertView
					.findViewById(R.id.message_box_summary);
			message_box_summary.setText(list.get(position).getSummary());
			ImageView message_box_has_url = (ImageView) convertView
					.findViewById(R.id.message_box_has_url);

			// INVISIBLE rather than GONE keeps the indicator's space, so rows with and without a
			// URL line up.
			if (TextUtils.isEmpty(list.get(position).getUrl())) {
				message_box_has_url.setVisibility(View.INVISIBLE);
			} else {
				message_box_has_url.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}

	/**
	 * Fetches one page using the current begin_id and top, then updates the list on the main
	 * thread.
	 */
	class MyAsyncTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			RequestGson requestGson = new RequestGson();
			requestGson.setMethod("message.query_trophy_list");
			// For example, after a page whose last entry has id 120, a pull-up sends a cursor of
			// 120 with a size of 15.
			RequestPage page = new RequestPage(begin_id, top);
			requestGson.setParams(page);
			try {
				return HttpConnection.content2Http(requestGson);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Reached when the request throws; onPostExecute then only stops the refresh indicator
			// and leaves the list as it was.
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Called first so the indicator stops even when the result is null or unusable.
			lv_config_mymsg_box.onRefreshComplete();
			if (result != null) {
				// An empty string from this check skips all list changes.
				String resultStr = HttpConnection.isSuccess(mContext, result);
				if (!TextUtils.isEmpty(resultStr)) {
					Gson gson = new Gson();
					List<MessageBox> mList = gson.fromJson(resultStr,
							new TypeToken<List<MessageBox>>() {
							}.getType());
					// A first-page load replaces the list and re-enables pull-up, which an earlier
					// empty page may have switched off.
					if (begin_id == 0) {
						list = new ArrayList<MessageBox>();
						lv_config_mymsg_box.setMode(PullToRefreshBase.Mode.BOTH);
					}
					// An empty page means there is nothing more to load, so pull-up is disabled
					// until the next first-page load, and a toast is shown.
					if (mList.size() == 0) {
						lv_config_mymsg_box.onRefreshComplete();
						lv_config_mymsg_box.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						Toast.makeText(mContext, "没有历史记录了",
								Toast.LENGTH_SHORT).show();
					}
					list.addAll(mList);
					if (list.size() > 0) {
						// Moves the cursor to the last entry; an empty list falls back to zero so
						// the next pull starts over.
						begin_id = list.get(list.size() - 1).getId();
					} else {
						begin_id = 0;
					}
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
