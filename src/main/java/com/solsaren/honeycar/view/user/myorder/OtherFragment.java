/*
 * Shows a paged, pull-to-refresh list of orders of type OTHER (3) with status 0, fetched through
 * the order.query_list call. onActivityCreated wires the list, adapter and empty view, then starts
 * the first load after 500 ms. Pull-down restarts from begin_id 0, and pull-up continues from the
 * id of the last loaded order. MyAsyncTask builds the request off the main thread; in
 * onPostExecute it merges the parsed OrderInfo page into mlist, moves begin_id on and notifies
 * MyAdapter. Tapping an order that has a non-empty url opens it in a web view fragment on the back
 * stack.
 */
package com.solsaren.honeycar.view.user.myorder;

import android.graphics.Bitmap;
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.entity.OrderInfo;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.interfaces.Irefacesh;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.util.FormatUtil;
import com.solsaren.honeycar.view.BaseFragment;
import com.solsaren.honeycar.view.BaseWebViewFragment;
import com.solsaren.honeycar.widget.EmptyView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

/**
 * Paging state lives in begin_id and the loaded orders in mlist. The refresh callbacks and
 * onPostExecute change both on the main thread, while doInBackground reads begin_id when it builds
 * the request.
 */
public class OtherFragment extends BaseFragment implements Irefacesh {
	/**
	 * 其他
	 */
	public static final int OTHER = 3;
	/**
	 * 订单状态
	 */
	public static final int ORDER_STATUS = 0;
	/**
	 * 起始id
	 */
	private int begin_id = 0;
	/**
	 * 每次加载的条数
	 */
	private final int top = 10;

	// 声明上拉刷新listview
	private PullToRefreshListView lv_config_mymsg_box;
	/** 适配器 */
	private MyAdapter adapter;
	/** 空视图 */
	private EmptyView emptyView;

