package com.solsaren.honeycar.service;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;

import com.solsaren.honeycar.db.ContactDBHelper;
import com.solsaren.honeycar.entity.ContentEntity;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.net.HttpConnection;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

/**
 * 登录后读取通讯录存入ContactDBHelper，并提交给服务器（用于从通讯录找朋友）
 */
public class CommitContactsService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		new Thread() {
			@Override
			public void run() {
				ContactDBHelper dbHelper = new ContactDBHelper(CommitContactsService.this);
				readContacts(dbHelper);
				commitContacts(dbHelper.getAll());
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}

	private void readContacts(ContactDBHelper dbHelper) {
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
				null, null, null);
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			ContentEntity entity = new ContentEntity();
			entity.setName(cursor.getString(0));
			entity.setTel(cursor.getString(1));
			dbHelper.add(entity);
		}
		cursor.close();
	}

	private void commitContacts(List<ContentEntity> contacts) {
		if (contacts.isEmpty()) {
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("contacts", contacts);
		RequestGson requestGson = new RequestGson();
		requestGson.setMethod("user.commit_contacts");
		requestGson.setParams(map);
		try {
			HttpConnection.content2Http(requestGson);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
