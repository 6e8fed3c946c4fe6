/*
 * Shows a paged, pull-to-refresh list of return-oil goods orders (type 2, status 0) loaded through
 * order.query_list. The paging is driven by begin_id: pull-down and the delayed first load reset
 * it to 0, and pull-up sends the id of the last loaded order. MyAsyncTask builds the request in
 * the background, and on the main thread appends the parsed page to mlist and notifies MyAdapter.
 * Each row shows quantity, paid amount, an optional refund amount and the create time. Rows for
 * posted orders also show a button that opens a SeeLogisticsFragment for that order on the back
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.solsaren.honeycar.util.NumberUtil;
import com.solsaren.honeycar.view.BaseFragment;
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
 * begin_id and mlist are the shared paging state. The refresh callbacks and onPostExecute update
 * them, and doInBackground reads begin_id for the request.
 */
public class ReturnOilGoodsFragment extends BaseFragment implements Irefacesh {
	/**
	 * 返油商品
	 */
	public static final int RETURN_OIL_GOODS = 2;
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
	 * Set in onActivityCreated before any load starts. getView hands it to ImageLoader for the
	 * goods picture.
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
				// Dropping the cursor makes the reply replace mlist rather than extend it.
				begin_id = 0;
				new MyAsyncTask().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The cursor is kept, so the server is asked for the next ten orders after the
				// last loaded id.
				new MyAsyncTask().execute();
			}
		});

		// The empty view covers the list while mlist is empty. MyAsyncTask toggles it between its
		// loading and success states.
		emptyView = new EmptyView(mContext);
		emptyView.setEmptyInfo(R.drawable.icon_empty_order, "暂无订单记录");
		lv_config_mymsg_box.setEmptyView(emptyView);

		adapter = new MyAdapter();
		lv_config_mymsg_box.setAdapter(adapter);

		// The first load is started after a short delay: the refresh header is shown and the
		// first page is requested directly.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 手动调用刷新
				lv_config_mymsg_box.setRefreshing();
				// The first load shows the refresh header and asks for page one exactly as a
				// pull-down does.
				begin_id = 0;
				new MyAsyncTask().execute();
			}
		}, 500);

	}

	class MyAsyncTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 如果adapter里面的数量是0的话，代表报空的时候，再去加载
			if (adapter.getCount() == 0) {
				// Only an empty list shows the loading state, so pulling on a filled list keeps
				// its rows visible.
				emptyView.loading();
			}
		};

		@Override
		protected JSONObject doInBackground(String... params) {
			RequestGson requestGson = new RequestGson();
			requestGson.setMethod("order.query_list");

			Map<String, Object> map = new HashMap<String, Object>();
			// The first page sends id 0 and top 10. Later pages send the id of the last order
			// already shown, together with type 2 and status 0.
			map.put("id", begin_id);
			map.put("top", top);
			map.put("type", RETURN_OIL_GOODS);
			map.put("status", ORDER_STATUS);
			requestGson.setParams(map);

			try {
				// A protocol or I/O failure yields null. onPostExecute then just stops the refresh
				// and keeps the current rows.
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
			// The empty view and the header are reset before the result is inspected, so a failed
			// request still ends the spinner.
			emptyView.success();
			lv_config_mymsg_box.onRefreshComplete();
			if (result != null) {
				// isSuccess returns the payload text. When it is empty, nothing below runs and the
				// list stays as it was.
				String resultStr = HttpConnection.isSuccess(mContext, result);
				if (!TextUtils.isEmpty(resultStr)) {
					Gson gson = new Gson();
					List<OrderInfo> mList = gson.fromJson(resultStr, new TypeToken<List<OrderInfo>>() {
					}.getType());

					// A first-page reply starts a new list and turns pull-up back on after an
					// earlier empty page.
					if (begin_id == 0) {
						mlist = new ArrayList<OrderInfo>();
						lv_config_mymsg_box.setMode(Mode.BOTH);
					}
					// An empty page limits the list to pull-down and tells the user that there are
					// no older records.
					if (mList.size() == 0) {
						lv_config_mymsg_box.onRefreshComplete();
						lv_config_mymsg_box.setMode(Mode.PULL_FROM_START);
						Toast.makeText(mContext, "没有历史记录了", 0).show();
					}

					mlist.addAll(mList);

					if (mList.size() > 0) {
						// The cursor becomes the id of the last order in mlist. For example, if
						// the page ends with id 31, the next pull-up sends id 31.
						begin_id = mlist.get(mlist.size() - 1).getId();
					} else {
						// After an empty page the cursor returns to 0, which is what a pull-down
						// also sends.
						begin_id = 0;
					}

					adapter.notifyDataSetChanged();
				}
			}
		}

	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public OrderInfo getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.myorder_list_item, null);
				vh = new ViewHolder();
				vh.tv_order_id = (TextView) convertView.findViewById(R.id.tv_order_id);
				vh.tv_order_status = (TextView) convertView.findViewById(R.id.tv_order_status);
				vh.iv_goods_img = (ImageView) convertView.findViewById(R.id.iv_goods_img);
				vh.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
				vh.tv_goods_number = (TextView) convertView.findViewById(R.id.tv_goods_number);
				vh.tv_goods_paid_money = (TextView) convertView.findViewById(R.id.tv_goods_paid_money);
				vh.tv_goods_return_money = (TextView) convertView.findViewById(R.id.tv_goods_return_money);
				vh.tv_goods_bewrite = (TextView) convertView.findViewById(R.id.tv_goods_bewrite);
				vh.layout_return_money = (LinearLayout) convertView.findViewById(R.id.layout_return_money);
				vh.btn_see_logistics = (TextView) convertView.findViewById(R.id.btn_see_logistics);
				vh.tv_goods_return_createTime = (TextView) convertView.findViewById(R.id.tv_goods_return_createTime);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// The picture loads asynchronously. The error drawable is shown while loading, for an
			// empty URI and on failure.
			ImageLoader.getInstance().displayImage(mlist.get(position).getGoods().getImage(), vh.iv_goods_img, options);
			vh.tv_order_id.setText(mlist.get(position).getOrderNo());
			vh.tv_order_status.setText(mlist.get(position).getStatusDesc());
			vh.tv_goods_name.setText(mlist.get(position).getGoods().getName());
			// The quantity gets a label prefix, and the paid amount gets a currency sign and two
			// decimals.
			vh.tv_goods_number.setText("数量：" + mlist.get(position).getGoodsAmount());
			vh.tv_goods_paid_money.setText("￥" + NumberUtil.format(mlist.get(position).getPay(), 2));
			vh.tv_goods_bewrite.setText(mlist.get(position).getGoods().getModel());
			// A backFund of -1 hides the refund line, and any value of zero or more shows it with
			// two decimals.
			if (mlist.get(position).getBackFund() == -1) {
				vh.layout_return_money.setVisibility(View.GONE);
			} else if (mlist.get(position).getBackFund() >= 0) {
				// 复用的条目可能被隐藏过
				vh.layout_return_money.setVisibility(View.VISIBLE);
				vh.tv_goods_return_money.setText("￥" + NumberUtil.format(mlist.get(position).getBackFund(), 2));
			}

			vh.tv_goods_return_createTime.setText(FormatUtil.longToString(mlist.get(position).getCreateTime(), "yyyy-MM-dd HH:mm:ss"));

			// Only posted orders show the logistics button. Visibility is set in both branches
			// because the row may be recycled.
			if (mlist.get(position).isPost()) {
				vh.btn_see_logistics.setVisibility(View.VISIBLE);
			} else {
				vh.btn_see_logistics.setVisibility(View.GONE);
			}

			// The listener is replaced on every bind so that a recycled row opens the order now at
			// this position, not the one it showed before.
			vh.btn_see_logistics.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentTransaction transaction = getFragmentManager().beginTransaction();
					transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					// The logistics page is added over this list and can be closed with back.
					transaction.add(R.id.fm_null, new SeeLogisticsFragment(mlist.get(position)));
					transaction.addToBackStack(null);
					transaction.commit();
				}
			});

			return convertView;
		}

		/**
		 * Caches the row's child views so that binding a recycled row needs no findViewById calls.
		 */
		class ViewHolder {
			TextView tv_order_id, tv_order_status, tv_goods_name, tv_goods_number, tv_goods_paid_money, tv_goods_return_money, tv_goods_bewrite;
			ImageView iv_goods_img;
			LinearLayout layout_return_money;
			TextView btn_see_logistics, tv_goods_return_createTime;
		}
	}

	@Override
	public void setTitle() {
		actionBar.setTitle("返油商品");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Existing menu entries are removed before the base class handles the menu.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void refacsh() {

	}

}
