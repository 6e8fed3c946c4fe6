/*
 * Holds the id and greeting text of one red packet as two string properties with no checks. Both
 * are null until set.
 */
package com.solsaren.honeycar.entity;

/**
 * 某一次的回馈回调实体
 */
public class RedPacket {
	/**
	 * 红包ID
	 */
	private String moneyID;

	/**
	 * 问候语
	 */
	private String greetings;

	public String getMoneyID() {
		return moneyID;
	}

	public void setMoneyID(String moneyID) {
		this.moneyID = moneyID;
	}

	public String getGreetings() {
		return greetings;
	}

	public void setGreetings(String greetings) {
		this.greetings = greetings;
	}
}
