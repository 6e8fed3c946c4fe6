/*
 * Holds a join flag and two money amounts. Each amount is stored scaled by 100 and returned at the
 * scale it was set in.
 */
package com.solsaren.honeycar.entity;

public class Insurance {

	/**
	 * 是否参保
	 */
	public static final String ISJOIN = "insurance_isjoin";
	/**
	 * 对应的金额
	 */
	public static final String MONEY = "insurance_money";
	/**
	 * 参保意向金额
	 */
	public static final String AMOUNTMONEY = "insurance_amountMoney";

	/**
	 * 是否参保并产生理赔
	 */
	private boolean isJoin;
	/**
	 * 对应的金额
	 */
	private float money;
	/**
	 * 参保意向金额
	 */
	private float amountMoney;

	public boolean isJoin() {
		return isJoin;
	}

	public void setIsJoin(boolean isJoin) {
		this.isJoin = isJoin;
	}

	public float getMoney() {
		return money / 100;
	}

	/**
	 * Multiplies by 100 on the way in, and getMoney divides back out, so 12.5 is held as 1250 and
	 * read as 12.5, up to float rounding.
	 */
	public void setMoney(float money) {
		this.money = money * 100;
	}

	public float getAmountMoney() {
		return amountMoney / 100;
	}

	public void setAmountMoney(float amountMoney) {
		this.amountMoney = amountMoney * 100;
	}

}
