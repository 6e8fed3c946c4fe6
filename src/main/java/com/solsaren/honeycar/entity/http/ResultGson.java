package com.solsaren.honeycar.entity.http;

/**
 * JSON-RPC 2.0 返回体：{"jsonrpc":"2.0","id":N,"result":...} 或 {"jsonrpc":"2.0","id":N,"error":{...}}
 */
public class ResultGson {

	public static final String ID = "id";
	public static final String RESULT = "result";
	public static final String ERROR = "error";

	private String jsonrpc;
	private int id;
	private String result;

	public void setJsonrpc(String jsonrpc) {
		this.jsonrpc = jsonrpc;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
