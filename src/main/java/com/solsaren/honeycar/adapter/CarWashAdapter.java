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

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.entity.ExchangeGoods;
import com.solsaren.honeycar.entity.Shop;
import com.solsaren.honeycar.util.FormatUtil;
import com.solsaren.honeycar.util.NumberUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Lists car wash shops with queue status and price, taken from each shop's first service.
 */
public class CarWashAdapter extends BaseAdapter {

	private List<Shop> list;
	private Activity mContext;
	private DisplayImageOptions options;
	private LayoutInflater layoutInflater;

	public CarWashAdapter(Activity context, List<Shop> list) {

		this.list = list;
		this.mContext = context;
		// One image is shown while loading, on failure and for an empty URI. RGB_565 stores two
		// bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.img_shop_error)
				.showImageOnFail(R.drawable.img_shop_error).showImageOnLoading(R.drawable.img_shop_error)
				.cacheInMemory(true).cacheOnDisk(true).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		layoutInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Does not notify; the caller must call notifyDataSetChanged to redraw.
	 */
	public void setList(List<Shop> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Shop getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.activity_business_carwash_list_item, null);
			viewHolder.shop_thumbnail=(ImageView) convertView.findViewById(R.id.shop_thumbnail);
			viewHolder.shop_name=(TextView) convertView.findViewById(R.id.shop_name);
			viewHolder.shop_address=(TextView) convertView.findViewById(R.id.shop_address);
			viewHolder.shop_queue_img=(ImageView) convertView.findViewById(R.id.shop_queue_img);
			viewHolder.shop_queue_text=(TextView) convertView.findViewById(R.id.shop_queue_text);
			viewHolder.shop_queue_time=(TextView) convertView.findViewById(R.id.shop_queue_time);
			viewHolder.shop_distance=(TextView) convertView.findViewById(R.id.shop_distance);
			viewHolder.shop_price=(TextView) convertView.findViewById(R.id.shop_price);
			viewHolder.shop_queue_layout=(LinearLayout) convertView.findViewById(R.id.shop_queue_layout);
			viewHolder.shop_can_card=(ImageView) convertView.findViewById(R.id.shop_can_card);
			viewHolder.shop_can_conpon=(ImageView) convertView.findViewById(R.id.shop_can_conpon);
			viewHolder.shop_can_discount=(ImageView) convertView.findViewById(R.id.shop_can_discount);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Uses this adapter's getItem, so the position must be within the current list.
		Shop shop= getItem(position);
		ImageLoader.getInstance().displayImage(shop.getThumbnail(), viewHolder.shop_thumbnail, options);
		viewHolder.shop_name.setText(shop.getShopName());
		viewHolder.shop_address.setText(shop.getAddress());
		viewHolder.shop_distance.setText(shop.getDistanceStr());
		// An empty services list or a null first entry takes the "--" branch that hides the
		// queue row.
		ExchangeGoods goods=shop.getServices().isEmpty()?null:shop.getServices().get(0);
		if (goods==null) {
			viewHolder.shop_queue_layout.setVisibility(View.GONE);
			viewHolder.shop_price.setText("--");
		} else {
			viewHolder.shop_queue_layout.setVisibility(View.VISIBLE);
			// A queue time in the past gives an age. A time in the future means the device clock
			// is behind, so the clock-error label is shown instead.
			if (goods.getQueueTime() < System.currentTimeMillis()) {
				long update_time = System.currentTimeMillis() - goods.getQueueTime();
				// the shown age of the queue data is capped at two hours
				if (update_time > 2 * 60 * 60 * 1000) {
					// 2 * 60 * 60 * 1000 = 7,200,000 ms.
					update_time = 2 * 60 * 60 * 1000;
				}
				viewHolder.shop_queue_time.setText("更新于" + FormatUtil.longToTime(update_time) + "之前");
			} else {
				viewHolder.shop_queue_time.setText("本地时间有误");
			}
			// The time text is set before this switch so that the unknown-state branch can blank
			// it afterwards; setting it after the switch would show an age for shops with no queue
			// data.
			switch (goods.getQueueState()) {
			case 1:
				viewHolder.shop_queue_img.setImageResource(R.drawable.icon_car_num1);
				viewHolder.shop_queue_text.setText("不需排队");
				viewHolder.shop_queue_text.setTextColor(mContext.getResources().getColor(R.color.green_2));
				break;
			case 2:
				viewHolder.shop_queue_img.setImageResource(R.drawable.icon_car_num2);
				viewHolder.shop_queue_text.setText("稍需等待");
				viewHolder.shop_queue_text.setTextColor(mContext.getResources().getColor(R.color.F7931E));
				break;
			case 3:
				viewHolder.shop_queue_img.setImageResource(R.drawable.icon_car_num3);
				viewHolder.shop_queue_text.setText("需要排队");
				viewHolder.shop_queue_text.setTextColor(mContext.getResources().getColor(R.color.C1272D));
				break;
			default:
				viewHolder.shop_queue_img.setImageResource(R.drawable.icon_car_unknown);
				viewHolder.shop_queue_text.setText("商家暂未提供排队数据");
				viewHolder.shop_queue_text.setTextColor(mContext.getResources().getColor(R.color.font));
				viewHolder.shop_queue_time.setText("");
				break;
			}
			// Formats the value to two decimal places for display.
			viewHolder.shop_price.setText(NumberUtil.format(Float.valueOf(goods.getFuel()), 2));
			// Each flag sets the icon both ways, so a recycled row never keeps the previous shop's
			// icons.
			viewHolder.shop_can_card.setVisibility(goods.isCanUseCard()?View.VISIBLE:View.GONE);
			viewHolder.shop_can_conpon.setVisibility(goods.isCanUseConpon()?View.VISIBLE:View.GONE);
			viewHolder.shop_can_discount.setVisibility(goods.isCanDiscount()?View.VISIBLE:View.GONE);;
		}
		return convertView;
	}

	class ViewHolder {
		public ImageView shop_thumbnail;
		public TextView shop_name;
		public TextView shop_address;
		public ImageView shop_queue_img;
		public TextView shop_queue_text;
		public TextView shop_queue_time;
		public TextView shop_distance;
		public TextView shop_price;
		public LinearLayout shop_queue_layout;
		public ImageView shop_can_card;
		public ImageView shop_can_conpon;
		public ImageView shop_can_discount;
	}
}
