/*
 * Mutable name-and-phone pair for one contact; both fields stay null until set.
 */
package com.solsaren.honeycar.entity;

/**
 * 通讯录联系人
 */
public class ContentEntity {

	private String name;
	private String tel;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
}
