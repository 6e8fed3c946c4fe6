package com.solsaren.honeycar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.solsaren.honeycar.db.MessageDBHelper;
import com.solsaren.honeycar.entity.GeTuiEntity;
import com.solsaren.honeycar.util.AppUtil;
import com.solsaren.honeycar.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 个推透传消息：保存消息，应用在前台时由BaseActivity弹出提示（geTuiList），否则发通知
 */
public class GetGeTuiReceiver extends BroadcastReceiver {

	// 个推SDK广播中的动作键与透传数据
	private static final String CMD_ACTION = "action";
	private static final int GET_MSG_DATA = 10001;

	/** 待BaseActivity弹出提示的消息 */
	public static List<GeTuiEntity> geTuiList = new ArrayList<GeTuiEntity>();

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null || bundle.getInt(CMD_ACTION) != GET_MSG_DATA) {
			return;
		}
		byte[] payload = bundle.getByteArray("payload");
		if (payload == null) {
			return;
		}
		GeTuiEntity entity = new Gson().fromJson(new String(payload), GeTuiEntity.class);
		if (entity == null || entity.getAlert() == null || entity.getAction() == null) {
			return;
		}
		new MessageDBHelper(context).addMessage(entity);
		if (AppUtil.CheckAppIsRuning(context)) {
			geTuiList.add(entity);
			AppUtil.sendLocalBroadcast(context, new Intent(BaseActivity.NOTIFITION));
		} else {
			AppUtil.Notification(context, entity);
		}
	}
}
