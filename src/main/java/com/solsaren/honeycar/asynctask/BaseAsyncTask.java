/*
 * Base AsyncTask for server calls whose shared behaviour is a server-busy toast whenever
 * doInBackground yields null. Subclasses such as PushSettingAsyncTask override doInBackground and
 * call this onPostExecute.
 */
package com.solsaren.honeycar.asynctask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.solsaren.honeycar.view.activity.MainActivity;

import org.json.JSONObject;

public class BaseAsyncTask extends AsyncTask<String, Integer, JSONObject> {

	/**
	 * Static, so repeated failures on MainActivity reuse one toast instead of stacking new ones.
	 */
	private static Toast toast = null;
	public Context asyContext;
	
	public BaseAsyncTask(Activity mContext) {
		this.asyContext = mContext;
	}
	public BaseAsyncTask(Context mContext) {
		this.asyContext = mContext;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	protected JSONObject doInBackground(String... params) {
		// A subclass that doesn't override this always gets null, and so always shows the busy
		// toast.
		return null;
	}
	@Override
	protected void onPostExecute(JSONObject result) {
		// 如果服务器繁忙
		if (result == null) {
			if (asyContext instanceof MainActivity) {
				if (toast == null) {
					toast = Toast.makeText(asyContext, "服务器繁忙", Toast.LENGTH_SHORT);
				}
				toast.show();
			} else {
				Toast.makeText(asyContext, "服务器繁忙", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}
