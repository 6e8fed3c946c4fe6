/*
 * Renders a user's orders. Each row shows merchant, order number, status, creation time, fund and
 * cash amounts, and a nested block of goods rows. getView reuses the outer row through a
 * ViewHolder kept in the view's tag but rebuilds the goods rows from scratch on every bind. Goods
 * images load through Universal Image Loader with one options object, built in the constructor and
 * shared by all rows.
 */
package com.solsaren.honeycar.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.entity.GoodsListEntity;
import com.solsaren.honeycar.entity.MyOrder;
import com.solsaren.honeycar.util.FormatUtil;
import com.solsaren.honeycar.util.NumberUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyOrderAdapter extends BaseAdapter {

	private Context mContext;
	private List<MyOrder> mlist;
	private LayoutInflater inflater;
	private DisplayImageOptions options;

	/**
	 * The same placeholder drawable serves for loading, an empty URI and a failure; images are
	 * cached in memory and on disk and decoded as RGB_565 to halve bitmap memory.
	 */
	public MyOrderAdapter(Context context, List<MyOrder> list) {
		this.mContext = context;
		mlist = list;
		inflater = LayoutInflater.from(mContext);
		// 创建UIL的配置文件
		options = new DisplayImageOptions.Builder() 
				.showImageOnLoading(R.drawable.icon_goods_error)
				.showImageForEmptyUri(R.drawable.icon_goods_error)
				.showImageOnFail(R.drawable.icon_goods_error).cacheInMemory(true) 
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_order_info, null);
			vh = new ViewHolder();
			vh.tv_mch_name = (TextView) convertView.findViewById(R.id.tv_mch_name);
			vh.tv_order_stutas = (TextView) convertView.findViewById(R.id.tv_order_stutas);
			vh.tv_order_no = (TextView) convertView.findViewById(R.id.tv_order_no);
			vh.tv_created_time = (TextView) convertView.findViewById(R.id.tv_created_time);
			vh.layout_order_shop = (LinearLayout) convertView.findViewById(R.id.layout_order_shop);
			vh.tv_order_shop_count = (TextView) convertView.findViewById(R.id.tv_order_shop_count);
			vh.tv_order_total = (TextView) convertView.findViewById(R.id.tv_order_total);
			vh.tv_chemi_fund = (TextView) convertView.findViewById(R.id.tv_chemi_fund);
			vh.tv_cash = (TextView) convertView.findViewById(R.id.tv_cash);
			
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		MyOrder order = mlist.get(position);
		
		vh.tv_mch_name.setText(order.getMch_name());
		vh.tv_order_no.setText(order.getOrder_no());
		// Only status 1 has a text; other statuses clear the one a recycled row may still show.
		if (order.getStatus() == 1) {
			vh.tv_order_stutas.setText("已完成");
		} else {
			vh.tv_order_stutas.setText("");
		}
		vh.tv_created_time.setText(FormatUtil.longToString(order.getCreated_time(), "yyyy-MM-dd HH:mm:ss"));
		// Money values are prefixed with ￥ and passed through NumberUtil.format with 2.
		vh.tv_chemi_fund.setText("￥" + NumberUtil.format(order.getFund(), 2));
		// 消费现金
		vh.tv_cash.setText("￥" + NumberUtil.format(order.getCash(), 2));
		
		// Clears goods rows left by the order this recycled row showed before; without it, goods
		// would pile up across binds.
		vh.layout_order_shop.removeAllViews();
		for (int i = 0; i < order.getGoods_list().size() ; i++) {
			// Each goods row is inflated fresh, so hiding its bottom line below affects only that
			// row.
			View goodsView = inflater.inflate(R.layout.item_order_shop, null);
			
			ImageView iv_shop_img = (ImageView) goodsView.findViewById(R.id.iv_shop_img);
			TextView tv_shopName = (TextView) goodsView.findViewById(R.id.tv_shopName);
			TextView tv_shopPrice = (TextView) goodsView.findViewById(R.id.tv_shopPrice);
			TextView tv_shopCount = (TextView) goodsView.findViewById(R.id.tv_shopCount);
			LinearLayout layout_bottom = (LinearLayout) goodsView.findViewById(R.id.layout_bottom);
			
			// The cast requires every goods_list element to be a GoodsListEntity, or the bind
			// throws ClassCastException.
			GoodsListEntity goods = (GoodsListEntity) order.getGoods_list().get(i);
			ImageLoader.getInstance().displayImage(goods.getImage(), iv_shop_img, options);
			tv_shopName.setText(goods.getName());
			tv_shopPrice.setText("￥" + NumberUtil.format(goods.getPrice(), 2));
			
			// showCount 为 0 时不显示数量，为 1 时显示数量
			if (goods.getShowCount() == 0) {
				tv_shopCount.setVisibility(View.GONE);
			}
			if (goods.getShowCount() == 1) {
				tv_shopCount.setText("X" + goods.getCount());
				tv_shopCount.setVisibility(View.VISIBLE);
			}
			// 最后一个图标去除底部横线
			if (i == order.getGoods_list().size() - 1) {
				layout_bottom.setVisibility(View.GONE);
			}
			vh.layout_order_shop.addView(goodsView);
			
			// A goods count of 0 hides the count text; otherwise it reads 共N件商品, so 3 gives 共3件商品.
			if (order.getGoods_count() == 0) {
				vh.tv_order_shop_count.setVisibility(View.GONE);
			}else {
				vh.tv_order_shop_count.setVisibility(View.VISIBLE);
				vh.tv_order_shop_count.setText("共" + order.getGoods_count() + "件商品");
			}
			// With no express fee the total is shown alone; otherwise the fee is appended as
			// (含运费￥fee), both formatted with NumberUtil.format and 2.
			if (order.getExpress_fee() == 0) {
				vh.tv_order_total.setText("￥" + NumberUtil.format(order.getTotal_fee(), 2));
			}else {
				vh.tv_order_total.setText("￥" + NumberUtil.format(order.getTotal_fee(), 2)
						+ "(含运费￥" + NumberUtil.format(order.getExpress_fee(), 2) + ")");
			}
		}
		
		return convertView;
	}

	/**
	 * Holds the outer row's child views; goods rows are not cached here because their number
	 * changes per order.
	 */
	class ViewHolder {
		TextView tv_mch_name;		 //商户名称
		TextView tv_order_stutas;    //订单状态
		TextView tv_order_no;        //订单号
		TextView tv_created_time;	 //订单时间
		LinearLayout layout_order_shop;
		TextView tv_order_shop_count;
		TextView tv_order_total;
		TextView tv_chemi_fund;
		TextView tv_cash;
	}

}