	/** 商品集合 */
	private List<OrderInfo> mlist = new ArrayList<OrderInfo>();
	/**
	 * Built in onActivityCreated before the first load starts. getView passes it to ImageLoader
	 * for every goods picture.
	 */
	private DisplayImageOptions options;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_pulltorefresh_listview, container, false);
		// 获得listview
		lv_config_mymsg_box = (PullToRefreshListView) v.findViewById(R.id.listivew);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_goods_error) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.icon_goods_error) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.icon_goods_error) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置最经济的图片显示配置
				.build(); // 创建配置过得DisplayImageOption对象

		// 设置模式为双向刷新，默认为下拉刷新
		lv_config_mymsg_box.setMode(Mode.BOTH);

		lv_config_mymsg_box.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting the cursor makes the reply replace mlist instead of being appended to
				// it.
				begin_id = 0;
				new MyAsyncTask().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// begin_id is kept, so the request asks for the next top (10) orders after the
				// last loaded id.
				new MyAsyncTask().execute();
			}
		});

		adapter = new MyAdapter();
		lv_config_mymsg_box.setAdapter(adapter);

		// The empty view covers the list while mlist is empty. MyAsyncTask switches it between its
		// loading and success states.
		emptyView = new EmptyView(mContext);
		emptyView.setEmptyInfo(R.drawable.icon_empty_order, "暂无订单记录");
		lv_config_mymsg_box.setEmptyView(emptyView);

		// The refresh is triggered after a short delay, which lets the list finish its layout
		// first; the first page is then requested directly.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 手动调用刷新
				lv_config_mymsg_box.setRefreshing();
				// The delayed first load shows the refresh header and asks for the first page, the
				// same way a pull-down does.
				begin_id = 0;
				new MyAsyncTask().execute();
			}
		}, 500);

		lv_config_mymsg_box.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				// The first pair animates this transaction. The second pair runs when back pops it
				// off the stack.
				fragmentTransaction.setCustomAnimations(R.anim.dock_right_enter, R.anim.dock_left_exit, R.anim.dock_left_enter, R.anim.dock_right_exit);
				// The first row of the list is not an order, so click position 1 maps to mlist
				// index 0.
				OrderInfo info = mlist.get(position - 1);
				// Orders without a url do nothing when tapped; the transaction is begun but not
				// committed.
				if (!TextUtils.isEmpty(info.getUrl())) {
					fragmentTransaction.add(R.id.fm_null, BaseWebViewFragment.getInstance(info.getUrl(), ""));
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();
				}
			}
		});
	}

	class MyAsyncTask extends AsyncTask<String, Integer, JSONObject> {

		protected void onPreExecute() {
			super.onPreExecute();
			// 如果adapter里面的数量是0的话，代表报空的时候，再去加载
			if (adapter.getCount() == 0) {
				// Only an empty list shows the loading state. A pull on a filled list keeps the
				// current rows visible.
				emptyView.loading();
			}
		};

		@Override
		protected JSONObject doInBackground(String... params) {
			RequestGson requestGson = new RequestGson();
			requestGson.setMethod("order.query_list");

			Map<String, Object> map = new HashMap<String, Object>();
			// The request carries the cursor and page size, for example id 0 and top 10 for the
			// first page, plus type 3 and status 0.
			map.put("id", begin_id);
			map.put("top", top);
			map.put("type", OTHER);
			map.put("status", ORDER_STATUS);
			requestGson.setParams(map);

			try {
				// Either exception makes the task return null. onPostExecute then only ends the
				// refresh and leaves mlist as it was.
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
			// Both the empty view and the refresh header are reset before result is checked, so
			// the spinner also stops when the request failed.
			emptyView.success();

			lv_config_mymsg_box.onRefreshComplete();
			if (result != null) {
				// isSuccess yields the payload string. An empty string means there is nothing to
				// parse, and the list stays unchanged.
				String resultStr = HttpConnection.isSuccess(mContext, result);
				if (TextUtils.isEmpty(resultStr)) {
					return;
				}
				Gson gson = new Gson();
				List<OrderInfo> mList = gson.fromJson(resultStr, new TypeToken<List<OrderInfo>>() {
				}.getType());

				// A first-page reply starts a fresh list and restores pull-up, which an earlier
				// empty page may have turned off.
				if (begin_id == 0) {
					mlist = new ArrayList<OrderInfo>();
					lv_config_mymsg_box.setMode(Mode.BOTH);
				}
				// With an empty page, pull-up is disabled and a toast is shown. Pull-down then
				// stays as the only way to reload.
				if (mList.size() == 0) {
					lv_config_mymsg_box.onRefreshComplete();
					lv_config_mymsg_box.setMode(Mode.PULL_FROM_START);
					Toast.makeText(mContext, "没有历史记录了", 0).show();
				}

				mlist.addAll(mList);

				if (mList.size() > 0) {
					// The next cursor is the id of the last order in mlist. For example, a page
					// ending with id 48 makes the next pull-up send id 48.
					begin_id = mlist.get(mlist.size() - 1).getId();
				} else {
					// After an empty page the cursor goes back to 0, the same value a pull-down
					// uses.
					begin_id = 0;
				}

				adapter.notifyDataSetChanged();
			}
		}

	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// A recycled row already holds its ViewHolder in its tag, so only new rows inflate the
			// layout and look up their children.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.myorder_list_item1, null);
				vh = new ViewHolder();
				vh.tv_order_id = (TextView) convertView.findViewById(R.id.tv_order_id);
				vh.tv_order_status = (TextView) convertView.findViewById(R.id.tv_order_status);
				vh.iv_goods_img = (ImageView) convertView.findViewById(R.id.iv_goods_img);
				vh.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
				vh.tv_goods_create_time = (TextView) convertView.findViewById(R.id.tv_goods_create_time);
				vh.tv_goods_bewrite = (TextView) convertView.findViewById(R.id.tv_goods_bewrite);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// 创建时间
			String create_time = FormatUtil.longToString(mlist.get(position).getCreateTime(), "yyyy-MM-dd" + "  HH:mm:ss");

			// The goods picture loads asynchronously. The options show the error drawable while
			// loading, for an empty URI and on failure.
			ImageLoader.getInstance().displayImage(mlist.get(position).getGoods().getImage(), vh.iv_goods_img, options);
			vh.tv_order_id.setText(mlist.get(position).getOrderNo());
			vh.tv_order_status.setText(mlist.get(position).getStatusDesc());
			vh.tv_goods_name.setText(mlist.get(position).getGoods().getName());
			vh.tv_goods_create_time.setText(create_time);
			vh.tv_goods_bewrite.setText(mlist.get(position).getGoods().getModel());
			return convertView;
		}

		/**
		 * Caches the row's child views so binding a recycled row skips the findViewById lookups.
		 */
		class ViewHolder {
			/** 订单id */
			TextView tv_order_id;
			/** 订单状态 */
			TextView tv_order_status;

			/** 商品图片 */
			ImageView iv_goods_img;
			/** 商品名字 */
			TextView tv_goods_name;
			TextView tv_goods_create_time;
			/** 商品描述 */
			TextView tv_goods_bewrite;

		}

	}

	@Override
	public void setTitle() {
		actionBar.setTitle("其他");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears any existing menu entries before deferring to the base class.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void refacsh() {

	}

}
