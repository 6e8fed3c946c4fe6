package com.solsaren.honeycar.entity;

import android.content.Context;

/**
 * 验证码登录的参数
 */
public class LoginUser {

	private String mobile;
	private String authCode;
	private String deviceId;

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public LoginUser(Context context) {
	}
}
