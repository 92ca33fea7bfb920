/*
 * Plain holder for one registered contact found in the phone's address book; BeanUtils fills all
 * four string fields from a server reply, and no field is checked or defaulted, so any of them may
 * be null.
 */
package com.cysabex.c.relationship.bean;

/**
 * 手机通讯录中已注册的用户(020108)：用户ID、用户名、手机号码及与我的关系。
 */
public class BoughtFriendBean {

	private String userId;

	private String userName;

	private String phoneNumber;

	/**
	 * 关系类型："0"尚未添加，"1"/"2"已是好友
	 */
	private String relationType;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getRelationType() {
		return relationType;
	}

	public void setRelationType(String relationType) {
		this.relationType = relationType;
	}
}
