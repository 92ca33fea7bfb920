/*
 * Holds a user id and three push switches for chat, friend requests and headlines, each an int
 * where 0 means off and 1 on; all start at 0 until set, and the accessors only read and write the
 * fields.
 */
package com.cysabex.menu.bean;

public class PushNotification {
	//用户ID
	private int userId;
	//聊天信息推送0-否，1-是
	private int setChatPush;
	//好友添加推送0-否，1-是
    private int setAddFriendsPush;
    //微头条推送 0-否，1-是
    private int setHeadlinePush;
	public int getSetChatPush() {
		return setChatPush;
	}
	public void setSetChatPush(int setChatPush) {
		this.setChatPush = setChatPush;
	}
	public int getSetAddFriendsPush() {
		return setAddFriendsPush;
	}
	public void setSetAddFriendsPush(int setAddFriendsPush) {
		this.setAddFriendsPush = setAddFriendsPush;
	}
	public int getSetHeadlinePush() {
		return setHeadlinePush;
	}
	public void setSetHeadlinePush(int setHeadlinePush) {
		this.setHeadlinePush = setHeadlinePush;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	
    
}
