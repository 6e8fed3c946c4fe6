package com.solsaren.honeycar.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solsaren.honeycar.db.LocalPlanDBHelper;
import com.solsaren.honeycar.entity.ActivityEntity;
import com.solsaren.honeycar.entity.LocationNotificaion;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.util.AppUtil;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

/**
 * 活动的本地提醒：计划存于LocalPlanDBHelper，到最近的提醒时间发通知，发出后删除该计划并等待下一个。
 * 本地没有计划或启动时带RESET_LOCAL时，向服务器获取活动列表重建本地计划（活动开始时提醒）。
 */
public class LocalPushService extends Service {

	public static String TAG = "LocalPushService";
	public static String RESET_LOCAL = "reset_local";

	private Handler handler = new Handler();
	private LocalPlanDBHelper dbHelper;
	private LocationNotificaion nextPlan;

	private Runnable alertRunnable = new Runnable() {
		@Override
		public void run() {
			if (nextPlan != null) {
				AppUtil.Notification(LocalPushService.this, nextPlan.getTitle(), nextPlan.getMessage());
				dbHelper.deletePlan(nextPlan);
			}
			scheduleNext();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		dbHelper = new LocalPlanDBHelper(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if ((intent != null && intent.hasExtra(RESET_LOCAL)) || dbHelper.getAllPlanCount() == 0) {
			new Thread() {
				@Override
				public void run() {
					requestPlans();
					handler.post(new Runnable() {
						@Override
						public void run() {
							scheduleNext();
						}
					});
				}
			}.start();
		} else {
			scheduleNext();
		}
		return START_STICKY;
	}

	/**
	 * 以尚未开始的活动重建本地计划
	 */
	private void requestPlans() {
		RequestGson requestGson = new RequestGson();
		requestGson.setMethod("fuel.query_activity_list");
		String result;
		try {
			JSONObject json = HttpConnection.content2Http(requestGson);
			result = HttpConnection.isSuccess(getApplicationContext(), json, false, false);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		if (TextUtils.isEmpty(result)) {
			return;
		}
		List<ActivityEntity> list = new Gson().fromJson(result, new TypeToken<List<ActivityEntity>>() {
		}.getType());
		dbHelper.deleteAllPlan();
		for (ActivityEntity activity : list) {
			ActivityEntity.Detail detail = activity.getDetail();
			if (detail != null && detail.getBeginTime() > System.currentTimeMillis()) {
				LocationNotificaion plan = new LocationNotificaion();
				plan.setTitle(detail.getTitle());
				plan.setMessage(detail.getSummary());
				plan.setAlertTime(detail.getBeginTime());
				plan.setExpireTime(detail.getEndTime());
				dbHelper.addPlan(plan);
			}
		}
	}

	private void scheduleNext() {
		handler.removeCallbacks(alertRunnable);
		nextPlan = dbHelper.getNextPlan();
		if (nextPlan == null) {
			Log.i(TAG, "no plan");
			return;
		}
		handler.postDelayed(alertRunnable, Math.max(0, nextPlan.getAlertTime() - System.currentTimeMillis()));
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(alertRunnable);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
