package com.solsaren.honeycar.entity;

/**
 * 订单内的商品
 */
public class GoodsListEntity {

	private String image;
	private String name;
	private float price;
	private int count;
	private int showCount;

	public String getImage() {
		return image;
	}

	public String getName() {
		return name;
	}

	public float getPrice() {
		return price;
	}

	public int getCount() {
		return count;
	}

	public int getShowCount() {
		return showCount;
	}
}
