/*
 * Coupon record whose price, minimum, validity times and action are read-only to callers.
 */
package com.solsaren.honeycar.entity;

/**
 * 优惠券
 */
public class Coupon {

	private int id;
	private String name;
	private float price;
	private float minimum;
	private long effective_time;
	private long expires_at;
	private GoType action;
	/**
	 * Starts false and is the only field with a setter.
	 */
	private boolean isDefault;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public float getPrice() {
		return price;
	}

	public float getMinimum() {
		return minimum;
	}

	public long getEffective_time() {
		return effective_time;
	}

	public long getExpires_at() {
		return expires_at;
	}

	public GoType getAction() {
		return action;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setIsDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
}
