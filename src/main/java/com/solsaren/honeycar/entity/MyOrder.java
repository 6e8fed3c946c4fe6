package com.solsaren.honeycar.entity;

import java.util.List;

/**
 * 商城订单
 */
public class MyOrder {

	private int id;
	private String mch_name;
	private String order_no;
	private int status;
	private long created_time;
	private float fund;
	private float cash;
	private List<GoodsListEntity> goods_list;
	private int goods_count;
	private float express_fee;
	private float total_fee;

	public int getId() {
		return id;
	}

	public String getMch_name() {
		return mch_name;
	}

	public String getOrder_no() {
		return order_no;
	}

	public int getStatus() {
		return status;
	}

	public long getCreated_time() {
		return created_time;
	}

	public float getFund() {
		return fund;
	}

	public float getCash() {
		return cash;
	}

	public List<GoodsListEntity> getGoods_list() {
		return goods_list;
	}

	public int getGoods_count() {
		return goods_count;
	}

	public float getExpress_fee() {
		return express_fee;
	}

	public float getTotal_fee() {
		return total_fee;
	}
}
