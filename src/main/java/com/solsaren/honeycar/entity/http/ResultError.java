package com.solsaren.honeycar.entity.http;

/**
 * 返回体中的error：{"code":C,"message":"..."}
 */
public class ResultError {

	private int code;
	private String message;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
