/*
 * Changes the login password (type 1) or the payment password (type 2). onClick checks the entered
 * passwords and then sends them to the server on a background thread through an AsyncTask.
 * Accounts whose stored acc_type is "1" do not enter an old password: the old field is hidden, the
 * title reads as a reset, and an empty old password is sent. On a reply that
 * HttpConnection.isSuccess turns into non-empty text, the screen closes. From RetrieveActivity it
 * goes to a fresh MainActivity task, and from anywhere else it pops back.
 */
package com.solsaren.honeycar.view.user.guide;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.db.UserInfoDBHelper;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.view.BaseFragment;
import com.solsaren.honeycar.view.activity.MainActivity;
import com.solsaren.honeycar.view.activity.RetrieveActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

/**
 * 修改密码
 * 
 * 
 */
public class LoginInfoUpdateFragment extends BaseFragment implements
		View.OnClickListener {
	//1为修改登录密码，2为修改支付密码
	public static final int UPDATE_PASSWORD = 1;
	public static final int UPDATE_BAY_PASSWORD = 2;
	/**
	 * Set through getInstance and also kept in the arguments, so a fragment the system recreates
	 * on its own still gets it.
	 */
	private int type;

	private EditText edt_old_password;
	private EditText edt_new_password;
	private EditText edt_new_re_password;
	private Button btn_commit;
	private InputMethodManager inputMethodManager;

	public static LoginInfoUpdateFragment getInstance(int type) {
		LoginInfoUpdateFragment fragment = new LoginInfoUpdateFragment();
		fragment.type = type;
		Bundle args = new Bundle();
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (getArguments() != null) {
			// The value set by getInstance is the default, so the stored argument wins only when
			// it is present.
			type = getArguments().getInt("type", type);
		}
		View rootView = inflater.inflate(R.layout.activity_config_guide_logininfo_update,
				container, false);
		edt_old_password = (EditText) rootView
				.findViewById(R.id.edt_old_password);
		edt_new_password = (EditText) rootView
				.findViewById(R.id.edt_new_password);
		edt_new_re_password = (EditText) rootView
				.findViewById(R.id.edt_new_re_password);
		btn_commit = (Button) rootView.findViewById(R.id.btn_commit);
		btn_commit.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// A type other than 1 or 2 leaves the title unset.
		if(type == UPDATE_PASSWORD){
			if("1".equals(UserInfoDBHelper.getUserInfo(mContext, "acc_type", ""))){
				setTitle("重置密码");
			}else
				setTitle("修改登陆密码");
		}else if(type == UPDATE_BAY_PASSWORD)
			setTitle("修改支付密码");
		
		setBackIcon();
		// Accounts of type "1" do not enter an old password, and onClick skips checking it for
		// them.
		if("1".equals(UserInfoDBHelper.getUserInfo(mContext, "acc_type", "")))
			edt_old_password.setVisibility(View.GONE);
		inputMethodManager = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(edt_old_password,
				InputMethodManager.SHOW_FORCED);
	}
	
	@Override
	public void onDestroy() {
		// Closes the keyboard that onActivityCreated opened, so it does not stay up after leaving
		// this screen.
		inputMethodManager.hideSoftInputFromWindow(edt_old_password.getWindowToken(), 0);
		super.onDestroy();
	}

	@Override
	public void refacsh() {
	}

	@Override
	public void onSuccess(int requestId, String result) {
	}

	@Override
	public void onClick(final View v) {
		// Stays empty for accounts of type "1", and that empty string is sent as oldPass.
		String old_password = "";
		if(!"1".equals(UserInfoDBHelper.getUserInfo(mContext, "acc_type", ""))){
			old_password = edt_old_password.getText().toString();
			// Accepts 3 to 15 ASCII letters or digits. For example, "ab" fails because it is too
			// short, and "abc123" passes.
			if (TextUtils.isEmpty(old_password) || !old_password.matches("^[a-zA-Z0-9]{3,15}$")) {
				Toast.makeText(mContext, "原始密码格式有误，请输入3-15位字母或数字", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// Final copies let the anonymous AsyncTask read these values on its background thread.
		final String f_old_password = old_password;
		final String new_password = edt_new_password.getText().toString();
		if (TextUtils.isEmpty(new_password) || !new_password.matches("^[a-zA-Z0-9]{3,15}$")) {
			Toast.makeText(mContext, "新密码格式有误，请输入3-15位字母或数字", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String new_rePassword = edt_new_re_password.getText().toString();
		// The repeat must match exactly, including case.
		if (!new_password.equals(new_rePassword)) {
			Toast.makeText(mContext, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
			return;
		}

		new AsyncTask<String, Integer, JSONObject>() {
			@Override
			protected JSONObject doInBackground(String... params) {

				JSONObject object = null;
				RequestGson requestGson = new RequestGson();

				// The type chooses which remote method is called. The same two parameters are sent
				// for both.
				if(type == UPDATE_PASSWORD)
					requestGson.setMethod("account.change_pass");
				else if(type == UPDATE_BAY_PASSWORD)
					requestGson.setMethod("account.change_trade_pass");
				else{
					Toast.makeText(mContext, "密码类型错误", Toast.LENGTH_SHORT).show();
					return object;
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("oldPass", f_old_password);
				map.put("newPass", new_password);
				requestGson.setParams(map);
				// On a network or protocol error the trace is printed and null is returned, so
				// onPostExecute does nothing and the screen stays open.
				try {
					object = HttpConnection.content2Http(requestGson);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return object;
			}

			@Override
			protected void onPostExecute(JSONObject jsonObject) {
				if (jsonObject != null) {
					if (jsonObject != null) {
						// Only a non-empty string from isSuccess counts as success. On null or
						// empty text the user stays on the form.
						String result = HttpConnection.isSuccess(mContext,
								jsonObject);
						if (result != null && !"".equals(result)) {

							Toast.makeText(mContext, result, Toast.LENGTH_SHORT)
									.show();
							// Hides the keyboard before leaving, because this screen opened it by
							// force.
							inputMethodManager.toggleSoftInput(0,
									InputMethodManager.HIDE_NOT_ALWAYS);
							
							// After a password reset started from RetrieveActivity, the main
							// screen starts as a new task with the old task cleared, so back does
							// not return to the reset flow.
							if(mContext instanceof RetrieveActivity){
								Intent intentToMain = new Intent(mContext,MainActivity.class);
								intentToMain.setFlags(
										Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								mContext.startActivity(intentToMain);
								mContext.finish();
							}else{
								mContext.onBackPressed();
							}
						}
					}
				}
			}
		}.execute();

	}
}
