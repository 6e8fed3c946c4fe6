/*
 * Edits the user's push settings with seven SlideSwitch toggles. onActivityCreated sets each
 * switch from SPUtil, using true when a key is unset. onStop copies the switch states into a
 * PushSet and starts MyAsyncTask, which sends it to the server as a one-element list. When the
 * reply parses into a PushSet, its values are written back to SPUtil under the same keys, and
 * AppUtil.startLocalPlanService is called. Stored values therefore follow the server's reply, not
 * the switches themselves.
 */
package com.solsaren.honeycar.view.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.asynctask.BaseAsyncTask;
import com.solsaren.honeycar.entity.PushSet;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.interfaces.Irefacesh;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.util.AppUtil;
import com.solsaren.honeycar.util.SPUtil;
import com.solsaren.honeycar.view.BaseFragment;
import com.solsaren.honeycar.widget.SlideSwitch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class MessageSetFragment extends BaseFragment implements Irefacesh {

	private SlideSwitch switch_sound, switch_vibrate, switch_activity, switch_steal, switch_order;
	// 车辆管理
	private SlideSwitch switch_xianxing, switch_weizhang;
	private PushSet pushSet;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.activity_config_message_set, container, false);

		// 声音
		switch_sound = (SlideSwitch) rootView.findViewById(R.id.switch_sound);
		// 振动
		switch_vibrate = (SlideSwitch) rootView.findViewById(R.id.switch_vibrate);
		// 活动
		switch_activity = (SlideSwitch) rootView.findViewById(R.id.switch_activity);
		// 车辆被盗
		switch_steal = (SlideSwitch) rootView.findViewById(R.id.switch_steal);
		// 订单
		switch_order = (SlideSwitch) rootView.findViewById(R.id.switch_order);
		// 限行
		switch_xianxing = (SlideSwitch) rootView.findViewById(R.id.switch_xianxing);
		// 违章
		switch_weizhang = (SlideSwitch) rootView.findViewById(R.id.switch_weizhang);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// These keys must match the ones written in onPostExecute, or saved values will not show
		// up here.
		switch_activity.setStatus(SPUtil.getUserinfo(mContext, "push_activity", true));
		switch_order.setStatus(SPUtil.getUserinfo(mContext, "push_order", true));
		switch_sound.setStatus(SPUtil.getUserinfo(mContext, "push_sound", true));
		switch_steal.setStatus(SPUtil.getUserinfo(mContext, "push_steal", true));
		switch_vibrate.setStatus(SPUtil.getUserinfo(mContext, "push_vibrate", true));
		switch_weizhang.setStatus(SPUtil.getUserinfo(mContext, "push_weizhang", true));
		switch_xianxing.setStatus(SPUtil.getUserinfo(mContext, "push_xianxing", true));
	}

	@Override
	public void refacsh() {
	}

	@Override
	public void setTitle() {

		actionBar.setTitle("消息提醒");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears any items first, so this screen shows no menu entries of its own.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onStop() {
		// Runs every time the fragment stops, so the settings are sent even when nothing changed.
		// The pushSet field is filled before execute so doInBackground can read it.
		pushSet = new PushSet();
		pushSet.setActivity(switch_activity.getStatus());
		pushSet.setOrder(switch_order.getStatus());
		pushSet.setSound(switch_sound.getStatus());
		pushSet.setSteal(switch_steal.getStatus());
		pushSet.setVibrate(switch_vibrate.getStatus());
		pushSet.setWeizhang(switch_weizhang.getStatus());
		pushSet.setXianxing(switch_xianxing.getStatus());
		// The request is started before super.onStop and finishes after the fragment has stopped.
		new MyAsyncTask(mContext).execute();
		super.onStop();
	}

	// 接口开始=========================================================================================
	class MyAsyncTask extends BaseAsyncTask {

		public MyAsyncTask(Activity mContext) {
			super(mContext);
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			RequestGson requestGson = new RequestGson();
			// The params are a list holding the single PushSet built in onStop.
			requestGson.setMethod("user.commit_push_setting");

			List<PushSet> list = new ArrayList<PushSet>();
			list.add(pushSet);

			requestGson.setParams(list);
			try {
				// Protocol and I/O errors are printed and become null, and onPostExecute then
				// skips all storing.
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
				String resultStr = HttpConnection.isSuccess(mContext, result);
				// An empty result from isSuccess means nothing is stored and the service call is
				// skipped.
				if (!"".equals(resultStr)) {
					Gson gson = new Gson();
					// This local pushSet hides the field. Its values come from the server's reply,
					// not from the switches.
					PushSet pushSet = gson.fromJson(resultStr, PushSet.class);
					if (pushSet != null) {
						SPUtil.putUserinfo(mContext, "push_activity", pushSet.isActivity());
						SPUtil.putUserinfo(mContext, "push_order", pushSet.isOrder());
						SPUtil.putUserinfo(mContext, "push_sound", pushSet.isSound());
						SPUtil.putUserinfo(mContext, "push_steal", pushSet.isSteal());
						SPUtil.putUserinfo(mContext, "push_vibrate", pushSet.isVibrate());
						SPUtil.putUserinfo(mContext, "push_weizhang", pushSet.isWeizhang());
						SPUtil.putUserinfo(mContext, "push_xianxing", pushSet.isXianxing());

						AppUtil.startLocalPlanService(mContext, false);
					}
				}
			}
		}

	}
	// 接口结束=========================================================================================
}
