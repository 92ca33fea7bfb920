package com.cysabex.relationship.bean;

/**
 * 好友备注名(tb_friend_note_name的一行)：用户ID与备注名。
 */
public class FriendNameBean {

	private String userId;

	/**
	 * 备注名，存于noteName列
	 */
	private String userName;

	public FriendNameBean(String userId, String userName) {
		this.userId = userId;
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}
}
