/*
 * Extends User with friend-list data: a remark, NPC and new flags, a name, an income amount, a
 * source code and a ranking string. The income getter divides the stored value by 100, but the
 * setter stores its argument unchanged.
 */
package com.solsaren.honeycar.entity;

public class FriendSummary extends User {

	/**
	 * 车图屋好友汇总
	 */
	public static final String FriendSummary = "friendList";

	/**
	 * Source codes 1 to 4 for the from field, paired by order with the label strings below.
	 * Nothing in this class converts one to the other, and the default from value of 0 matches
	 * none of them.
	 */
	public static final int FROM_SEARCH = 1; // 搜索添加
	public static final int FROM_PHONE = 2; // 通讯录好友
	public static final int FROM_QQ = 3; // qq
	public static final int FROM_WEIXIN = 4; // 微博好友

	public static final String FROM_SEARCH_STR = "搜索添加";
	public static final String FROM_PHONE_STR = "通讯录好友";
	public static final String FROM_QQ_STR = "QQ好友";
	public static final String FROM_WEIXIN_STR = "微博好友";

	/**
	 * 备注
	 */
	private String remark;

	/**
	 * 是否为NPC用户
	 */
	private boolean isNpc;

	/**
	 * 新好友标记
	 */
	private boolean isNew;
	/**
	 * 寄存器姓名
	 */
	private String name;
	/**
	 * 寄存器收益
	 */
	private float income;
	/**
	 * 来自哪儿
	 */
	private int from;
	/**
	 * 排名
	 */
	private String ranking;

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public boolean isNpc() {
		return isNpc;
	}

	public void setNpc(boolean isNpc) {
		this.isNpc = isNpc;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * For example, setIncome(1250) reads back as 12.5.
	 */
	public float getIncome() {
		return income / 100;
	}

	public void setIncome(float income) {
		this.income = income;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public String getRanking() {
		return ranking;
	}

	public void setRanking(String ranking) {
		this.ranking = ranking;
	}
}
