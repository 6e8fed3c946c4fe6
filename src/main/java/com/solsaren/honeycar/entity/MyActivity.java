/*
 * Holds one promotional activity as a plain bean: text, image and link fields, a begin and end
 * time, fuel counters and a join count. The begin and end getters scale their stored values.
 * getUrlWithAccessToken returns the link with the accessToken value read through SPUtil appended.
 */
package com.solsaren.honeycar.entity;

import android.app.Activity;

import com.solsaren.honeycar.util.SPUtil;

import java.net.URI;
import java.net.URISyntaxException;

public class MyActivity {

	private String id;
	private String title;
	private String content;
	private String image;
	private String url;
	private long begainTime;
	private long endTime;
	private float fuelTotal;
	private float fuelRemain;
	private int jointimes;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getBegainTime() {
		// The setters store values as given and the getters multiply by 1000, so a stored 2 reads
		// back as 2000.
		return begainTime * 1000;
	}

	public void setBegainTime(long begainTime) {
		this.begainTime = begainTime;
	}

	public long getEndTime() {
		return endTime * 1000;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public float getFuelTotal() {
		return fuelTotal;
	}

	public void setFuelTotal(float fuelTotal) {
		this.fuelTotal = fuelTotal;
	}

	public float getFuelRemain() {
		return fuelRemain;
	}

	public void setFuelRemain(float fuelRemain) {
		this.fuelRemain = fuelRemain;
	}

	public int getJointimes() {
		return jointimes;
	}

	public void setJointimes(int jointimes) {
		this.jointimes = jointimes;
	}

	public String getUrlWithAccessToken(Activity mContext) {
		String sccesstoken = SPUtil.getUserinfo(mContext, "accessToken", "");
		String url_str = url;
		try {
			// The URL is parsed only to check whether it has a query: "/page" becomes
			// "/page?accessToken=T", while "/page?a=1" becomes "/page?a=1&accessToken=T". An
			// unparsable URL is logged and returned unchanged.
			URI uri = new URI(url_str);
			if (uri.getRawQuery() == null) {
				url_str += "?accessToken=" + sccesstoken;
			} else {
				url_str += "&accessToken=" + sccesstoken;
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return url_str;
	}

}
