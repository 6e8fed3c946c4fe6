/*
 * Read-only tracking step: a time value, a zone and a remark.
 */
package com.solsaren.honeycar.entity;

/**
 * 物流节点
 */
public class ExpressNode {

	private long time;
	private String zone;
	private String remark;

	public long getTime() {
		return time;
	}

	public String getZone() {
		return zone;
	}

	public String getRemark() {
		return remark;
	}
}
