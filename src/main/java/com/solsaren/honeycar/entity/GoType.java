/*
 * Pairs a goType string with a Param object as two plain properties. Neither has a check, and both
 * stay null until set.
 */
package com.solsaren.honeycar.entity;

public class GoType {
	private String goType;
	private Param param;
	public String getGoType() {
		return goType;
	}
	public void setGoType(String goType) {
		this.goType = goType;
	}
	public Param getParam() {
		return param;
	}
	public void setParam(Param param) {
		this.param = param;
	}
}
