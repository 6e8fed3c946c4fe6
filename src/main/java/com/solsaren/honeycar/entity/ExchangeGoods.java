/*
 * Exchangeable goods record with identity, display texts, a fuel price, amount limits, queue
 * state, flags for which payment means apply and a flag for whether posting is needed. Some fields
 * are read-only while others have setters, so code that edits an item can change only the latter.
 */
package com.solsaren.honeycar.entity;

/**
 * 可兑换的商品/服务
 */
public class ExchangeGoods {

	private String id;
	private String group;
	private String name;
	private String activityId;
	/**
	 * title and summary have getters only, unlike name and group.
	 */
	private String title;
	private String summary;
	private String thumbnail;
	private float fuel;
	private float minimum;
	private int count;
	private int maxAmount;
	/**
	 * Queue state and queue time have getters only, so callers cannot change them.
	 */
	private int queueState;
	private long queueTime;
	/**
	 * canUseCard and canDiscount are read-only, the other payment flags have setters, and all of
	 * them start false.
	 */
	private boolean canUseCard;
	/**
	 * Spelled canUseConpon, and its accessors keep that spelling.
	 */
	private boolean canUseConpon;
	private boolean canDiscount;
	private boolean canUseFund;
	private boolean canUseMoney;
	/**
	 * Read through isNeedPost and written through setIsNeedPost.
	 */
	private boolean isNeedPost;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public float getFuel() {
		return fuel;
	}

	public void setFuel(float fuel) {
		this.fuel = fuel;
	}

	public float getMinimum() {
		return minimum;
	}

	public void setMinimum(float minimum) {
		this.minimum = minimum;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getMaxAmount() {
		return maxAmount;
	}

	public void setMaxAmount(int maxAmount) {
		this.maxAmount = maxAmount;
	}

	public int getQueueState() {
		return queueState;
	}

	public long getQueueTime() {
		return queueTime;
	}

	public boolean isCanUseCard() {
		return canUseCard;
	}

	public boolean isCanUseConpon() {
		return canUseConpon;
	}

	public void setCanUseConpon(boolean canUseConpon) {
		this.canUseConpon = canUseConpon;
	}

	public boolean isCanDiscount() {
		return canDiscount;
	}

	public boolean isCanUseFund() {
		return canUseFund;
	}

	public void setCanUseFund(boolean canUseFund) {
		this.canUseFund = canUseFund;
	}

	public boolean isCanUseMoney() {
		return canUseMoney;
	}

	public void setCanUseMoney(boolean canUseMoney) {
		this.canUseMoney = canUseMoney;
	}

	public boolean isNeedPost() {
		return isNeedPost;
	}

	public void setIsNeedPost(boolean isNeedPost) {
		this.isNeedPost = isNeedPost;
	}
}
