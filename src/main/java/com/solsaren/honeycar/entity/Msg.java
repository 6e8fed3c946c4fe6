package com.solsaren.honeycar.entity;

/**
 * 系统消息内容
 */
public class Msg {

	private String title;
	private String message;

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}
}
