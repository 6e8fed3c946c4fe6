package com.solsaren.honeycar.entity;

/**
 * 基金与今日收支
 */
public class MyState {

	private float fund;
	private float income;
	private float expenses;

	public float getFund() {
		return fund;
	}

	public float getIncome() {
		return income;
	}

	public float getExpenses() {
		return expenses;
	}
}
