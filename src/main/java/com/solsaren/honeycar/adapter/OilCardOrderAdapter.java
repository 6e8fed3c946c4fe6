/*
 * Order list adapter in which each getView call binds the order number, status, creation time and,
 * when present, the goods image, name and model. Rows reuse a holder of six views, and images load
 * through the shared ImageLoader with one options object built in the constructor.
 */
package com.solsaren.honeycar.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.entity.OrderInfo;
import com.solsaren.honeycar.util.FormatUtil;

import java.util.List;

/**
 * 油卡充值订单列表（行与其他订单相同）
 */
public class OilCardOrderAdapter extends BaseAdapter {

	private Activity mContext;
	private List<OrderInfo> mlist;
	private DisplayImageOptions options;

	public OilCardOrderAdapter(Activity context, List<OrderInfo> list) {
		this.mContext = context;
		this.mlist = list;
		// Empty URIs and failed loads both show icon_goods_error, results are cached in memory and
		// on disk, and RGB_565 uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_goods_error)
				.showImageOnFail(R.drawable.icon_goods_error)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * Only swaps the reference; the list view shows the new rows after notifyDataSetChanged is
	 * called.
	 */
	public void setList(List<OrderInfo> list) {
		this.mlist = list;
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
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.myorder_list_item1, null);
			vh = new ViewHolder();
			// The lookups run once per inflated row, and recycled rows get their holder back from
			// the tag.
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
		OrderInfo info = mlist.get(position);
		vh.tv_order_id.setText(info.getOrderNo());
		vh.tv_order_status.setText(info.getStatusDesc());
		// This pattern puts two spaces between the date and the time.
		vh.tv_goods_create_time.setText(FormatUtil.longToString(info.getCreateTime(), "yyyy-MM-dd  HH:mm:ss"));
		// Both branches set every goods view, so a recycled row cannot keep the previous order's
		// goods.
		if (info.getGoods() != null) {
			ImageLoader.getInstance().displayImage(info.getGoods().getImage(), vh.iv_goods_img, options);
			vh.tv_goods_name.setText(info.getGoods().getName());
			vh.tv_goods_bewrite.setText(info.getGoods().getModel());
		} else {
			// A null URI shows the empty-URI placeholder from the options in place of the old
			// image.
			ImageLoader.getInstance().displayImage(null, vh.iv_goods_img, options);
			vh.tv_goods_name.setText("");
			vh.tv_goods_bewrite.setText("");
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_order_id;
		TextView tv_order_status;
		ImageView iv_goods_img;
		TextView tv_goods_name;
		TextView tv_goods_create_time;
		TextView tv_goods_bewrite;
	}
}
