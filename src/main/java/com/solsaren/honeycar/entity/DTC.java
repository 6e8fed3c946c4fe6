/*
 * Read-only trouble-code entry: the code, its category, brand, definition and description.
 */
package com.solsaren.honeycar.entity;

/**
 * 故障码说明
 */
public class DTC {

	private String dtc;
	private String category;
	private String brand;
	private String define;
	private String description;

	public String getDtc() {
		return dtc;
	}

	public String getCategory() {
		return category;
	}

	public String getBrand() {
		return brand;
	}

	public String getDefine() {
		return define;
	}

	public String getDescription() {
		return description;
	}
}
