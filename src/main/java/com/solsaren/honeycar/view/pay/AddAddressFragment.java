/*
 * Lets the user enter or edit one delivery address and submit it to the server. getInstance stores
 * the Delivery to edit, or a new one, and onActivityCreated copies its fields into the form and
 * adds a save item to the toolbar. Save checks the four fields in order, writes them into that
 * same Delivery and runs MyAsyncTask, which posts it as "user.commit_delivery". On success the
 * task sends the local ADD_ADDRESS broadcast, which AddressSelectFragment uses to reload its list,
 * and then goes back.
 */
package com.solsaren.honeycar.view.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.asynctask.BaseAsyncTask;
import com.solsaren.honeycar.db.CityDBHelper;
import com.solsaren.honeycar.entity.Delivery;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.util.DialogUtil;
import com.solsaren.honeycar.view.BaseFragment;
import com.solsaren.honeycar.view.activity.MainActivity;
import com.solsaren.honeycar.view.user.guide.AddressUpdateFragment;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class AddAddressFragment extends BaseFragment implements View.OnClickListener {

	private EditText		add_address_name;
	private EditText		add_address_phone;
	private TextView		add_address_city;
	private EditText		add_address_address;
	private LinearLayout	add_address_layout_city;

	/**
	 * The Delivery that is edited and sent. It is the caller's object, not a copy, so a save
	 * changes the caller's instance even before the request finishes.
	 */
	private Delivery		delivery;

	private CityDBHelper	cityDBHelper;

	public static AddAddressFragment getInstance(Delivery delivery) {
		AddAddressFragment addAddressFragment = new AddAddressFragment();
		// A new address gets id "0" and an edited one keeps its own id. Both are sent through the
		// same "user.commit_delivery" call.
		if (delivery == null) {
			addAddressFragment.delivery = new Delivery();
			addAddressFragment.delivery.setId("0");
		}
		else {
			addAddressFragment.delivery = delivery;
		}
		return addAddressFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_add_address, container, false);
		add_address_name = (EditText) rootView.findViewById(R.id.add_address_name);
		add_address_phone = (EditText) rootView.findViewById(R.id.add_address_phone);
		add_address_city = (TextView) rootView.findViewById(R.id.add_address_city);
		add_address_address = (EditText) rootView.findViewById(R.id.add_address_address);
		add_address_layout_city = (LinearLayout) rootView.findViewById(R.id.add_address_layout_city);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setTitle("我的收货地址");
		setBackIcon();
		toolbar.getMenu().add("保存").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// Fields are checked in the order name, phone, city, address, and only the first empty one
		// is reported. The handler returns false once the upload starts and true when a check
		// stops it.
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				String name = add_address_name.getText().toString();
				if (TextUtils.isEmpty(name)) {
					Toast.makeText(mContext, "收件人不能为空", Toast.LENGTH_SHORT).show();
				}
				else {
					String phone = add_address_phone.getText().toString();
					if (TextUtils.isEmpty(phone)) {
						Toast.makeText(mContext, "联系方式不能为空", Toast.LENGTH_SHORT).show();
					}
					else {
						// The city code is read from the TextView's tag, because its text holds
						// the readable place name, not the code.
						String city = add_address_city.getTag() == null ? "" : add_address_city.getTag().toString();
						if (TextUtils.isEmpty(city)) {
							Toast.makeText(mContext, "城市不能为空", Toast.LENGTH_SHORT).show();
						}
						else {
							String address = add_address_address.getText().toString();
							if (TextUtils.isEmpty(address)) {
								Toast.makeText(mContext, "详细地址不能为空", Toast.LENGTH_SHORT).show();
							}
							else {
								delivery.setName(name);
								delivery.setCityCode(city);
								delivery.setTel(phone);
								delivery.setAddress(address);
								new MyAsyncTask(mContext).execute();
								return false;
							}
						}
					}
				}
				return true;
			}
		});
		cityDBHelper = new CityDBHelper(mContext);
		add_address_layout_city.setOnClickListener(this);
		add_address_name.setText(delivery.getName());
		add_address_phone.setText(delivery.getTel());
		// Only an existing address with a city code fills the city view: the text comes from
		// cityDBHelper joined with "-", and the tag holds the code that a save reads back.
		if (!TextUtils.isEmpty(delivery.getCityCode())) {
			String address = cityDBHelper.getAddress(delivery.getCityCode(), "-");
			add_address_city.setText(address);
			add_address_city.setTag(delivery.getCityCode());
		}
		add_address_address.setText(delivery.getAddress());
	}

	@Override
	public void refacsh() {

	}

	@Override
	public void onSuccess(int requestId, String result) {

	}

	/**
	 * Posts the edited Delivery. A loading dialog is shown before the request and hidden after it.
	 */
	class MyAsyncTask extends BaseAsyncTask {

		public MyAsyncTask(Activity mContext) {
			super(mContext);
		}

		@Override
		protected void onPreExecute() {
			DialogUtil.showLoadingProgressDialog(AddAddressFragment.this.mContext, false);
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			RequestGson requestGson = new RequestGson();
			requestGson.setMethod("user.commit_delivery");
			Map<String, Delivery> map = new HashMap<String, Delivery>();
			map.put("delivery", delivery);
			requestGson.setParams(map);
			try {
				// Network errors are logged and give null, so onPostExecute only hides the dialog
				// and the form stays open for another try.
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
			DialogUtil.hideLoadingProgressDialog();
			if (result != null) {
				// An empty string from isSuccess counts as failure. The form then stays open with
				// no broadcast.
				String resultStr = HttpConnection.isSuccess(AddAddressFragment.this.mContext, result);
				if (!TextUtils.isEmpty(resultStr)) {
					Intent intent = new Intent();
					// AddressSelectFragment listens for this action and refetches its list when it
					// arrives.
					intent.setAction(AddressSelectFragment.ADD_ADDRESS);
					LocalBroadcastManager.getInstance(AddAddressFragment.this.mContext).sendBroadcast(intent);
					AddAddressFragment.this.mContext.onBackPressed();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_address_layout_city:
			// The picker opens only when the host is MainActivity, whose fragmentManager and
			// R.id.fm_null container it uses. Otherwise the tap does nothing.
			if (mContext instanceof MainActivity) {
				FragmentTransaction fragmentTransaction = ((MainActivity) mContext).fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.dock_right_enter, R.anim.dock_left_exit, R.anim.dock_left_enter, R.anim.dock_right_exit);
				// The city TextView itself is passed to the picker.
				fragmentTransaction.add(R.id.fm_null, AddressUpdateFragment.getInstance("0", new HashMap(), add_address_city));
				// Adding to the back stack lets Back return to this form with its entered values
				// intact.
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
			break;
		default:
			break;
		}
	}

}
