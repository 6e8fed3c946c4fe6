package com.solsaren.honeycar.entity;

/**
 * 订单
 */
public class OrderInfo {

	private int id;
	private String orderNo;
	private long createTime;
	private int status;
	private String statusDesc;
	private long statusChangeTime;
	private boolean isPost;
	private float price;
	private int payment;
	private float pay;
	private float fund;
	private float backFund;
	private int goodsAmount;
	private String url;
	private Good goods;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}

	public long getStatusChangeTime() {
		return statusChangeTime;
	}

	public void setStatusChangeTime(long statusChangeTime) {
		this.statusChangeTime = statusChangeTime;
	}

	public boolean isPost() {
		return isPost;
	}

	public void setIsPost(boolean isPost) {
		this.isPost = isPost;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public int getPayment() {
		return payment;
	}

	public void setPayment(int payment) {
		this.payment = payment;
	}

	public float getPay() {
		return pay;
	}

	public void setPay(float pay) {
		this.pay = pay;
	}

	public float getFund() {
		return fund;
	}

	public void setFund(float fund) {
		this.fund = fund;
	}

	public float getBackFund() {
		return backFund;
	}

	public void setBackFund(float backFund) {
		this.backFund = backFund;
	}

	public int getGoodsAmount() {
		return goodsAmount;
	}

	public void setGoodsAmount(int goodsAmount) {
		this.goodsAmount = goodsAmount;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Good getGoods() {
		return goods;
	}

	public void setGoods(Good goods) {
		this.goods = goods;
	}
}
