/*
 * A setup page that takes an 8-character serial number, or shows one already stored as read-only,
 * and then asks the parent wizard to move to page index 2 with a local broadcast. When the user
 * taps next and a serial is already stored, the page only sends that broadcast. Otherwise it
 * uppercases and length-checks the input, posts a "user.commit_sn" request in the background, and
 * on a non-empty success string saves the serial. It may then schedule a fuel-event broadcast and
 * sends the page change. The stored "sn" value decides both whether the field can be edited and
 * which click path runs.
 */
package com.solsaren.honeycar.view.box;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.asynctask.BaseAsyncTask;
import com.solsaren.honeycar.db.UserInfoDBHelper;
import com.solsaren.honeycar.entity.FuelEvent;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.util.AppUtil;
import com.solsaren.honeycar.view.BaseFragment;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class FCSetSnFragment extends BaseFragment implements View.OnClickListener{
	private Button first_conntent_to_next;
	private EditText fc_binding_sn_edt;

	public FCSetSnFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_box_first_conntent_set_sn, container, false);
		fc_binding_sn_edt = (EditText) rootView.findViewById(R.id.fc_binding_sn_edt);
		first_conntent_to_next = (Button) rootView.findViewById(R.id.first_conntent_to_next);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		first_conntent_to_next.setOnClickListener(this);
		// The stored serial, not saved instance state, decides whether the field can be edited, so
		// after a commit the page always reopens read-only.
		String sn = UserInfoDBHelper.getUserInfo(mContext, "sn", "");
		if (TextUtils.isEmpty(sn)) {
			fc_binding_sn_edt.setEnabled(true);
		} else {
			fc_binding_sn_edt.setEnabled(false);
			fc_binding_sn_edt.setText(sn);
		}
	}

	@Override
	public void refacsh() {

	}

	@Override
	public void onClick(View v) {
		// This re-reads the store rather than the field, so once a serial has been committed a
		// later tap skips the network and only advances.
		if (!TextUtils.isEmpty(UserInfoDBHelper.getUserInfo(mContext, "sn", ""))) {
			// The action matches the filter in FirstConntentMainFragment, whose receiver turns the
			// extra 2 into the page index to show.
			Intent intent = new Intent(FirstConntentMainFragment.FIRST_CONNTENT_TO_NEXT);
			intent.putExtra(FirstConntentMainFragment.FIRST_CONNTENT_NEXT_TO, 2);//跳转至下一个页面的事件
			AppUtil.sendLocalBroadcast(mContext, intent);
		} else {
			String sn = fc_binding_sn_edt.getText().toString();
			// Uppercasing comes before the length check, so "ab12cd34" is sent and stored as
			// "AB12CD34"; the check counts characters only, not their kind.
			final String new_sn = sn.toUpperCase();
			// A 7- or 9-character entry shows the toast and sends nothing.
			if (new_sn.length() != 8) {
				Toast.makeText(mContext, "请输入8位序列号", Toast.LENGTH_SHORT).show();
				return;
			}
            new BaseAsyncTask(mContext){
            	@Override
            	protected JSONObject doInBackground(String... params) {
            		RequestGson requestGson = new RequestGson();
            		requestGson.setMethod("user.commit_sn");
            		Map<String, String> map = new HashMap<String, String>();
            		map.put("sn", new_sn);
            		requestGson.setParams(map);
					try {
						return HttpConnection.content2Http(requestGson);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// This is reached after either network exception is printed; the null result
					// makes onPostExecute skip everything, so the page does not advance.
					return null;
            	}
            	
            	@Override
            	protected void onPostExecute(JSONObject result) {
            		super.onPostExecute(result);
            		if (result!=null) {
            			String result_str = HttpConnection.isSuccess(FCSetSnFragment.this.mContext, result);
            			// Only a non-null, non-empty string counts as success, and the serial is
            			// saved before parsing, so a JSONException leaves it stored while no page
            			// change is sent.
            			if (result_str!=null&&!"".equals(result_str)) {
            				UserInfoDBHelper.setUserInfo(FCSetSnFragment.this.mContext, "sn", new_sn);
            				try {
            					JSONObject resultJson=new JSONObject(result_str);
            					Gson gson=new Gson();
        						// A missing "fuelEvent" key gives an empty string, which Gson
        						// turns into null, so the event broadcast is skipped.
        						final FuelEvent event=gson.fromJson(resultJson.optString("fuelEvent"), FuelEvent.class);
        						if (event!=null) {
        							// The fuel event goes out 1000 ms later, after the page-change
        							// broadcast below, which is sent at once.
        							new Handler().postDelayed(new Runnable() {
        								public void run() {
        									Intent intent=new Intent("com.solsaren.oilchange");
        									intent.putExtra("oilchange_event", event);
        									AppUtil.sendLocalBroadcast(FCSetSnFragment.this.mContext, intent);
        								}
        							}, 1000);
								}
						        Intent intent = new Intent(FirstConntentMainFragment.FIRST_CONNTENT_TO_NEXT);
								intent.putExtra(FirstConntentMainFragment.FIRST_CONNTENT_NEXT_TO, 2);//跳转至下一个页面的事件
								AppUtil.sendLocalBroadcast(FCSetSnFragment.this.mContext, intent);
            				} catch (JSONException e) {
            					e.printStackTrace();
            				}
            			}
            		}
            	}
            }.execute();
		}
	}

	/**
	 * The commit above delivers its result through onPostExecute, so nothing arrives here.
	 */
	@Override
	public void onSuccess(int requestId, String result) {
		
	}
}
