/*
 * Shows a grid of fuel-rebate goods that is always drawn from the local store kept by
 * ReturnOilDBHelper, never straight from the network. MyAsyncTask asks the server for
 * "fuel.query_good_list", parses the reply with Gson, writes it to that store, then calls the
 * adapter's notifyDataSetChanged, which re-reads the store before redrawing. The task runs once at
 * startup and again on either pull gesture. Tapping a tile opens the good's URL in a
 * BaseWebViewFragment placed over the parent fragment.
 */
package com.solsaren.honeycar.view.mainpage;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.db.ReturnOilDBHelper;
import com.solsaren.honeycar.entity.Goods;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.util.DensityUtil;
import com.solsaren.honeycar.util.NumberUtil;
import com.solsaren.honeycar.view.BaseListViewFragment;
import com.solsaren.honeycar.view.BaseWebViewFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

/**
 * 返油商品列表的界面
 */
public class ReturnOilFragment extends BaseListViewFragment 
{
	/**
	 * Built in onActivityCreated and read by both the click listener and MyAsyncTask, so it must
	 * exist before any task starts.
	 */
	private MyAdapter adapter = null;
	private PullToRefreshGridView lv_return_oil;
	@Override
	public void onSuccess(int requestId, String obj) 
	{

	}
	@Override
	public void refacsh() 
	{
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_quyou_fanyou, container, false);
		// Kept so onActivityCreated can attach listeners, adapter and empty view after the view
		// exists.
		lv_return_oil=(PullToRefreshGridView) rootView.findViewById(R.id.lv_return_oil);
		return rootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//设置GridView的item监听事件
		lv_return_oil.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				//通过父Fragment的FragmentManager开启事务
				FragmentTransaction childFragmentTransaction = getParentFragment().getFragmentManager().beginTransaction();
				//设置切换动画
				childFragmentTransaction.setCustomAnimations(R.anim.dock_right_enter, R.anim.dock_left_exit, R.anim.dock_left_enter, R.anim.dock_right_exit);
				//获取商品的实体
				Goods goods = (Goods) adapter.getItem(position);	
				//将Fragment添加到当前界面中
				childFragmentTransaction.add(R.id.fm_null, BaseWebViewFragment.getInstance(goods.getUrl(), ""));
				// Putting the web view on the back stack lets Back remove it and show this grid
				// again.
				childFragmentTransaction.addToBackStack(null);
				childFragmentTransaction.commit();
			}
		});
		
		//设置下拉和上拉刷新
		lv_return_oil.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView)
			{
				// Pull-down and pull-up run the same full fetch, so neither adds pages; each one
				// replaces the stored list.
				new MyAsyncTask().execute();
			}
	
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView)
			{
				new MyAsyncTask().execute();
			}
			
		});
		
		// emptyView comes from the base class; MyAsyncTask switches it between loading and
		// success.
		lv_return_oil.setEmptyView(emptyView);
		
		
		adapter = new MyAdapter();
		
		lv_return_oil.setAdapter(adapter);
		// Runs after the adapter is set, because onPreExecute reads adapter.getCount().
		new MyAsyncTask().execute();
	}
	class MyAdapter extends BaseAdapter
	{
		private List<Goods> list_goods = new ArrayList<Goods>();
		
		public MyAdapter()
		{
			// Loads the stored list at once, so goods saved by an earlier fetch show before the
			// network answers.
			getList();
		}
		
		@Override
		public void notifyDataSetChanged() 
		{
			// Re-reads the store before notifying, so any caller that writes new goods and then
			// calls this sees them drawn.
			getList();
			super.notifyDataSetChanged();
		}
		
		/**
		 * 从数据库读取商品列表
		 */
		private void getList()
		{
			list_goods = ReturnOilDBHelper.getReturnOilGoods(mContext);
		}
		
		@Override
		public int getCount() 
		{
			return list_goods.size();
		}
	
		@Override
		public Object getItem(int position) 
		{
			return list_goods.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			// Uses the position as the id, since the goods carry no id used here.
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder viewHolder = null;
			if(convertView == null)
			{
				viewHolder = new ViewHolder();
				
				convertView = inflater.inflate(R.layout.activity_quyou_fanyou_item, null);
				
				//图标
				viewHolder.quyou_fanyou_item_img = (ImageView)convertView.findViewById(R.id.quyou_fanyou_item_img);
				//标题
				viewHolder.quyou_fangyou_item_title = (TextView)convertView.findViewById(R.id.quyou_fangyou_item_title);
				//内容
				viewHolder.quyou_fanyou_item_context = (TextView)convertView.findViewById(R.id.quyou_fanyou_item_context);
				//返还金额
				viewHolder.quyou_fanyou_item_joincount = (TextView)convertView.findViewById(R.id.quyou_fanyou_item_joincount);
				//返还类型
				viewHolder.return_goods_type = (TextView)convertView.findViewById(R.id.return_goods_type);
				//商品价格
				viewHolder.return_goods_price = (TextView)convertView.findViewById(R.id.return_goods_price);
				
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			Goods goods = list_goods.get(position);
			
			//加载商品图片
			ImageLoader.getInstance().displayImage(goods.getThumbnail(), viewHolder.quyou_fanyou_item_img, options);
			//标题
			viewHolder.quyou_fangyou_item_title.setText(goods.getTitle());
			//内容
			viewHolder.quyou_fanyou_item_context.setText(goods.getSummary());
			
			// The amount shown is chosen in order: fixed value, then percentage, then maximum
			// fund, then zero. For example, value 0 and percentage 3 show the percentage with "%"
			// and the label "返"; only the maxFund case uses the label "可用".
			if(goods.getValue() > 0)
			{
				viewHolder.quyou_fanyou_item_joincount.setText(NumberUtil.format(goods.getValue(), 2) + "元");
				viewHolder.return_goods_type.setText("返");
			}
			else if(goods.getPercentage() > 0)
			{
				viewHolder.quyou_fanyou_item_joincount.setText(NumberUtil.remove0(goods.getPercentage() + "") + "%");
				viewHolder.return_goods_type.setText("返");
			}
			else if(goods.getMaxFund() > 0)
			{
				viewHolder.quyou_fanyou_item_joincount.setText(NumberUtil.format(goods.getMaxFund(), 2) + "元");
				viewHolder.return_goods_type.setText("可用");
			}
			else
			{
				viewHolder.quyou_fanyou_item_joincount.setText(0 + "元");
				viewHolder.return_goods_type.setText("返");
			}
			
			//设置商品的价格
			viewHolder.return_goods_price.setText("￥" + NumberUtil.remove0(NumberUtil.format(goods.getPrice(), 2)) + "元");
			
			// Only the last tile gets 50dp of bottom padding, and only when there are more than
			// two items. With 5 items, position 4 gets it; with 2 items, none do.
			if(position == getCount() - 1 && getCount() > 2)
			{
				convertView.setPadding(0, 0, 0,DensityUtil.dip2px(mContext, 50));
			}
			else
			{
				// Recycled views may still carry the last tile's padding, so it is reset here.
				convertView.setPadding(0, 0, 0, 0);
			}
			return convertView;
		}
		
		/**
		 * 复用类
		 *
		 */
		class ViewHolder
		{
			ImageView quyou_fanyou_item_img;
			TextView quyou_fangyou_item_title;
			TextView quyou_fanyou_item_context;
			TextView quyou_fanyou_item_joincount;	
			TextView return_goods_type;
			TextView return_goods_price;
		}
		
		/**
		 * ImageLoader加载图片的属性
		 */
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.img_error)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(mContext, 5)))
		.build();
	}
	
	class MyAsyncTask extends AsyncTask<String, Integer, JSONObject>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the loading state only when nothing is stored yet, so a refresh over stored
			// data doesn't hide the grid.
			if(adapter.getCount()==0){
				emptyView.loading();
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) 
		{
			//请求
			RequestGson requestGson = new RequestGson();
			requestGson.setMethod("fuel.query_good_list");
			try {
				// Any network or protocol failure is printed and falls through to a null result.
				return HttpConnection.content2Http(requestGson);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(JSONObject result) 
		{
			// Both run before the null check, so the spinner and pull indicator stop even when the
			// request failed.
			emptyView.success();
			lv_return_oil.onRefreshComplete();
			super.onPostExecute(result);
			if(result!=null){
				// A null string here skips the update, so the stored list and grid stay as they
				// were.
				String resultStr = HttpConnection.isSuccess(mContext, result);
				if(resultStr!=null){
					try{
						Gson gson = new Gson();
						List<Goods> list_goods = gson.fromJson(resultStr, new TypeToken<List<Goods>>(){}.getType());
						// Saves first and notifies second, because notifyDataSetChanged reads the
						// store rather than this parsed list.
						ReturnOilDBHelper.setReturnOilGoods(mContext, list_goods);
						adapter.notifyDataSetChanged();
					}catch(Exception e){
						// A parse or storage error is only printed; the adapter is not notified
						// and keeps showing its previous list.
						e.printStackTrace();
					}
				}
			}
		}
	}
}
