package com.solsaren.honeycar.entity.http;

/**
 * 分页请求参数：从id之后取top条
 */
public class RequestPage {

	private int id;
	private int top;

	public RequestPage(int id, int top) {
		this.id = id;
		this.top = top;
	}
}
