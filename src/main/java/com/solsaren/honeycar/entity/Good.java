/*
 * Mutable goods record in an order: an int id, a name, a model text and an image address, all
 * settable and empty until set.
 */
package com.solsaren.honeycar.entity;

/**
 * 订单中的商品
 */
public class Good {

	private int id;
	private String name;
	private String model;
	private String image;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
