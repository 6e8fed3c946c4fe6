/*
 * Read-only review record holding phoneGone, a time value, a score, the text and a payment type,
 * all exposed through getters only.
 */
package com.solsaren.honeycar.entity;

/**
 * 商家评论
 */
public class Comment {

	private String phoneGone;
	private long time;
	private float score;
	private String content;
	private int paymentType;

	public String getPhoneGone() {
		return phoneGone;
	}

	public long getTime() {
		return time;
	}

	public float getScore() {
		return score;
	}

	public String getContent() {
		return content;
	}

	public int getPaymentType() {
		return paymentType;
	}
}
