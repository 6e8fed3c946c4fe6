/*
 * Sends the chosen city code to the server while a loading dialog shows. On success it stores the
 * code and its locally looked-up name, broadcasts an update and pops the city-picker fragments. A
 * failed or unsuccessful request leaves the stored values and the back stack untouched.
 */
package com.solsaren.honeycar.asynctask;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.db.CityDBHelper;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.util.AppUtil;
import com.solsaren.honeycar.util.DialogUtil;
import com.solsaren.honeycar.util.SPUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

/**
 * 提交选择的所在城市；成功后存为本地城市（loaction_city_*），通知首页刷新并关闭城市选择页
 */
public class CommitCityAsyncTask extends BaseAsyncTask {

	private Fragment fragment;
	private String cityCode;

	public CommitCityAsyncTask(Fragment fragment, String cityCode) {
		// The fragment's activity is read now, so the fragment must be attached when the task is
		// created.
		super(fragment.getActivity());
		this.fragment = fragment;
		this.cityCode = cityCode;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		DialogUtil.showLoadingProgressDialog(asyContext, true);
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("cityCode", cityCode);
		RequestGson requestGson = new RequestGson();
		requestGson.setMethod("user.commit_location_city");
		requestGson.setParams(map);
		try {
			return HttpConnection.content2Http(requestGson);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Network exceptions are printed and end here as null, which onPostExecute treats as
		// failure.
		return null;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		// The dialog is hidden before any early return, so it closes on every outcome.
		DialogUtil.hideLoadingProgressDialog();
		super.onPostExecute(result);
		if (result == null || TextUtils.isEmpty(HttpConnection.isSuccess(asyContext, result))) {
			return;
		}
		SPUtil.putUserinfo(asyContext, "loaction_city_code", cityCode);
		// The name comes from the local city table, not from the response.
		SPUtil.putUserinfo(asyContext, "loaction_city_name", CityDBHelper.getCityNameByCode(asyContext, cityCode));
		AppUtil.sendLocalBroadcast(asyContext, new Intent("com.solsaren.needupdate"));
		// 关闭所有层级的城市选择页
		FragmentManager fm = fragment.getFragmentManager();
		if (fm == null) {
			return;
		}
		// Pops while the top fragment in fm_null has this fragment's class, so stacked pickers all
		// close; the immediate pop lets the next check see the new top.
		while (fm.getBackStackEntryCount() > 0 && fm.findFragmentById(R.id.fm_null) != null
				&& fm.findFragmentById(R.id.fm_null).getClass() == fragment.getClass()) {
			fm.popBackStackImmediate();
		}
	}
}
