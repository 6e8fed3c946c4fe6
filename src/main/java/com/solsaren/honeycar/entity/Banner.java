/*
 * Serializable banner record with read-only image, title and link fields, except that the title
 * has a setter. It builds a link carrying the stored access token in the same way as
 * ActivityEntity.Detail.
 */
package com.solsaren.honeycar.entity;

import android.app.Activity;

import com.solsaren.honeycar.util.SPUtil;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * 轮播图（以Java序列化缓存）
 */
public class Banner implements Serializable {

	private int type;
	private String title;
	private String thumbnail;
	private String image;
	private String url;

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getImage() {
		return image;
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
			// Adds the token with ? or &, depending on whether a query already exists; an
			// unparseable URL comes back unchanged.
			return url + (new URI(url).getRawQuery() == null ? "?" : "&") + "accessToken=" + sccesstoken;
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return url;
	}
}
