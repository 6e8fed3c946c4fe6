package com.solsaren.honeycar.entity;

/**
 * 可能认识的人
 */
public class ProbableFriend {

	private int type;
	private String uid;
	private String name;
	private String avatar;
	private boolean friend;
	private User userInfo;
	private InviteInfo invitation;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public boolean isFriend() {
		return friend;
	}

	public void setFriend(boolean friend) {
		this.friend = friend;
	}

	public User getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(User userInfo) {
		this.userInfo = userInfo;
	}

	public InviteInfo getInvitation() {
		return invitation;
	}

	public void setInvitation(InviteInfo invitation) {
		this.invitation = invitation;
	}
}
