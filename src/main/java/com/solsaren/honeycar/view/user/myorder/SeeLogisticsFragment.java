/*
 * Shows the shipping track of one order: a header with courier and goods details sits above a list
 * of tracking entries. The order comes from the constructor or, after the system recreates the
 * page, from the JSON in the arguments, which onCreateView restores. onActivityCreated builds the
 * image options and the header, but nothing is fetched until refacsh runs MyAsyncTask. That task
 * posts the order number to "order.query_express" and hands the parsed LogisticsInfo to initUI.
 * initUI writes into the header views found in onActivityCreated, so refacsh has to run after that
 * step.
 */
package com.solsaren.honeycar.view.user.myorder;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.adapter.LogisticsTrackAdapter;
import com.solsaren.honeycar.entity.LogisticsInfo;
import com.solsaren.honeycar.entity.OrderInfo;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.interfaces.Irefacesh;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.util.NumberUtil;
import com.solsaren.honeycar.view.BaseFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class SeeLogisticsFragment extends BaseFragment  implements Irefacesh{
	/**
	 * The order being shown. It supplies the order number for the request, and the goods, amount,
	 * payment and refund values for the header.
	 */
	private OrderInfo info;


	private ListView list_logisticsinfo;
	private LogisticsTrackAdapter adapter;


	private ImageView iv_company_logo,iv_goods_img;
	private TextView tv_short_name,tv_express_no,tv_status,tv_goods_name,tv_goods_bewrite,tv_goods_number,tv_goods_paid_money,tv_goods_return_money;
	private LinearLayout layout_return_money;

	/**
	 * Shared by both header images. The error drawable is shown while loading, for an empty URL
	 * and on failure, and images are cached in memory and on disk as RGB_565.
	 */
	private DisplayImageOptions options;

	/**
	 * Used when the system recreates the page; the order is then read back from the arguments in
	 * onCreateView.
	 */
	public SeeLogisticsFragment() {
	}

	/**
	 * The order is also kept in the arguments as JSON, so a page the system recreates with the
	 * empty constructor still has it.
	 */
	public SeeLogisticsFragment(OrderInfo info) {
		this.info=info;
		Bundle args = new Bundle();
		args.putString("info", new Gson().toJson(info));
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Covers the empty-constructor path, where the field is null but the arguments still hold
		// the order JSON written by the other constructor.
		if (info == null && getArguments() != null) {
			info = new Gson().fromJson(getArguments().getString("info"), OrderInfo.class);
		}
		View v=inflater.inflate(R.layout.activity_config_list_null, container,false);
		list_logisticsinfo=(ListView) v.findViewById(R.id.lv);
		return v;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.img_error)
		.showImageOnFail(R.drawable.img_error)
		.showImageOnLoading(R.drawable.img_error)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		// Inflated with no parent and then attached as the list header; its views are kept in
		// fields so initUI can fill them once data arrives.
		View headView=LayoutInflater.from(mContext).inflate(R.layout.activity_config_logistics,null);
		iv_company_logo=(ImageView) headView.findViewById(R.id.iv_company_logo);
		iv_goods_img=(ImageView) headView.findViewById(R.id.iv_goods_img);
		tv_short_name=(TextView) headView.findViewById(R.id.tv_short_name);
		tv_express_no=(TextView) headView.findViewById(R.id.tv_express_no);
		tv_status=(TextView) headView.findViewById(R.id.tv_status);
		tv_goods_name=(TextView) headView.findViewById(R.id.tv_goods_name);
		tv_goods_bewrite=(TextView) headView.findViewById(R.id.tv_goods_bewrite);
		tv_goods_number=(TextView) headView.findViewById(R.id.tv_goods_number);
		tv_goods_paid_money=(TextView) headView.findViewById(R.id.tv_goods_paid_money);
		tv_goods_return_money=(TextView) headView.findViewById(R.id.tv_goods_return_money);
		layout_return_money=(LinearLayout) headView.findViewById(R.id.layout_return_money);
		// The header is added here, before initUI sets the adapter, because older Android versions
		// reject addHeaderView after setAdapter.
		list_logisticsinfo.addHeaderView(headView);
	}

	@Override
	public void refacsh() {
		new MyAsyncTask().execute();
	}

	class MyAsyncTask extends AsyncTask<String, Integer, JSONObject>{

		@Override
		protected JSONObject doInBackground(String... params) {
			RequestGson requestGson=new RequestGson();
			requestGson.setMethod("order.query_express");
			Map<String,Object> map=new HashMap<String, Object>();
			// The request is keyed by the order number, sent under the name orderId.
			map.put("orderId", info.getOrderNo());
			requestGson.setParams(map);
			try {
				return HttpConnection.content2Http(requestGson);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Both exception paths fall through to null, which onPostExecute skips, so the header
			// and list stay empty.
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if(result!=null){
				// A non-empty string from isSuccess is parsed as the LogisticsInfo; an empty one
				// ends the update with no change to the screen.
				String resultStr=HttpConnection.isSuccess(mContext, result);
				if(!TextUtils.isEmpty(resultStr)){
					Gson gson=new Gson();
					LogisticsInfo logisticsInfo=gson.fromJson(resultStr, LogisticsInfo.class);
					initUI(logisticsInfo);
				}
			}
		}
	}

	@Override
	public void setTitle() {
		actionBar.setTitle("查看物流");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes every item already in the menu, so this page shows none of the host's actions.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}


	private void initUI(LogisticsInfo logisticsInfo){
		// Each call builds a fresh adapter from the returned track list, so a repeated refacsh
		// replaces the entries rather than appending to them.
		adapter=new LogisticsTrackAdapter(mContext, logisticsInfo.getList());
		list_logisticsinfo.setAdapter(adapter);
		ImageLoader.getInstance().displayImage(logisticsInfo.getCompany().getLogo(), iv_company_logo, options);
		tv_short_name.setText(logisticsInfo.getCompany().getShortName());
		tv_express_no.setText(logisticsInfo.getExpressNo());
		tv_status.setText(logisticsInfo.getStatusDesc());

		ImageLoader.getInstance().displayImage(info.getGoods().getImage(), iv_goods_img, options);
		tv_goods_name.setText(info.getGoods().getName());
		tv_goods_bewrite.setText(info.getGoods().getModel());
		tv_goods_number.setText("× "+info.getGoodsAmount());
		tv_goods_paid_money.setText("￥"+NumberUtil.format(info.getPay(), 2));
		// A backFund of -1 hides the refund row. A value of 0 or more is shown, e.g. 0 becomes "￥"
		// followed by NumberUtil.format(0, 2). Any other negative value leaves the row as laid
		// out.
		if(info.getBackFund()==-1){
			layout_return_money.setVisibility(View.GONE);
		}else if(info.getBackFund()>=0){
			tv_goods_return_money.setText("￥"+NumberUtil.format(info.getBackFund(), 2));
		}

	}

}
