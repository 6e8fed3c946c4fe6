/*
 * Binds a list of Shop entries to list rows. getView inflates a new row or reuses a recycled one,
 * keeps its child views in a ViewHolder tag, and fills them from the shop and from its first
 * service. Thumbnails load through the shared ImageLoader. The list and location can be replaced
 * through setters after construction, and the BaseAdapter callbacks always read whichever list is
 * current. Queue freshness, queue state, price and payment badges all come from that first
 * service.
 */
package com.solsaren.honeycar.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.entity.ExchangeGoods;
import com.solsaren.honeycar.entity.Shop;
import com.solsaren.honeycar.util.FormatUtil;
import com.solsaren.honeycar.util.NumberUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ShopAdapter extends BaseAdapter {
	/**
	 * getCount and getItem read this list directly, so it must be non-null before the adapter is
	 * attached to a view.
	 */
	private List<Shop> list;
	private LayoutInflater layoutInflater;
	private Activity mContext;
	private BDLocation mLocation;
	private DisplayImageOptions options;

	@SuppressWarnings("deprecation")
	public ShopAdapter(Activity context, List<Shop> list, BDLocation mLocation) {
		this.list = list;
		this.mContext = context;
		this.mLocation = mLocation;

		// A thumbnail with an empty or failing URL shows img_shop_error. Images are cached in
		// memory and on disk and decoded as RGB_565, which uses two bytes per pixel instead of
		// four.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.img_shop_error)
				.showImageOnFail(R.drawable.img_shop_error).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		layoutInflater = LayoutInflater.from(context);
	}

	@SuppressWarnings("deprecation")
	public ShopAdapter(Activity context, List<Shop> list) {
		this.list = list;
		this.mContext = context;
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.img_shop_error)
				.showImageOnFail(R.drawable.img_shop_error).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		layoutInflater = LayoutInflater.from(context);
	}

	public void setmLocation(BDLocation mLocation) {
		this.mLocation = mLocation;
	}

	/**
	 * This only swaps the reference; the caller must then call notifyDataSetChanged for the list
	 * view to redraw with the new data.
	 */
	public void setList(List<Shop> list) {
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Shop getItem(int position) {
		return list.get(position);
	}

	/**
	 * The position is also the id, so ids change whenever the list order changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated only when no recycled view is given. Its children are looked up once
		// and kept in the tag, so reused rows skip the findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.activity_business_list_item, null);
			holder.shop_thumbnail = (ImageView) convertView.findViewById(R.id.shop_thumbnail);
			holder.shop_name = (TextView) convertView.findViewById(R.id.shop_name);
			holder.shop_address = (TextView) convertView.findViewById(R.id.shop_address);
			holder.shop_queue_img = (ImageView) convertView.findViewById(R.id.shop_queue_img);
			holder.shop_queue_text = (TextView) convertView.findViewById(R.id.shop_queue_text);
			holder.shop_queue_time = (TextView) convertView.findViewById(R.id.shop_queue_time);
			holder.shop_distance = (TextView) convertView.findViewById(R.id.shop_distance);
			holder.shop_price = (TextView) convertView.findViewById(R.id.shop_price);

			holder.shop_queue_layout = (LinearLayout) convertView.findViewById(R.id.shop_queue_layout);
			holder.shop_can_card = (ImageView) convertView.findViewById(R.id.shop_can_card);
			holder.shop_can_conpon = (ImageView) convertView.findViewById(R.id.shop_can_conpon);
			holder.shop_can_discount = (ImageView) convertView.findViewById(R.id.shop_can_discount);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Shop shop = getItem(position);
		ImageLoader.getInstance().displayImage(shop.getThumbnail(), holder.shop_thumbnail, options);

		holder.shop_name.setText(shop.getShopName());
		holder.shop_address.setText(shop.getAddress());
		holder.shop_distance.setText(shop.getDistanceStr());

		// Only the first service drives the queue and price fields; an empty services list takes
		// the null branch.
		ExchangeGoods exc = shop.getServices().isEmpty() ? null : shop.getServices().get(0);
		if (exc == null) {
			holder.shop_queue_layout.setVisibility(View.GONE);
			holder.shop_price.setText("--");
		} else {
			holder.shop_queue_layout.setVisibility(View.VISIBLE);
			// The age is computed only for timestamps strictly in the past; an equal or later
			// timestamp shows a local-clock error notice instead. Example: a queue time three
			// hours old gives 10800000 ms, which is cut to 7200000 before formatting.
			if (exc.getQueueTime() < System.currentTimeMillis()) {
				long update_time = System.currentTimeMillis() - exc.getQueueTime();
				// cap the displayed age at two hours
				if (update_time > 7200000L) {
					update_time = 7200000L;
				}
				holder.shop_queue_time.setText("更新于" + FormatUtil.longToTime(update_time) + "之前");
			} else {
				holder.shop_queue_time.setText("本地时间有误");
			}
			// States 1 to 3 each set an icon, a label and a color, from no queue to a long queue.
			// Any other value counts as no data and clears the update time written just above, so
			// that text must be set before the switch.
			switch (exc.getQueueState()) {
			case 1:
				holder.shop_queue_img.setImageResource(R.drawable.icon_car_num1);
				holder.shop_queue_text.setText("不需排队");
				holder.shop_queue_text.setTextColor(mContext.getResources().getColor(R.color.green_2));
				break;
			case 2:
				holder.shop_queue_img.setImageResource(R.drawable.icon_car_num2);
				holder.shop_queue_text.setText("稍需等待");
				holder.shop_queue_text.setTextColor(mContext.getResources().getColor(R.color.F7931E));
				break;
			case 3:
				holder.shop_queue_img.setImageResource(R.drawable.icon_car_num3);
				holder.shop_queue_text.setText("需要排队");
				holder.shop_queue_text.setTextColor(mContext.getResources().getColor(R.color.C1272D));
				break;
			default:
				holder.shop_queue_img.setImageResource(R.drawable.icon_car_unknown);
				holder.shop_queue_text.setText("商家暂未提供排队数据");
				holder.shop_queue_text.setTextColor(mContext.getResources().getColor(R.color.font));
				holder.shop_queue_time.setText("");
				break;
			}

			// The price comes from the service's fuel value with 2 passed to NumberUtil.format.
			// The three badges show or hide according to isCanUseCard, isCanUseConpon and
			// isCanDiscount.
			holder.shop_price.setText(NumberUtil.format(exc.getFuel(), 2));
			holder.shop_can_card.setVisibility(exc.isCanUseCard() ? View.VISIBLE : View.GONE);
			holder.shop_can_conpon.setVisibility(exc.isCanUseConpon() ? View.VISIBLE : View.GONE);
			holder.shop_can_discount.setVisibility(exc.isCanDiscount() ? View.VISIBLE : View.GONE);
		}

		return convertView;
	}

	/**
	 * shop_queue_layout is hidden and the price reads "--" when the shop has no services.
	 */
	class ViewHolder {
		// shop信息
		public ImageView shop_thumbnail;// 商家缩略图
		public TextView shop_name;// 商家名称
		public TextView shop_address; // 商家位置
		// 排队信息
		public ImageView shop_queue_img;// 排队状态图片
		public TextView shop_queue_text;// 排队状态文字
		public TextView shop_queue_time;// 排队更新时间
		// 距离信息
		public TextView shop_distance;// 商家距离
		public TextView shop_price; // 加油价格
		// 辅助信息
		public LinearLayout shop_queue_layout;
		public ImageView shop_can_card;
		public ImageView shop_can_conpon;
		public ImageView shop_can_discount;
	}
}
