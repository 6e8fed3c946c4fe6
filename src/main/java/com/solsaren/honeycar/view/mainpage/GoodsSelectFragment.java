/*
 * Shows prizes grouped by category in an expandable list with a pinned group header, together with
 * the user's fund balance, all loaded by one "fuel.query_exchange_list" request. The background
 * task parses the response into a Fuel summary and a map from category name to goods, then builds
 * a new adapter that copies the map's keys into key_array. Every group and child lookup in the
 * adapter goes through key_array into map, so both must be set before the adapter is used. After
 * loading, every group is expanded. Each child's exchange button sends a "user.query_gas_card"
 * request, then reuses one alert dialog either to offer card binding or to show the bound card
 * number.
 */
package com.solsaren.honeycar.view.mainpage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.asynctask.BaseAsyncTask;
import com.solsaren.honeycar.db.UserDataDBHelper;
import com.solsaren.honeycar.db.UserInfoDBHelper;
import com.solsaren.honeycar.entity.ExchangeGoods;
import com.solsaren.honeycar.entity.Fuel;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.util.DialogUtil;
import com.solsaren.honeycar.util.NumberUtil;
import com.solsaren.honeycar.view.BaseFragment;
import com.solsaren.honeycar.view.BaseWebViewFragment;
import com.solsaren.honeycar.widget.EmptyView;
import com.solsaren.honeycar.widget.PinnedHeaderExpandableListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsSelectFragment extends BaseFragment implements ExpandableListView.OnGroupClickListener,
		PinnedHeaderExpandableListView.OnHeaderUpdateListener {
	private PinnedHeaderExpandableListView config_goods_select_listview;
	private TextView config_oilhistory_money_select_fund;
	private EmptyView emptyview;
	private Fuel fuel;
	private MyExpandableListAdapter mAdapter;
	private List<String> key_array;
	private Map<String, List<ExchangeGoods>> map;
	private AlertDialog exchange_alert;
	private DisplayImageOptions options;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_goods_select, container, false);
		config_goods_select_listview = (PinnedHeaderExpandableListView) rootView.findViewById(R.id.config_goods_select_listview);
		config_oilhistory_money_select_fund = (TextView) rootView.findViewById(R.id.config_oilhistory_money_select_fund);
		emptyview = (EmptyView) rootView.findViewById(R.id.emptyview);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("兑换奖品");
		// The dialog is created once and shared. Each exchange answer rewrites its message and
		// buttons before showing it, and setButton replaces the buttons left by the previous
		// click.
		exchange_alert = new AlertDialog.Builder(mContext, R.style.CustomAlertDialogBackground).setTitle("兑换油卡").create();
		config_goods_select_listview.setOnHeaderUpdateListener(this);
		config_goods_select_listview.setOnGroupClickListener(this, false);
		options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.img_error).cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
		new MyAsyncTask(mContext).execute();
	}

	// ==========================================================================================
	// PinnedHeaderExpandableListView开始
	@Override
	public View getPinnedHeader() {
		View headerView = mContext.getLayoutInflater().inflate(R.layout.activity_goods_select_group, null);
		headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return headerView;
	}

	@Override
	public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
		// The pinned header is refilled with the title of the first visible group. A negative
		// position means no group is at the top, so the header is left unchanged.
		if (headerView != null && firstVisibleGroupPos >= 0)
			mAdapter.configGroupView(headerView, firstVisibleGroupPos);
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Group taps are handled here, and returning true stops the list's own toggle from running
		// a second time. On API 14 and later the non-animated expandGroup overload is used, then
		// the expanded group is scrolled to the top.
		if (parent.isGroupExpanded(groupPosition)) {
			parent.collapseGroup(groupPosition);
		} else {
			if (Build.VERSION.SDK_INT >= 14) {
				parent.expandGroup(groupPosition, false);
			} else {
				parent.expandGroup(groupPosition);
			}
			config_goods_select_listview.setSelectedGroup(groupPosition);

		}
		return true;
	}

	// PinnedHeaderExpandableListView结束
	// ==========================================================================================

	public class MyExpandableListAdapter extends BaseExpandableListAdapter {
		public long time = 0;
		private LayoutInflater inflater;

		public MyExpandableListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			if (map != null) {
				// Group order follows the iteration order of the map built by Gson. If map is
				// null, key_array keeps whatever it held before.
				key_array = new ArrayList<String>();
				Set<String> keySet = map.keySet();
				for (String key : keySet) {
					key_array.add(key);
				}
			}

		}

		@Override
		public ExchangeGoods getChild(int groupPosition, int childPosition) {
			List<ExchangeGoods> list = map.get(key_array.get(groupPosition));
			return list.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			List<ExchangeGoods> list = map.get(key_array.get(groupPosition));
			return list.size();
		}

		/**
		 * Caches the row's view lookups in its tag. The thumbnail image goes into
		 * goods_child_summary and the summary text into goods_child_thumbnail.
		 */
		class ViewHolder {
			TextView goods_child_title, goods_child_thumbnail, goods_select_fuel, goods_exchange;
			ImageView goods_child_summary;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_goods_select_child, null);
				viewHolder.goods_child_title = (TextView) convertView.findViewById(R.id.goods_child_title);
				viewHolder.goods_child_thumbnail = (TextView) convertView.findViewById(R.id.goods_child_thumbnail);
				viewHolder.goods_select_fuel = (TextView) convertView.findViewById(R.id.goods_select_fuel);
				viewHolder.goods_child_summary = (ImageView) convertView.findViewById(R.id.goods_child_summary);
				viewHolder.goods_exchange = (TextView) convertView.findViewById(R.id.goods_exchange);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final ExchangeGoods exchangeGoods = getChild(groupPosition, childPosition);
			viewHolder.goods_child_title.setText(exchangeGoods.getTitle());
			// The fuel cost is shown to two decimal places through NumberUtil.format.
			viewHolder.goods_select_fuel.setText(NumberUtil.format(exchangeGoods.getFuel(), 2));
			viewHolder.goods_child_thumbnail.setText(exchangeGoods.getSummary());
			ImageLoader.getInstance().displayImage(exchangeGoods.getThumbnail(), viewHolder.goods_child_summary, options);

			// A new listener is set on every bind, so a recycled row's button acts for the row it
			// currently shows.
			viewHolder.goods_exchange.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AsyncTask<String, Integer, JSONObject>() {
						@Override
						protected void onPreExecute() {
							DialogUtil.showLoadingProgressDialog(mContext, true);
						}

						@Override
						protected JSONObject doInBackground(String... params) {
							RequestGson requestGson = new RequestGson();
							requestGson.setMethod("user.query_gas_card");
							try {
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
							DialogUtil.hideLoadingProgressDialog();
							if (result != null) {
								String resultStr = HttpConnection.isSuccess(mContext, result);
								// An empty or null payload from isSuccess counts as no card bound.
								// A null network result only hides the progress dialog and shows
								// nothing else.
								if (TextUtils.isEmpty(resultStr)) {// 未绑定油卡
									exchange_alert.setMessage("您当前未绑定油卡，是否立即前往绑定油卡？");
									exchange_alert.setButton(AlertDialog.BUTTON_NEGATIVE, "绑定加油卡",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
													fragmentTransaction.setCustomAnimations(R.anim.dock_right_enter, R.anim.dock_left_exit,
															R.anim.dock_left_enter, R.anim.dock_right_exit);
													// The binding page receives the stored login token
													// as the accessToken query parameter.
													fragmentTransaction.add(R.id.fm_null,
															BaseWebViewFragment.getInstance("https://share.example/native/addcard/index.html?accessToken="
																	+ UserDataDBHelper.getLoginToken(mContext), ""));
													fragmentTransaction.addToBackStack(null);
													fragmentTransaction.commit();
												}
											});
									exchange_alert.setButton(AlertDialog.BUTTON_POSITIVE, "暂不绑定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
												}
											});
									// The isShowing check keeps a second answer from showing the
									// dialog again while it is already open.
									if (!exchange_alert.isShowing())
										exchange_alert.show();
								} else {// 已绑定，进入兑换流程
									// 获取用户油卡
									UserInfoDBHelper.setUserInfo(mContext, "oil_card", resultStr);
									String oil_card = UserInfoDBHelper.getUserInfo(mContext, "oil_card", "");
									exchange_alert.setMessage("您当前账户绑定的加油卡号码为：\n\"" + oil_card + "\"," + "兑换成功后我们会将相应的金额充值到该卡内，兑换前请仔细核实您的加油卡是否正确。");
									// Both buttons have empty handlers, so either one only closes
									// the dialog.
									exchange_alert.setButton(AlertDialog.BUTTON_NEGATIVE, "确认兑换",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
												}
											});
									exchange_alert.setButton(AlertDialog.BUTTON_POSITIVE, "暂不兑换",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
												}
											});
									if (!exchange_alert.isShowing())
										exchange_alert.show();
								}
							}
						}
					}.execute();
				}
			});

			return convertView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			// Returns the category's list of goods, not the category name.
			return map.get(key_array.get(groupPosition));
		}

		@Override
		public int getGroupCount() {
			return key_array.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_goods_select_group, null);
			}
			configGroupView(convertView, groupPosition);
			return convertView;
		}

		public void configGroupView(View convertView, int groupPosition) {
			TextView goods_select = (TextView) convertView.findViewById(R.id.goods_select);
			// The header shows the category key with "兑换" in front of it.
			goods_select.setText("兑换" + key_array.get(groupPosition));
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}
	}

	class MyAsyncTask extends BaseAsyncTask {

		public MyAsyncTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			// The loading state is shown before the base task's own pre-execute step runs.
			emptyview.loading();
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			RequestGson requestGson = new RequestGson();
			requestGson.setMethod("fuel.query_exchange_list");
			try {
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
			// A null result ends the loading state without building an adapter, so the list stays
			// empty.
			if (result == null) {
				emptyview.success();
			} else {
				String resultStr = HttpConnection.isSuccess(mContext, result);
				if (resultStr != null) {
					try {
						JSONObject jsonObject = new JSONObject(resultStr);
						// getJSONObject throws JSONException if either "summary" or "goodsList" is
						// missing. The catch below then ends the loading state and leaves the list
						// unchanged.
						String fule_str = jsonObject.getJSONObject("summary").toString();
						String goods_str = jsonObject.getJSONObject("goodsList").toString();
						Gson gson = new Gson();
						fuel = gson.fromJson(fule_str, Fuel.class);// 解析summary
						// The map's keys are category names and its values are the goods in each
						// category.
						map = gson.fromJson(goods_str, new TypeToken<Map<String, List<ExchangeGoods>>>() {
						}.getType());// 解析goodsList

						if (fuel != null)
							config_oilhistory_money_select_fund.setText(NumberUtil.format(fuel.getFund(), 2));

						// A fresh adapter is built on each load because the adapter copies the
						// keys only in its constructor.
						mAdapter = new MyExpandableListAdapter(mContext);
						config_goods_select_listview.setAdapter(mAdapter);
						// An empty category map shows the empty view; any category at all hides
						// it.
						if (map.keySet().size() == 0)
							emptyview.setVisibility(View.VISIBLE);
						else
							emptyview.setVisibility(View.GONE);
						emptyview.success();
						// Each group index from 0 to n-1 is expanded. With three categories,
						// groups 0, 1 and 2 open without animation on API 14 and later.
						for (int i = 0; i < map.keySet().size(); i++) {
							if (Build.VERSION.SDK_INT >= 14)
								config_goods_select_listview.expandGroup(i, false);
							else
								config_goods_select_listview.expandGroup(i);

						}
					} catch (JSONException e) {
						e.printStackTrace();
						emptyview.success();
					}
				}
			}

		}
	}

	@Override
	public void refacsh() {
	}

	@Override
	public void onSuccess(int requestId, String resultStr) {
	}
}
