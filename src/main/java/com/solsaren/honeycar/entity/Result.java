package com.solsaren.honeycar.entity;

/**
 * 支付宝支付结果，形如 resultStatus={9000};memo={...};result={...}
 */
public class Result {

	public String resultStatus;

	public Result(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String item : rawResult.split(";")) {
			if (item.startsWith("resultStatus=")) {
				resultStatus = item.substring("resultStatus={".length(), item.lastIndexOf("}"));
			}
		}
	}
}
