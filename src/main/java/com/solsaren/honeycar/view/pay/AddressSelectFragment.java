/*
 * Lists the user's delivery addresses and lets the user add, edit, delete or mark one as default.
 * When opened with a WebView, tapping a row sends that address back to the page's JavaScript. The
 * list is either passed in or fetched by GetAddressAsyncTask. Each change ends by running that
 * task again: delete and set-default do so directly, and add or edit do so through the ADD_ADDRESS
 * broadcast. The task refills the same list object the adapter reads and then notifies the
 * adapter. The broadcast receiver is registered in onActivityCreated and unregistered in
 * onDestroy.
 */
package com.solsaren.honeycar.view.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.asynctask.BaseAsyncTask;
import com.solsaren.honeycar.db.CityDBHelper;
import com.solsaren.honeycar.entity.Delivery;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.entity.http.ResultGson;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.util.AppUtil;
import com.solsaren.honeycar.view.BaseFragment;
import com.solsaren.honeycar.view.activity.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class AddressSelectFragment extends BaseFragment {
	/**
	 * Serves both as the broadcast action that AddAddressFragment sends and as this fragment's
	 * IntentFilter action.
	 */
	public static final String	ADD_ADDRESS	= "add_address";

	/**
	 * The adapter reads this field directly. GetAddressAsyncTask clears and refills it in place
	 * instead of replacing it, so the adapter always sees the current rows.
	 */
	private List<Delivery>		list		= new ArrayList<Delivery>();

	private MyAdapter			adapter;

	private ListView			address_select_listview;
	private LinearLayout		listview_bottom;
	private Button				btn_add_new_address;

	/**
	 * Set only by the WebView variant of getInstance. When it is null, tapping a row's address
	 * does nothing.
	 */
	private WebView				mWebView;
	private BroadcastReceiver	updateAddressReceiver;
	/**
	 * The request id sent back in the response to the page, so the page can match the reply to its
	 * call.
	 */
	private int					Id			= 0;

	public static AddressSelectFragment getInstance(List<Delivery> list) {
		AddressSelectFragment mAddressSelectFragment = new AddressSelectFragment();
		mAddressSelectFragment.list = list;
		return mAddressSelectFragment;
	}

	/**
	 * Leaves list as the empty ArrayList, so onActivityCreated always fetches the addresses for
	 * this variant.
	 */
	public static AddressSelectFragment getInstance(WebView mWebView, int mId) {
		AddressSelectFragment mAddressSelectFragment = new AddressSelectFragment();
		mAddressSelectFragment.mWebView = mWebView;
		mAddressSelectFragment.Id = mId;
		return mAddressSelectFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_address_select, container, false);
		address_select_listview = (ListView) rootView.findViewById(R.id.address_select_listview);
		listview_bottom = (LinearLayout) rootView.findViewById(R.id.include);
		btn_add_new_address = (Button) listview_bottom.findViewById(R.id.btn_add_new_address);
		btn_add_new_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mContext instanceof MainActivity) {
					FragmentTransaction fragmentTransaction = ((MainActivity) mContext).fragmentManager.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.dock_right_enter, R.anim.dock_left_exit, R.anim.dock_left_enter, R.anim.dock_right_exit);
					// A null argument makes AddAddressFragment start from a new Delivery with id
					// "0".
					fragmentTransaction.add(R.id.fm_null, AddAddressFragment.getInstance(null));
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();
				}
			}
		});
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setTitle("管理收货地址");
		setBackIcon();
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.onBackPressed();
			}
		});

		adapter = new MyAdapter();
		address_select_listview.setAdapter(adapter);

		// On ADD_ADDRESS, sent after an add or edit succeeds, the list is fetched again.
		updateAddressReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (TextUtils.equals(ADD_ADDRESS, intent.getAction())) {
					new GetAddressAsyncTask(AddressSelectFragment.this.mContext).execute();
				}
			}
		};
		AppUtil.registerLocalBroadcast(mContext, updateAddressReceiver, new IntentFilter(ADD_ADDRESS));

		// A fetch happens here only when no rows were supplied. A non-empty list passed to
		// getInstance is shown as it is until a change triggers a reload.
		if (list == null || list.size() == 0) {
			new GetAddressAsyncTask(mContext).execute();
		}
	}

	@Override
	public void refacsh() {

	}

	@Override
	public void onSuccess(int requestId, String result) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering here matches the registration in onActivityCreated, so no broadcast
		// reaches this fragment after it is destroyed.
		AppUtil.unregisterLocalBroadcast(mContext, updateAddressReceiver);
	}

	class MyAdapter extends BaseAdapter {
		LayoutInflater	inflater	= LayoutInflater.from(mContext);
		CityDBHelper	cityDBHelper	= new CityDBHelper(mContext);

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Delivery getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled, so every listener is set again on each call. Each one captures this
		 * call's final position, not the row a recycled view showed before.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_address_select_item, null);
				holder = new ViewHolder();
				holder.address_item_name = (TextView) convertView.findViewById(R.id.address_item_name);
				holder.address_item_phone = (TextView) convertView.findViewById(R.id.address_item_phone);
				holder.address_item_address = (TextView) convertView.findViewById(R.id.address_item_address);
				holder.ck_default_address = (CheckBox) convertView.findViewById(R.id.ck_default_address);
				holder.layout_editor = (LinearLayout) convertView.findViewById(R.id.layout_editor);
				holder.layout_delete = (LinearLayout) convertView.findViewById(R.id.layout_delete);
				holder.layout_default_address = (LinearLayout) convertView.findViewById(R.id.layout_default_address);
				holder.layout_address = (LinearLayout) convertView.findViewById(R.id.layout_address);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			// After the user confirms, RemoveAsyncTask gets the row index, which it looks up in
			// list when it runs.
			holder.layout_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog dialog = new AlertDialog.Builder(mContext, R.style.CustomAlertDialogBackground).setTitle("收货地址管理").setMessage("确定要删除这条收货地址吗？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									new RemoveAsyncTask(mContext, position).execute();
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create();
					dialog.show();
				}
			});

			holder.layout_editor.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentTransaction fragmentTransaction = ((MainActivity) mContext).fragmentManager.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.dock_right_enter, R.anim.dock_left_exit, R.anim.dock_left_enter, R.anim.dock_right_exit);
					// Passes the list's own Delivery, so AddAddressFragment's save changes this
					// element directly.
					fragmentTransaction.add(R.id.fm_null, AddAddressFragment.getInstance(list.get(position)));
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();
				}
			});

			holder.layout_address.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mWebView != null) {
						Gson gson = new Gson();
						Delivery delivery = adapter.getItem(position);
						ResultGson resultGson = new ResultGson();
						resultGson.setId(AddressSelectFragment.this.Id);
						resultGson.setJsonrpc("2.0");
						// The Delivery is serialized to a JSON string and stored as the result.
						// The outer toJson then writes it as a quoted string value, not as a
						// nested object.
						resultGson.setResult(gson.toJson(delivery));
						// Calls the page's didReceiveResponse with the response object written as
						// a JavaScript literal. The fragment then closes.
						mWebView.loadUrl("javascript:didReceiveResponse(" + gson.toJson(resultGson) + ")");
						AddressSelectFragment.this.mContext.onBackPressed();
					}
				}
			});

			final CheckBox ck_default_address = holder.ck_default_address;
			holder.layout_default_address.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping an address that is already the default sends nothing.
					if (!list.get(position).isDefault()) {
						// The id is parsed as an int. A negative value such as "-5" still
						// parses.
						new UpdateDefaultAddress(mContext, Integer.parseInt(list.get(position).getId())).execute();
					}
				}
			});

			// The checkbox only mirrors isDefault from the last fetch. It changes after a
			// successful default update triggers a reload.
			if (list.get(position).isDefault()) {
				holder.ck_default_address.setText(mContext.getResources().getString(R.string.str_default_address));
				holder.ck_default_address.setChecked(true);
			}
			else {
				holder.ck_default_address.setText(mContext.getResources().getString(R.string.str_intercalate_default));
				holder.ck_default_address.setChecked(false);
			}
			holder.address_item_name.setText(list.get(position).getName());
			holder.address_item_phone.setText(list.get(position).getTel());
			// The region name from cityDBHelper is joined to the street address with no separator.
			// Region "R" and address "A" show as "RA". The region part is skipped when there is no
			// city code.
			String text = "";
			String cityCode = list.get(position).getCityCode();
			if (!TextUtils.isEmpty(cityCode)) {
				text += cityDBHelper.getAddress(cityCode, "");
			}
			text += list.get(position).getAddress();
			holder.address_item_address.setText(text);

			return convertView;
		}

		class ViewHolder {
			TextView		address_item_name;
			TextView		address_item_phone;
			TextView		address_item_address;
			CheckBox		ck_default_address;
			LinearLayout	layout_editor;
			LinearLayout	layout_delete;
			LinearLayout	layout_default_address;
			LinearLayout	layout_address;
		}

	}

	/**
	 * Deletes an address by sending it through the same "user.commit_delivery" call, with the id
	 * prefixed by "-". For example, id "12" is sent as "-12". A successful reply triggers a
	 * reload.
	 */
	class RemoveAsyncTask extends BaseAsyncTask {

		/**
		 * Index in list of the row to delete.
		 */
		private int	which;

		public RemoveAsyncTask(Activity mContext, int which) {
			super(mContext);
			this.which = which;
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			RequestGson requestGson = new RequestGson();
			requestGson.setMethod("user.commit_delivery");
			Map<String, Delivery> map = new HashMap<String, Delivery>();
			Gson gson = new Gson();
			// The copy is made by serializing the list element to JSON and parsing it back.
			Delivery delivery = gson.fromJson(gson.toJson(list.get(which)), Delivery.class);
			// The id is negated on a copy, so the shared list element keeps its original id even
			// if the request fails.
			delivery.setId("-" + delivery.getId());
			map.put("delivery", delivery);
			requestGson.setParams(map);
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
			if (result != null) {
				String resultStr = HttpConnection.isSuccess(AddressSelectFragment.this.mContext, result);
				if (!TextUtils.isEmpty(resultStr)) {
					new GetAddressAsyncTask(AddressSelectFragment.this.mContext).execute();
				}
			}
		}
	}

	/**
	 * Fetches all addresses with "user.query_delivery_list", which takes no parameters, and
	 * replaces the list contents with the result.
	 */
	class GetAddressAsyncTask extends BaseAsyncTask {

		public GetAddressAsyncTask(Activity mContext) {
			super(mContext);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			RequestGson requestGson = new RequestGson();
			requestGson.setMethod("user.query_delivery_list");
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
			if (result != null) {
				String resultStr = HttpConnection.isSuccess(AddressSelectFragment.this.mContext, result);
				if (!TextUtils.isEmpty(resultStr)) {
					Gson gson = new Gson();
					// The success string is parsed as a JSON array of Delivery objects.
					List<Delivery> mlist = gson.fromJson(resultStr, new TypeToken<List<Delivery>>() {
					}.getType());
					// The list is cleared and refilled in place, so the adapter's reference stays
					// valid before notifyDataSetChanged redraws.
					list.clear();
					list.addAll(mlist);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Marks one address as default by its numeric id. A successful reply triggers a reload, so the
	 * checkboxes show which address is now the default.
	 */
	class UpdateDefaultAddress extends BaseAsyncTask {

		private int	id;

		public UpdateDefaultAddress(Activity mContext, int id) {
			super(mContext);
			this.id = id;
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			RequestGson requestGson = new RequestGson();
			requestGson.setMethod("user.commit_default_delivery");
			Map<String, Integer> map = new HashMap<String, Integer>();
			// The id is sent as an integer under "deliveryId", unlike the commit calls, which send
			// the whole Delivery.
			map.put("deliveryId", id);
			requestGson.setParams(map);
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
			if (result != null) {
				String resultStr = HttpConnection.isSuccess(AddressSelectFragment.this.mContext, result);
				if (!TextUtils.isEmpty(resultStr)) {
					new GetAddressAsyncTask(AddressSelectFragment.this.mContext).execute();
				}
			}
		}
	}
}
