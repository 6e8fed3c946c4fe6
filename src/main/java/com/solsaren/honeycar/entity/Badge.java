/*
 * Holds seven int counters with plain getters and setters and no logic between them. Each counter
 * starts at 0 until its setter runs.
 */
package com.solsaren.honeycar.entity;

public class Badge {

	/**
	 * The three orderOf counters are separate fields, and nothing here adds them up, so a caller
	 * that needs a total must compute it.
	 */
	private int orderOfBack; // 返程险数
	private int orderOfGascard; // 加油卡数
	private int orderOfOther; // 其他险数
	private int invitation; // 好友邀请数
	private int friendInContacts; // 通讯录好友数
	private int review; // 晒车数
	private int ibox; // 车友圈数

	public int getInvitation() {
		return invitation;
	}

	public void setInvitation(int invitation) {
		this.invitation = invitation;
	}

	public int getFriendInContacts() {
		return friendInContacts;
	}

	public void setFriendInContacts(int friendInContacts) {
		this.friendInContacts = friendInContacts;
	}

	public int getReview() {
		return review;
	}

	public void setReview(int review) {
		this.review = review;
	}

	public int getIbox() {
		return ibox;
	}

	public void setIbox(int ibox) {
		this.ibox = ibox;
	}

	public int getOrderOfGascard() {
		return orderOfGascard;
	}

	public void setOrderOfGascard(int orderOfGascard) {
		this.orderOfGascard = orderOfGascard;
	}

	public int getOrderOfBack() {
		return orderOfBack;
	}

	public void setOrderOfBack(int orderOfBack) {
		this.orderOfBack = orderOfBack;
	}

	public int getOrderOfOther() {
		return orderOfOther;
	}

	public void setOrderOfOther(int orderOfOther) {
		this.orderOfOther = orderOfOther;
	}
}
