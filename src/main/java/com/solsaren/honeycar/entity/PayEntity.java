package com.solsaren.honeycar.entity;

/**
 * 请求支付信息的参数
 */
public class PayEntity {

	private String platform;
	private String goodsId;
	private String price;
	private String sign;
	private int type;

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setType(int type) {
		this.type = type;
	}
}
