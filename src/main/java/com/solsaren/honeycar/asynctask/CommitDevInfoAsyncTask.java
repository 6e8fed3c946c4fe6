/*
 * On a background thread, gathers build board, brand, product and tags, the Wi-Fi SSID and MAC,
 * and the Bluetooth address, together with the stored account id. It posts them to the server as
 * an account.add_user_dev_infos request. The response is returned from doInBackground, but
 * onPostExecute is not overridden, so it goes unused.
 */
package com.solsaren.honeycar.asynctask;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;

import com.solsaren.honeycar.application.SolsarenApplication;
import com.solsaren.honeycar.db.UserInfoDBHelper;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.net.HttpConnection;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

/** 提交用户设备信息 */
public class CommitDevInfoAsyncTask extends AsyncTask<String, Integer, JSONObject> {

	/**
	 * Used only for the account-id lookup; the Wi-Fi service comes from
	 * SolsarenApplication.context.
	 */
	private Activity mContext;
	
	public CommitDevInfoAsyncTask(Activity mContext) {
		this.mContext = mContext;
	}
	
	@Override
	protected JSONObject doInBackground(String... params) {
		RequestGson requestGson = new RequestGson();
		requestGson.setMethod("account.add_user_dev_infos");
		String board = Build.BOARD;
		String brand = Build.BRAND;
		String product = Build.PRODUCT;
		String tags = Build.TAGS;
		WifiManager wifi = (WifiManager) SolsarenApplication.context.getSystemService(Context.WIFI_SERVICE); 
		WifiInfo wifiinfo = wifi != null ? wifi.getConnectionInfo() : null; 
		// Both stay null when no Wi-Fi service is available; HashMap accepts those null values.
		String ssid = null;
		String mac = null;
		if (wifi != null) {
			ssid = wifiinfo.getSSID();
			mac = wifiinfo.getMacAddress();
		}
		String bluetoothAddress;
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Devices without Bluetooth have no default adapter, and an empty string is sent instead.
		if (mBluetoothAdapter != null) {
			bluetoothAddress = mBluetoothAdapter.getAddress();
		} else {
			bluetoothAddress = "";
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("board", board);
		map.put("brand", brand);
		map.put("product", product);
		map.put("tags", tags);
		map.put("bluetoothAddress", bluetoothAddress);
		map.put("ssid", ssid);
		map.put("mac", mac);
		// Appending to an empty string turns the numeric id into a String for the string-only map.
		map.put("accountId", UserInfoDBHelper.getUserInfo(mContext, "accountId", 0)+"");

		requestGson.setParams(map);
		// Both network exceptions are only logged, and the task then yields null.
		try {
			return HttpConnection.content2Http(requestGson);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

}
