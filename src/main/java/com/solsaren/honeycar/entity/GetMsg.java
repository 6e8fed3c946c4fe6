/*
 * Write-only parameter holder for a verification code request; the constructor does not keep the
 * Context it is given.
 */
package com.solsaren.honeycar.entity;

import android.content.Context;

/**
 * 请求短信验证码的参数
 */
public class GetMsg {

	private String mobile;
	private int type;

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setType(int type) {
		this.type = type;
	}

	public GetMsg(Context context) {
	}
}
