package com.solsaren.honeycar.entity;

import android.app.Activity;

import com.solsaren.honeycar.util.SPUtil;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * 消息盒子
 */
public class MessageBox {

	private int id;
	private String title;
	private String desc;
	private String value;
	private String summary;
	private String url;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getValue() {
		return value;
	}

	public String getSummary() {
		return summary;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * 在url后附加登录的accessToken参数
	 */
	public String getUrlWithAccessToken(Activity mContext) {
		String sccesstoken = SPUtil.getUserinfo(mContext, "accessToken", "");
		try {
			return url + (new URI(url).getRawQuery() == null ? "?" : "&") + "accessToken=" + sccesstoken;
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return url;
	}
}
