package com.solsaren.honeycar.entity;

/**
 * 返油商品
 */
public class Goods {

	private String goodsId;
	private String title;
	private String thumbnail;
	private String actionImage;
	private String summary;
	private String url;
	private float value;
	private float percentage;
	private float price;
	private float maxFund;
	private int stars;

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getActionImage() {
		return actionImage;
	}

	public void setActionImage(String actionImage) {
		this.actionImage = actionImage;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	public float getPercentage() {
		return percentage;
	}

	public void setPercentage(float percentage) {
		this.percentage = percentage;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public float getMaxFund() {
		return maxFund;
	}

	public void setMaxFund(float maxFund) {
		this.maxFund = maxFund;
	}

	public int getStars() {
		return stars;
	}

	public void setStars(int stars) {
		this.stars = stars;
	}
}
