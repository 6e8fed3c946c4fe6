/*
 * Runs the screen for logging in with a phone number and an SMS code, and a 60-second resend
 * countdown on the code link. The click handler checks for an 11-digit number and then sends
 * either a code request or a login request. onSuccess routes each response by comparing its id
 * with the id saved when that request was sent. The countdown thread only posts messages to the UI
 * handler, which greys out the link, shows the seconds left and enables it again. The time the
 * code was sent is stored in private preferences, so onStart can resume a countdown that is still
 * running.
 */
package com.solsaren.honeycar.view.retrieve;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.entity.GetMsg;
import com.solsaren.honeycar.entity.LoginUser;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.util.AppUtil;
import com.solsaren.honeycar.util.DialogUtil;
import com.solsaren.honeycar.view.BaseFragment;
import com.solsaren.honeycar.view.activity.RetrieveActivity;

public class RetrieveFragment extends BaseFragment implements
		View.OnClickListener {

	private String TAG = "RetrieveActivity";
	private EditText edt_login_phone;
	private EditText edt_login_verification;
	private TextView txt_get_verification_by_msg;
	private Handler handler;
	private Button btn_login_login;
	/**
	 * Each holds the id of the last request of its kind, and onSuccess compares incoming ids
	 * against them; -1 means none of that kind has been sent yet.
	 */
	private int id_login = -1;
	private int id_getMsg = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_retrieve, container,
				false);
		edt_login_phone = (EditText) view.findViewById(R.id.edt_login_phone);
		edt_login_verification = (EditText) view
				.findViewById(R.id.edt_login_verification);
		txt_get_verification_by_msg = (TextView) view
				.findViewById(R.id.txt_get_verification_by_msg);
		btn_login_login = (Button) view.findViewById(R.id.btn_login_login);

		btn_login_login.setOnClickListener(this);
		txt_get_verification_by_msg.setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("验证码登录");
		setBackIcon();
		// Created here so it exists before onStart can start a countdown thread. Built with no
		// looper argument, it binds to the current (main) thread, so the thread's messages update
		// the view on the UI thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// What 0 starts a countdown, 1 carries the seconds left in arg1, and 2 ends it.
				// The thread sends them in that order.
				case 0:
					txt_get_verification_by_msg.setClickable(false);
					txt_get_verification_by_msg.setEnabled(false);
					txt_get_verification_by_msg.setTextColor(mContext
							.getResources().getColor(R.color.Lightgrey2));
					break;
				case 1:
					// An arg1 of 0 is the last tick, so the number is dropped from the label just
					// before message 2 enables the link.
					if (msg.arg1 != 0) {
						txt_get_verification_by_msg.setText("重新发送 "
								+ msg.arg1);
					} else {
						txt_get_verification_by_msg.setText("重新发送");
					}
					break;
				case 2:
					txt_get_verification_by_msg.setClickable(true);
					txt_get_verification_by_msg.setEnabled(true);
					txt_get_verification_by_msg.setTextColor(mContext
							.getResources().getColor(R.color.subject));
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}

		};
	}

	@Override
	public void onStart() {
		super.onStart();
		// The preferences file is named by TAG. The key holds the time of the last successful code
		// request; with no saved time the default of 0 makes the difference far above 60000.
		SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		long getMessageTime = sp.getLong("getMessageTime", 0);
		long time = System.currentTimeMillis() - getMessageTime;
		if (time <= 60000) {
			// Remaining seconds use integer division. For a code sent 15500 ms ago,
			// (60000-15500)/1000 = 44. At exactly 60000 ms the count is 0, so the thread greys out
			// the link and enables it again straight away.
			new UpdateBtn_get_msg((int) ((60000 - time) / 1000)).start();
		}
	}

	@Override
	public void onClick(View v) {
		String phone = edt_login_phone.getText().toString();
		switch (v.getId()) {
		case R.id.txt_get_verification_by_msg:
			// The number must be exactly 11 digits. It is not trimmed, unlike the code field, so a
			// stray space fails the check.
			if (phone.matches("^\\d{11}$")) {
				phoneVerificationCode(phone);
			} else {
				Toast.makeText(mContext, "手机号码格式有误，请重新输入", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.btn_login_login:
			if (!TextUtils.isEmpty(phone) && phone.matches("^\\d{11}$")) {
				String type = edt_login_verification.getText().toString()
						.trim();
				if (TextUtils.isEmpty(type)) {
					Toast.makeText(mContext, "请输入短信验证码", Toast.LENGTH_LONG)
							.show();
				} else {
					login(phone, type);
				}
			} else {
				Toast.makeText(mContext, "请输入正确的手机号码", Toast.LENGTH_LONG)
						.show();
			}
			break;
		}
	}

	private void phoneVerificationCode(String phone) {
		RequestGson requestrequest = new RequestGson();
		requestrequest.setMethod("account.request_sms_auth_v31");
		GetMsg getMsg = new GetMsg(mContext);
		getMsg.setMobile(phone);
		getMsg.setType(1);
		requestrequest.setParams(getMsg);
		// The id is saved before the request is sent, so onSuccess can tell this response apart
		// from a login response.
		id_getMsg = requestrequest.getId();
		asyncTask(requestrequest, true);
	}

	private void login(String phone, String type) {
		RequestGson requestrequest = new RequestGson();
		requestrequest.setMethod("account.login_by_auth_code");
		LoginUser loginUser = new LoginUser(mContext);
		loginUser.setMobile(phone);
		loginUser.setAuthCode(type);
		loginUser.setDeviceId(HttpConnection.getDeviceId(mContext));
		requestrequest.setParams(loginUser);
		id_login = requestrequest.getId();
		asyncTask(requestrequest, true);
	}

	@Override
	public void refacsh() {

	}

	@Override
	public void onSuccess(int requestId, String result) {
		if (requestId == id_login) {
			AppUtil.login(mContext, result);
			// NEW_TASK with CLEAR_TASK removes the activities already in the task, so Back cannot
			// return to this login screen.
			Intent intentToMain = new Intent(mContext, RetrieveActivity.class);
			intentToMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			mContext.startActivity(intentToMain);
		} else if (requestId == id_getMsg) {
			SharedPreferences sp = mContext.getSharedPreferences(TAG,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			// commit writes synchronously, so the send time is stored before the countdown starts
			// and onStart can read it later.
			edit.putLong("getMessageTime", System.currentTimeMillis());
			edit.commit();
			new UpdateBtn_get_msg(60).start();
			DialogUtil.showMsg(mContext, result);
		}
	}

	class UpdateBtn_get_msg extends Thread {
		int i;

		public UpdateBtn_get_msg(int i) {
			this.i = i;
		}

		public void run() {
			handler.sendEmptyMessage(0);
			// The count is decremented before each message and each sleep. Starting from 60, the
			// ticks show 59 down to 0, one second apart, then message 2 follows.
			while (i > 0) {
				i--;
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = i;
				handler.sendMessage(msg);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			handler.sendEmptyMessage(2);

		}
	}

}
