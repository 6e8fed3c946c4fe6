package com.solsaren.honeycar.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solsaren.honeycar.application.SolsarenApplication;
import com.solsaren.honeycar.db.UserDataDBHelper;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.entity.http.ResultError;
import com.solsaren.honeycar.entity.http.ResultGson;
import com.solsaren.honeycar.view.BaseActivity;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 与服务器的JSON-RPC 2.0通信
 */
public class HttpConnection {

	public static final String BASEHTTPURL = "https://api.honeycar.example";
	public static final String HTTPURL = BASEHTTPURL + "/jsonrpc";
	public static final String GAMEHTTPURL = BASEHTTPURL + "/game";
	public static final String PROJECTSHTTPURL = BASEHTTPURL + "/projects";

	private static final int DEFAULT_TIMEOUT = 15000;
	// 需要重新登录、需要更新（由BaseActivity处理）
	private static final int RE_LOGIN = -32002;
	private static final int ERROR_NEED_UPDATE = -32100;

	public static JSONObject content2Http(RequestGson requestGson) throws ClientProtocolException, IOException {
		return content2Http(requestGson, HTTPURL);
	}

	public static JSONObject content2Http(RequestGson requestGson, String url) throws ClientProtocolException, IOException {
		try {
			return new JSONObject(httpURlPost(requestGson, url, 0));
		} catch (JSONException e) {
			throw new ClientProtocolException(e);
		}
	}

	/**
	 * 批量请求，结果按ResultGson.ID对应各请求
	 */
	public static JSONArray content2Http(List<RequestGson> list) throws ClientProtocolException, IOException {
		try {
			return new JSONArray(post(new Gson().toJson(list), HTTPURL, 0));
		} catch (JSONException e) {
			throw new ClientProtocolException(e);
		}
	}

	public static String httpURlPost(RequestGson requestGson, String url, int timeout) throws ClientProtocolException, IOException {
		return post(new Gson().toJson(requestGson), url, timeout);
	}

	private static String post(String body, String url, int timeout) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
		try {
			int t = timeout > 0 ? timeout : DEFAULT_TIMEOUT;
			conn.setConnectTimeout(t);
			conn.setReadTimeout(t);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			// 服务器据此回答app.check_version
			conn.setRequestProperty("version", String.valueOf(SolsarenApplication.AppVersionCode));
			if (SolsarenApplication.context != null) {
				String token = UserDataDBHelper.getLoginToken(SolsarenApplication.context);
				if (!TextUtils.isEmpty(token)) {
					conn.setRequestProperty("token", token);
				}
			}
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 设置honeycar.server时以它替换服务器地址的前缀
	 */
	private static String serverUrl(String url) {
		String server = System.getProperty("honeycar.server");
		if (!TextUtils.isEmpty(server) && url.startsWith(BASEHTTPURL)) {
			return server + url.substring(BASEHTTPURL.length());
		}
		return url;
	}

	public static String isSuccess(Context context, JSONObject result) {
		return isSuccess(context, result, true, true);
	}

	/**
	 * 返回result的内容，出错或没有结果时返回""
	 *
	 * @param showMsg 出错时提示错误信息
	 * @param check   context是BaseActivity时由它处理需登录、需更新的错误
	 */
	public static String isSuccess(final Context context, JSONObject result, boolean showMsg, boolean check) {
		if (result == null) {
			return "";
		}
		String error = result.optString(ResultGson.ERROR);
		if (!TextUtils.isEmpty(error)) {
			final ResultError re = new Gson().fromJson(error, ResultError.class);
			if (check && context instanceof BaseActivity
					&& (re.getCode() == RE_LOGIN || re.getCode() == ERROR_NEED_UPDATE)) {
				((BaseActivity) context).isSuccess(result, true);
			} else if (showMsg) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, re.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
			}
			return "";
		}
		String str = result.optString(ResultGson.RESULT);
		return "null".equals(str) ? "" : str;
	}

	public static String getDeviceId(Context context) {
		String deviceId = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return deviceId;
	}
}
