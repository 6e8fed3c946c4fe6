/*
 * Serializable read-only pair of a fuel amount and a description.
 */
package com.solsaren.honeycar.entity;

import java.io.Serializable;

/**
 * 加油到账事件（放入Intent）
 */
public class FuelEvent implements Serializable {

	private float fuel;
	private String desc;

	public float getFuel() {
		return fuel;
	}

	public String getDesc() {
		return desc;
	}
}
