/*
 * Holds a sent fuel amount and two counters. getFuel divides the stored amount by 100 while
 * setFuel stores it unchanged, so 300 reads back as 3.0.
 */
package com.solsaren.honeycar.entity;

public class SendOil {

	/**
	 * 送油量
	 */
	private float fuel;
	/**
	 * 记录送油次数
	 */
	private int sendTimes;
	/**
	 * 剩余处罚次数
	 */
	private int remainTimes;

	public float getFuel() {
		return fuel / 100;
	}

	public void setFuel(float fuel) {
		this.fuel = fuel;
	}

	public int getSendTimes() {
		return sendTimes;
	}

	public void setSendTimes(int sendTimes) {
		this.sendTimes = sendTimes;
	}

	public int getRemainTimes() {
		return remainTimes;
	}

	public void setRemainTimes(int remainTimes) {
		this.remainTimes = remainTimes;
	}

}
