package com.solsaren.honeycar.entity;

/**
 * 好友邀请的参数
 */
public class Invite {

	private int type;
	private String peerId;
	private String message;

	public void setType(int type) {
		this.type = type;
	}

	public void setPeerId(String peerId) {
		this.peerId = peerId;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
