/*
 * Loads one coupon order by id and picks which screen shows it. getInstance stores the id, and
 * onCreateView restores it from the arguments. onActivityCreated builds a progress dialog and a
 * receiver for ORDER_FINISH broadcasts. The receiver is registered only while the page is resumed;
 * each broadcast calls refacsh, which runs MyAsyncTask to query the server off the main thread.
 * The parsed IBox status then decides which child fragment goes into fm_null, or whether the page
 * is left.
 */
package com.solsaren.honeycar.view.mainpage.business;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.entity.IBox;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.interfaces.Irefacesh;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.view.BaseFragment;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

/**
 * 优惠券订单支付界面初始化界面，异步获取订单信息
 * 
 */
public class BusinessOrderInfoFragment extends BaseFragment implements Irefacesh {

	/**
	 * Local broadcast action that makes a resumed instance query the order again.
	 */
	public static final String ORDER_FINISH = "com.solsaren.honeycar_order_finish";

	/**
	 * 订单ID
	 */
	private String orderId;

	/**
	 * 订单数据
	 */
	private IBox conpon;

	private ProgressDialog progressDialog;

	private BroadcastReceiver mOrderFinishReceiver;

	/**
	 * The order id is kept in a field and in the arguments, so it is restored if the system
	 * recreates the fragment.
	 */
	public static Fragment getInstance(String orderId) {
		BusinessOrderInfoFragment contentFm = new BusinessOrderInfoFragment();
		contentFm.orderId = orderId;
		Bundle args = new Bundle();
		args.putString("orderId", orderId);
		contentFm.setArguments(args);
		return contentFm;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getArguments() != null) {
			// Falls back to the current field value when the key is absent, so a missing entry
			// keeps what getInstance set.
			orderId = getArguments().getString("orderId", orderId);
		}
		// This layout supplies the fm_null container that the child transactions in onPostExecute
		// replace into.
		View rootView = inflater.inflate(R.layout.activity_fragment_null, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Built here, before onResume registers the receiver, because a task started by a
		// broadcast shows and dismisses this dialog.
		progressDialog = new ProgressDialog(mContext, R.style.ProgressAlertDialog);
		progressDialog.setMessage("正在查询订单...");

		mOrderFinishReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				refacsh();
			}
		};
	}

	/**
	 * Registration is paired with onPause, so broadcasts sent while the page is paused or stopped
	 * are not received and start no query.
	 */
	@Override
	public void onResume() {
		// 注册消息
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mOrderFinishReceiver,
				new IntentFilter(ORDER_FINISH));
		super.onResume();
	}

	@Override
	public void onPause() {
		// 注销消息
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mOrderFinishReceiver);
		super.onPause();
	}

	@Override
	public void refacsh() {
		// Each call starts a new task; the last task to finish decides which child is shown.
		new MyAsyncTask().execute();
	}

	@Override
	public void setTitle() {
		actionBar.setTitle("支付码");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	class MyAsyncTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			// The check keeps overlapping tasks from showing a dialog that is already visible.
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// 查询订单详情
			RequestGson requestGson = new RequestGson();
			requestGson.setMethod("coupon.query_detail_by_id");

			Map<String, String> map = new HashMap<String, String>();
			map.put("id", orderId);
			requestGson.setParams(map);
			try {
				// A network exception is printed and becomes a null result, which onPostExecute
				// treats as nothing to show.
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
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			if (result != null) {
				// isSuccess yields the order's JSON text. An empty string stops here, with the
				// dialog already dismissed and no child changed.
				String resultStr = HttpConnection.isSuccess(mContext, result);
				if (!TextUtils.isEmpty(resultStr)) {
					Gson gson = new Gson();

					conpon = gson.fromJson(resultStr, IBox.class);
					FragmentManager manage = getChildFragmentManager();
					FragmentTransaction transaction = manage.beginTransaction();
					// Status 1 shows the code to redeem, 2 the finished screen, 3 expired and
					// leaves the page; any other value leaves the screen empty. Each refresh
					// replaces the previous child in fm_null.
					switch (conpon.getStatus()) {
					case 1:
						transaction.replace(R.id.fm_null, BusinessOrderInfoInProgressFragment.getInstance(conpon));
						transaction.commitAllowingStateLoss();
						break;
					case 2:
						transaction.replace(R.id.fm_null, BusinessOrderInfoFinishFragment.getInstance(conpon));
						transaction.commitAllowingStateLoss();
						break;
					case 3:
						Toast.makeText(mContext, "该券已过期", Toast.LENGTH_LONG).show();
						// Skips the Back press once the host has saved its state, because popping
						// the back stack then throws. The toast still shows.
						if (!isStateSaved()) {
							mContext.onBackPressed();
						}
						break;
					default:
						break;
					}
				}
			}
		}
	}
}
