package com.solsaren.honeycar.entity;

import java.util.List;

/**
 * 商家（加油站、洗车店）
 */
public class Shop {

	private String id;
	private String shopId;
	private String shopName;
	private String thumbnail;
	private String address;
	private String latitude;
	private String longitude;
	private float distance;
	private List<ExchangeGoods> services;

	public String getId() {
		return id;
	}

	public String getShopId() {
		return shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getAddress() {
		return address;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public List<ExchangeGoods> getServices() {
		return services;
	}

	/**
	 * 距离（米）的显示，未算出（小于0）时为空
	 */
	public String getDistanceStr() {
		if (distance < 0) {
			return "";
		}
		return distance < 1000 ? (int) distance + "m" : String.format("%.1fkm", distance / 1000);
	}
}
