/*
 * Stores SDK settings and session values in the private "tokeninfo" SharedPreferences, one key per
 * value, behind a singleton that must be initialized with a Context before use. Every setter
 * writes through one shared editor and calls commit, so the change is saved synchronously before
 * the setter returns. Getters read straight from the preferences, each with a fixed default for
 * its key. FileUtil and HeaderUtil read their entry count, creation time, token and device ID from
 * here.
 */
package com.ralnebex.redpacketsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class RPPreferenceManager {

	private static String KEY_RP_TOKEN = "SHARED_KEY_LM_TOKEN";
	private static String KEY_OPEN_URL = "SHARED_KEY_OPEN_URL";
	private static String KEY_BG_URL = "SHARED_KEY_BG_URL";
	private static String KEY_DEVICE_ID = "SHARED_KEY_DEVICE_ID";
	private static String KEY_MONEY_LIMIT = "SHARED_KEY_MONEY_LIMIT";
	private static String KEY_FILE_TIME = "SHARED_KEY_FILE_TIME";
	private static String KEY_FILE_LENGTH = "SHARED_KEY_FILE_LENGTH";
	private static String KEY_IM_USER_ID = "SHARED_KEY_IM_USER_ID";
	private static String KEY_APP_USER_ID = "SHARED_KEY_APP_USER_ID";
	private static String KEY_IM_TOKEN = "SHARED_KEY_IM_TOKEN";
	private static String KEY_RECENT_PAY_TYPE = "SHARED_KEY_RECENT_PAY_TYPE";
	private static String KEY_TOKEN_EXPIRES_TIME = "SHARED_KEY_TOKEN_EXPIRES_TIME";
	private static String KEY_IS_SHA_256 = "SHARED_KEY_IS_SHA_256";
	private static String KEY_GREETING = "SHARED_KEY_GREETING";
	private static String KEY_AUTH_SIGN = "SHARED_KEY_AUTH_SIGN";
	private static String KEY_AUTH_TIMESTAMP = "SHARED_KEY_AUTH_TIMESTAMP";
	private static String KEY_AUTH_PARTNER = "SHARED_KEY_AUTH_PARTNER";
	private static String KEY_RETRY = "SHARED_KEY_RETRY";

	public static final String PREFERENCE_NAME = "tokeninfo";
	/**
	 * Static and set by the private constructor, so they stay bound to the Context of the first
	 * init.
	 */
	private static SharedPreferences preferences;
	private static SharedPreferences.Editor editor;
	private static RPPreferenceManager instance;

	private RPPreferenceManager(Context cxt) {
		preferences = cxt.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// A single editor is reused for every put, and each setter commits its own change right
		// away.
		editor = preferences.edit();
	}

	public synchronized static void init(Context context) {
		// Later init calls with another Context are ignored.
		if (instance == null) {
			instance = new RPPreferenceManager(context);
		}
	}

	public static synchronized RPPreferenceManager getInstance() {
		if (instance == null) {
			// Reaching any getter or setter through getInstance before init throws.
			throw new RuntimeException("please init first!");
		}
		return instance;
	}

	public String getRPToken() {
		// Null when no token has been stored; HeaderUtil puts this value into the header map as it
		// is.
		return preferences.getString(KEY_RP_TOKEN, null);
	}

	public void setRPToken(String token) {
		editor.putString(KEY_RP_TOKEN, token);
		editor.commit();
	}

	public String getLimit() {
		return preferences.getString(KEY_MONEY_LIMIT, null);
	}

	public void setLimit(String limit) {
		editor.putString(KEY_MONEY_LIMIT, limit);
		editor.commit();
	}

	public String getDeviceId() {
		return preferences.getString(KEY_DEVICE_ID, null);
	}

	public void setDeviceId(String deviceId) {
		editor.putString(KEY_DEVICE_ID, deviceId);
		editor.commit();
	}

	public void setBgUrl(String bgUrl) {
		editor.putString(KEY_BG_URL, bgUrl);
		editor.commit();
	}

	public String getBgUrl() {
		return preferences.getString(KEY_BG_URL, null);
	}

	public void setOpenUrl(String openUrl) {
		editor.putString(KEY_OPEN_URL, openUrl);
		editor.commit();
	}

	public String getOpenUrl() {
		return preferences.getString(KEY_OPEN_URL, null);
	}

	public void setCreateFileTime(long time) {
		editor.putLong(KEY_FILE_TIME, time);
		editor.commit();
	}

	public long getCreateFileTime() {
		// Without a stored time the default is the current time, so the age that
		// FileUtil.getDifferenceTime computes comes out as 0.
		return preferences.getLong(KEY_FILE_TIME, System.currentTimeMillis());
	}

	public void setFileLength(int length) {
		editor.putInt(KEY_FILE_LENGTH, length);
		editor.commit();
	}

	public int getFileLength() {
		// Zero when nothing is stored, which is also the value FileUtil.deleteFile writes back.
		return preferences.getInt(KEY_FILE_LENGTH, 0);
	}

	public String getIMUserId() {
		return preferences.getString(KEY_IM_USER_ID, null);
	}

	public void setIMUserId(String IMUserId) {
		editor.putString(KEY_IM_USER_ID, IMUserId);
		editor.commit();
	}

	public String getAppUserId() {
		return preferences.getString(KEY_APP_USER_ID, null);
	}

	public void setAppUserId(String appUserId) {
		editor.putString(KEY_APP_USER_ID, appUserId);
		editor.commit();
	}

	public String getIMToken() {
		return preferences.getString(KEY_IM_TOKEN, null);
	}

	public void setIMToken(String token) {
		editor.putString(KEY_IM_TOKEN, token);
		editor.commit();
	}

	public int getRecentPayType() {
		// -1 means no recent pay type has been stored.
		return preferences.getInt(KEY_RECENT_PAY_TYPE, -1);
	}

	public void setRecentPayType(int type) {
		editor.putInt(KEY_RECENT_PAY_TYPE, type);
		editor.commit();
	}

	public long getTokenExpiresTime() {
		// -1 means no expiry time has been stored.
		return preferences.getLong(KEY_TOKEN_EXPIRES_TIME, -1);
	}

	public void setTokenExpiresTime(long tokenExpiresTime) {
		editor.putLong(KEY_TOKEN_EXPIRES_TIME, tokenExpiresTime);
		editor.commit();
	}

	public boolean getSHA256() {
		return preferences.getBoolean(KEY_IS_SHA_256, false);
	}

	public void setSHA256(boolean isSHA256) {
		editor.putBoolean(KEY_IS_SHA_256, isSHA256);
		editor.commit();
	}

	public String[] getGreetings() {
		String[] results = new String[]{};
		// Greetings are stored as the text of a JSON array; for example, ["a","b"] gives
		// {"a","b"}, and an empty or missing value gives an empty array.
		final String json = preferences.getString(KEY_GREETING, "");
		if(!TextUtils.isEmpty(json)) {
			try {
				JSONArray jsonArray = new JSONArray(json);
				final int length = jsonArray.length();
				results = new String[length];
				for (int i = 0; i < length; i++) {
					results[i] = jsonArray.getString(i);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return results;
	}

	public void setGreetings(String content) {
		// Expects the JSON array text that getGreetings parses; the content is not checked here.
		editor.putString(KEY_GREETING, content);
		editor.commit();
	}

	public void setAuthSign(String sign) {
		editor.putString(KEY_AUTH_SIGN, sign);
		editor.commit();
	}

	public String getAuthSign() {
		return preferences.getString(KEY_AUTH_SIGN, null);
	}

	public void setAuthTimestamp(String timestamp) {
		editor.putString(KEY_AUTH_TIMESTAMP, timestamp);
		editor.commit();
	}

	public String getAuthTimestamp() {
		return preferences.getString(KEY_AUTH_TIMESTAMP, null);
	}

	public void setAuthPartner(String partner) {
		editor.putString(KEY_AUTH_PARTNER, partner);
		editor.commit();
	}

	public String getAuthPartner() {
		return preferences.getString(KEY_AUTH_PARTNER, null);
	}

	public boolean getRetry() {
		// Defaults to true, so retry stays on until false is stored.
		return preferences.getBoolean(KEY_RETRY, true);
	}

	public void setRetry(boolean b) {
		editor.putBoolean(KEY_RETRY, b);
		editor.commit();
	}
}
