/*
 * Fetches the user's push preferences with a user.query_push_setting request. On the main thread
 * it copies each flag into SPUtil storage under push_ keys, then restarts the local plan service
 * so it picks up the new flags. A null response gets the base class's busy toast and nothing is
 * stored.
 */
package com.solsaren.honeycar.asynctask;

import android.content.Context;

import com.google.gson.Gson;
import com.solsaren.honeycar.entity.PushSet;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.util.AppUtil;
import com.solsaren.honeycar.util.SPUtil;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class PushSettingAsyncTask extends BaseAsyncTask {

	public PushSettingAsyncTask(Context mContext) {
		super(mContext);
	}
	@Override
	protected JSONObject doInBackground(String... params) {
		RequestGson requestGson = new RequestGson();
		requestGson.setMethod("user.query_push_setting");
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
		// Runs the base null check, which shows the busy toast; the return below then skips the
		// rest.
		super.onPostExecute(result);
		if (result == null) {
			return;
		}
		// An empty string here counts as failure and stops the update.
		String resultStr = HttpConnection.isSuccess(asyContext, result);
		if ("".equals(resultStr)) {
			return;
		}
		Gson gson = new Gson();
		// Gson maps the JSON fields onto PushSet; for a JSON null it returns null, and the update
		// is skipped.
		PushSet pushSet = gson.fromJson(resultStr, PushSet.class);
		if (pushSet != null) {
			SPUtil.putUserinfo(asyContext, "push_activity", pushSet.isActivity());
			SPUtil.putUserinfo(asyContext, "push_order", pushSet.isOrder());
			SPUtil.putUserinfo(asyContext, "push_sound", pushSet.isSound());
			SPUtil.putUserinfo(asyContext, "push_steal", pushSet.isSteal());
			SPUtil.putUserinfo(asyContext, "push_vibrate", pushSet.isVibrate());
			SPUtil.putUserinfo(asyContext, "push_weizhang", pushSet.isWeizhang());
			SPUtil.putUserinfo(asyContext, "push_xianxing", pushSet.isXianxing());
			// 同步完成后，立即更新出行计划
			AppUtil.startLocalPlanService(asyContext, false);
		}
	}
	
}
