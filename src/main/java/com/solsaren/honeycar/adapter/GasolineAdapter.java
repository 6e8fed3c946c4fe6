/*
 * Shows gas stations as list rows: a thumbnail loaded through Universal Image Loader, name,
 * address, distance and up to three service prices. The constructor builds one image options
 * object that every row shares. setList swaps the backing list. getView reuses rows through a
 * ViewHolder kept in the view's tag. Price slots are reset on each bind, then filled in order from
 * the current shop's services.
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

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.entity.ExchangeGoods;
import com.solsaren.honeycar.entity.Shop;
import com.solsaren.honeycar.util.NumberUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GasolineAdapter extends BaseAdapter {
	private List<Shop> list;
	private Activity mContext;
	private LayoutInflater layoutInflater;
	private DisplayImageOptions options;

	/**
	 * The same placeholder drawable serves for loading, an empty URI and a failure; images are
	 * cached in memory and on disk and decoded as RGB_565, which uses two bytes per pixel instead
	 * of four.
	 */
	public GasolineAdapter(Activity mContext, List<Shop> list) {
		this.list = list;
		this.mContext = mContext;
		//创建UIL的配置文件
		options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.img_shop_error)
					.showImageOnFail(R.drawable.img_shop_error)
					.showImageOnLoading(R.drawable.img_shop_error)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.cacheInMemory(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		
		layoutInflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * Replaces the backing list without notifying the list view; rows redraw only after the caller
	 * calls notifyDataSetChanged.
	 */
	public void setList(List<Shop> list){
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
	
	/**
	 * The two lists are filled in the same order when a row is inflated, so index i of
	 * price_layouts is the container of index i of price_textviews; each holds three entries.
	 */
	class ViewHolder{
        public List<LinearLayout> price_layouts = new ArrayList<LinearLayout>();
        public List<TextView> price_textviews = new ArrayList<TextView>();
        public TextView shop_address;
        public TextView shop_name;
        public TextView shop_distance;
        public ImageView shop_thumbnail;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.activity_business_gasoline_list_item, null);
			
			viewHolder.shop_thumbnail = (ImageView)convertView.findViewById(R.id.shop_thumbnail);
			viewHolder.shop_name = (TextView)convertView.findViewById(R.id.shop_name);
			viewHolder.shop_address = (TextView)convertView.findViewById(R.id.shop_address);
			viewHolder.shop_distance = (TextView)convertView.findViewById(R.id.shop_distance);
			viewHolder.price_layouts.add((LinearLayout)convertView.findViewById(R.id.shop_price_layout1));
			viewHolder.price_layouts.add((LinearLayout)convertView.findViewById(R.id.shop_price_layout2));
			viewHolder.price_layouts.add((LinearLayout)convertView.findViewById(R.id.shop_price_layout3));
			viewHolder.price_textviews.add((TextView)convertView.findViewById(R.id.shop_price1));
			viewHolder.price_textviews.add((TextView)convertView.findViewById(R.id.shop_price2));
			viewHolder.price_textviews.add((TextView)convertView.findViewById(R.id.shop_price3));
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Shop shop = getItem(position);
		// Called on every bind so a recycled ImageView is reassigned to this shop's image, with
		// the placeholder shown while it loads.
		ImageLoader.getInstance().displayImage(shop.getThumbnail(), viewHolder.shop_thumbnail, options);
		viewHolder.shop_name.setText(shop.getShopName());
		viewHolder.shop_address.setText(shop.getAddress());
		viewHolder.shop_distance.setText(shop.getDistanceStr());
		
		//显示价格
		List<ExchangeGoods> services = shop.getServices();
		
		// Every slot is hidden first because a recycled row may still show another shop's prices;
		// INVISIBLE keeps the slot's layout space. Example: a shop with two services shown after
		// one with three leaves slot 3 hidden.
		for(int i = 0;i<viewHolder.price_layouts.size(); i++){
			viewHolder.price_layouts.get(i).setVisibility(View.INVISIBLE);
		}
		// A null service list leaves all three slots hidden.
		if(services != null){
			// Shows at most as many services as there are price slots; extra services are not shown.
			for (int i = 0; i < services.size() && i < viewHolder.price_layouts.size(); i++) {
				viewHolder.price_layouts.get(i).setVisibility(View.VISIBLE);
				// Each slot shows the service name directly followed, with no separator, by its
				// getFuel value passed through NumberUtil.format with 2.
				viewHolder.price_textviews.get(i).setText(services.get(i).getName() + NumberUtil.format(services.get(i).getFuel(), 2));
			} 
		}
		
		return convertView;
	}
}
