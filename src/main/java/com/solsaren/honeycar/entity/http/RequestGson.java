package com.solsaren.honeycar.entity.http;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * JSON-RPC 2.0 请求体，每个实例有唯一的id（批量请求时按id找回结果）
 */
public class RequestGson {

	private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

	private String jsonrpc = "2.0";
	private int id = NEXT_ID.getAndIncrement();
	private String method;
	private Object params;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setParams(Object params) {
		this.params = params;
	}
}
