/*
 * Holds a membership level, its description and a discount that is stored multiplied by 100 and
 * divided back on read, so setDiscount(0.85f) reads back about 0.85.
 */
package com.solsaren.honeycar.entity;

/**
 * 获取app_user 返回的消息对象
 */
public class Vip {

	private float discount;

	private int vipLevel;

	private String vipDesc;

	public int getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	public String getVipDesc() {
		return vipDesc;
	}

	public void setVipDesc(String vipDesc) {
		this.vipDesc = vipDesc;
	}

	public float getDiscount() {
		return discount / 100;
	}

	public void setDiscount(float discount) {
		this.discount = discount * 100;
	}

}
