package com.solsaren.honeycar.entity;

/**
 * 下拉选项
 */
public class SpinnerEntity {

	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public SpinnerEntity() {
	}

	public SpinnerEntity(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
