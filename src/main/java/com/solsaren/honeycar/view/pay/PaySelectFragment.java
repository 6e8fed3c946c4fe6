/*
 * Lets the user pay, through Alipay, the gap between an exchange item's fuel cost and the user's
 * fund. The constructor works out the amount to show. onActivityCreated builds the progress
 * dialog, the Alipay PayTask and mHandler, then wires the click listeners, so clicks can only
 * arrive once these exist. Tapping the Alipay row runs PayAsyncTask, which asks the server for pay
 * info and passes the returned order string to PayTask on a new thread. That thread sends the raw
 * SDK result to mHandler, which reads its status and shows a toast.
 */
package com.solsaren.honeycar.view.pay;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.entity.ExchangeGoods;
import com.solsaren.honeycar.entity.Fuel;
import com.solsaren.honeycar.entity.PayEntity;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.interfaces.Irefacesh;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.util.NumberUtil;
import com.solsaren.honeycar.view.BaseFragment;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class PaySelectFragment extends BaseFragment implements Irefacesh, View.OnClickListener {

	/**
	 * Values of Message.what read by mHandler. The pay thread sends SDK_PAY_FLAG; SDK_CHECK_FLAG
	 * only shows msg.obj in a toast.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	private RelativeLayout pay_select_money_weixin, pay_select_money_zhifubao;
	private TextView pay_select_money;

	private String need_money;
	private ProgressDialog progressDialog;

	private ExchangeGoods exchangeGoods;

	public PaySelectFragment(ExchangeGoods exchangeGoods, Fuel fuel) {
		super();
		this.exchangeGoods = exchangeGoods;
		// Both arguments must be non-null, since their getters are called directly. The amount is
		// goods fuel minus fund, passed to NumberUtil.format with 2; the string is only shown in
		// pay_select_money.
		need_money = NumberUtil.format(exchangeGoods.getFuel() - fuel.getFund(), 2);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.activity_pay_select, container, false);

		pay_select_money = (TextView) rootView.findViewById(R.id.pay_select_money);
		pay_select_money_zhifubao = (RelativeLayout) rootView.findViewById(R.id.pay_select_money_zhifubao);
		pay_select_money_weixin = (RelativeLayout) rootView.findViewById(R.id.pay_select_money_weixin);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Not cancelable, so the user cannot dismiss it while the order is created; onPostExecute
		// dismisses it on every path.
		progressDialog = new ProgressDialog(mContext, R.style.CustomAlertDialogBackground);
		progressDialog.setMessage("正在生成订单");
		progressDialog.setCancelable(false);

		pay_select_money.setText(need_money);

		alipay = new PayTask(mContext);
		// A no-argument Handler binds to the current thread's Looper. This runs on the main
		// thread, so handleMessage can show toasts for results posted from the pay thread.
		mHandler = new Handler() {

			@SuppressWarnings("unused")
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SDK_PAY_FLAG: {
					// Result parses the raw string returned by PayTask.pay and exposes
					// resultStatus.
					com.solsaren.honeycar.entity.Result resultObj = new com.solsaren.honeycar.entity.Result(
							(String) msg.obj);
					String resultStatus = resultObj.resultStatus;
					// resultStatus 为“9000”代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
					} else if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else {
						// 其余状态视为支付失败
						Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();

					}
					break;
				}
				case SDK_CHECK_FLAG: {
					Toast.makeText(mContext, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
					break;
				}
				default:
					break;
				}
			};
		};

		// refacsh has an empty body here, so this call changes nothing.
		refacsh();
		// 支付方式
		pay_select_money_weixin.setOnClickListener(this);
		pay_select_money_zhifubao.setOnClickListener(this);
	}

	@Override
	public void refacsh() {
	}

	@Override
	public void setTitle() {
		actionBar.setTitle("支付方式");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// "alipay" becomes the platform field. show() runs right after execute(), and
		// onPostExecute is posted to this same main thread, so the dialog is always shown before
		// it can be dismissed.
		case R.id.pay_select_money_zhifubao:
			new PayAsyncTask().execute("alipay");
			progressDialog.show();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Clears any items first, so this fragment adds no context menu entries of its own.
		menu.clear();
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	// 接口开始=========================================================================================
	/** 获取支付信息 */
	private class PayAsyncTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			RequestGson requestGson = new RequestGson();
			requestGson.setMethod("fuel.request_pay_info");
			PayEntity payEntity = new PayEntity();
			// All params are joined with no separator: the single "alipay" gives "alipay", and no
			// params give an empty platform.
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < params.length; i++) {
				sb.append(params[i]);
			}
			payEntity.setPlatform(sb.toString());
			payEntity.setGoodsId(exchangeGoods.getId());
			payEntity.setPrice("0.01");
			payEntity.setSign("");
			payEntity.setType(0);
			requestGson.setParams(payEntity);
			try {
				// Returns the server's JSON reply. Protocol and I/O errors are printed and turn
				// into null, which onPostExecute handles by closing the dialog with no message.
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
			if (result == null) {
				progressDialog.dismiss();
			} else {
				// isSuccess turns the reply into the order string. An empty result is treated as a
				// failed order.
				final String resultStr = HttpConnection.isSuccess(mContext, result);
				if ("".equals(resultStr)) {
					Toast.makeText(mContext, "创建订单失败", Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
				} else {
					// PayTask.pay does not return until the Alipay flow ends, so it runs on its
					// own thread. The result is handed back through mHandler instead of touching
					// the UI here.
					Runnable payRunnable = new Runnable() {
						@Override
						public void run() {
							// 调用支付接口
							String result = alipay.pay(resultStr);
							Message msg = new Message();
							// SDK_PAY_FLAG routes the message to the branch that parses the
							// status.
							msg.what = SDK_PAY_FLAG;
							msg.obj = result;
							mHandler.sendMessage(msg);
						}
					};
					// 在子线程中发起支付
					Thread payThread = new Thread(payRunnable);
					payThread.start();
					// The dialog closes as soon as the thread starts, not when payment finishes;
					// the outcome arrives later as a toast.
					progressDialog.dismiss();
				}
			}
		}
	}
	// 接口结束=========================================================================================

	private Handler mHandler;
	/**
	 * Set in onActivityCreated and used by the pay thread.
	 */
	private PayTask alipay;
}
