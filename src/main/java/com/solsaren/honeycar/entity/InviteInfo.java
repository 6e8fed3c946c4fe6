/*
 * Holds one invitation between an account and a peer, with its message, a direction flag, a state
 * code and the other user's details. The timestamp is kept in seconds but set and read in
 * milliseconds.
 */
package com.solsaren.honeycar.entity;

public class InviteInfo {

	public final static String INVITATION = "invitation"; // 好友请求总数
	public final static String FRIENDINCONTACTS = "friendInContacts"; // 通讯录

	/**
	 * 成功
	 */
	public final static int STATE_ACCEPT = 2;
	/**
	 * 处理中
	 */
	public final static int STATE_ING = 1;
	/**
	 * 拒绝
	 */
	public final static int STATE_NOT_ACCEPT = 3;

	private String invitationId;
	private String accountId;
	private String peerId;
	private long timestamp;
	private String message;
	private boolean isInitiative;
	/**
	 * Meant to be compared with the STATE constants, but the setter accepts any int, and the
	 * default of 0 matches none of them.
	 */
	private int state;
	private User userInfo;

	public String getInvitationId() {
		return invitationId;
	}

	public void setInvitationId(String invitationId) {
		this.invitationId = invitationId;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getPeerId() {
		return peerId;
	}

	public void setPeerId(String peerId) {
		this.peerId = peerId;
	}

	/**
	 * Multiplies the stored seconds by 1000, so setting 1999 ms stores 1 and reads back as 1000
	 * ms.
	 */
	public long getTimestamp() {
		return timestamp * 1000;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp / 1000;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isInitiative() {
		return isInitiative;
	}

	public void setInitiative(boolean isInitiative) {
		this.isInitiative = isInitiative;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public User getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(User userInfo) {
		this.userInfo = userInfo;
	}
}
