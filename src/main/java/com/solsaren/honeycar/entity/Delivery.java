/*
 * Mutable address record: id, city code, contact name, phone, address text and a default flag.
 */
package com.solsaren.honeycar.entity;

/**
 * 收货地址
 */
public class Delivery {

	/**
	 * The id is a string here, while Good uses an int id.
	 */
	private String id;
	private String cityCode;
	private String name;
	private String tel;
	private String address;
	/**
	 * The flag is read through isDefault and written through setDefault, unlike Coupon's
	 * setIsDefault.
	 */
	private boolean isDefault;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
}
