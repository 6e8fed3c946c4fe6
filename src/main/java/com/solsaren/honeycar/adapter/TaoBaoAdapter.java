/*
 * Lists Taobao items as rows showing an image, title, struck-through original price, promotion
 * price and a store type label. getView reuses rows through a ViewHolder kept in the view's tag.
 * Each image loads through Universal Image Loader with one options object built in the
 * constructor.
 */
package com.solsaren.honeycar.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.entity.taobao.AitaobaoItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TaoBaoAdapter extends BaseAdapter {

	private Context mContext;
	private List<AitaobaoItem> mlist;
	private DisplayImageOptions options;
	
	/**
	 * The same placeholder drawable serves for loading, an empty URI and a failure; images are
	 * cached in memory and on disk and decoded as RGB_565.
	 */
	public TaoBaoAdapter(Context context, List<AitaobaoItem> list) {
		this.mContext = context;
		this.mlist = list;
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_goods_error)
		.showImageForEmptyUri(R.drawable.icon_goods_error)
		.showImageOnFail(R.drawable.icon_goods_error)
		.cacheInMemory(true)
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
			// No inflater is kept as a field, so LayoutInflater.from is called each time a row
			// must be created.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_taobao, null);
			vh = new ViewHolder();
			vh.iv_goods_img = (ImageView) convertView.findViewById(R.id.iv_goods_img);
			vh.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
			vh.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			// The strike-through is set only when the row is created, since the paint stays with
			// the recycled TextView; setFlags replaces all paint flags, so anti-aliasing is set
			// alongside it.
			vh.tv_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG); 
			vh.tv_promotion_price = (TextView) convertView.findViewById(R.id.tv_promotion_price);
			vh.tv_shop_type = (TextView) convertView.findViewById(R.id.tv_shop_type);
			
			convertView.setTag(vh);
		}else {
			vh = (ViewHolder) convertView.getTag();
		}
		AitaobaoItem item = mlist.get(position);
		
		ImageLoader.getInstance().displayImage(item.getPic_url(), vh.iv_goods_img, options);
		vh.tv_goods_name.setText(item.getTitle());
		// Both prices are shown as ￥ plus the raw value, with no number formatting.
		vh.tv_price.setText("￥" + item.getPrice());
		vh.tv_promotion_price.setText("￥" + item.getPromotion_price());
		// Shop type B is labelled 天猫 and C 淘宝; any other value leaves the text this view already
		// had.
		if (TextUtils.equals(item.getShop_type(), "B")) {
			vh.tv_shop_type.setText("天猫");
		}else if (TextUtils.equals(item.getShop_type(), "C")) {
			vh.tv_shop_type.setText("淘宝");
		}
		return convertView;
	}
	
	class ViewHolder {
		ImageView iv_goods_img;
		TextView tv_goods_name;
		TextView tv_price;
		TextView tv_promotion_price;
		TextView tv_shop_type;
	}

}
