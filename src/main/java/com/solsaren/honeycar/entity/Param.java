package com.solsaren.honeycar.entity;

/**
 * 跳转参数
 */
public class Param {

	private int context;
	private int mode;
	private String url;
	private String id;

	public int getContext() {
		return context;
	}

	public int getMode() {
		return mode;
	}

	public String getUrl() {
		return url;
	}

	public String getId() {
		return id;
	}
}
