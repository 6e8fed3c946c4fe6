/*
 * Holds an order's id, identifying code and deadline; the deadline is kept in whole seconds, while
 * its accessors take and return milliseconds.
 */
package com.solsaren.honeycar.entity;

public class Order {
	private String orderId;
	private String identifyingCode;
	private long deadline;
	
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getIdentifyingCode() {
		return identifyingCode;
	}
	public void setIdentifyingCode(String identifyingCode) {
		this.identifyingCode = identifyingCode;
	}
	public long getDeadline() {
		return deadline*1000;
	}
	public void setDeadline(long deadline) {
		// Integer division drops the remainder: setting 1500 stores 1, which reads back as 1000.
		this.deadline = deadline/1000;
	}
}
