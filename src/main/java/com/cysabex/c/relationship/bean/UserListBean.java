/*
 * Plain holder for one phone contact, a display name plus the number kept in userid; both fields
 * start as null and change only through the setters.
 */
package com.cysabex.c.relationship.bean;

/**
 * 手机通讯录中的一个联系人：显示名称与电话号码。
 */
public class UserListBean {

	/**
	 * 联系人名称
	 */
	private String userName;

	/**
	 * 电话号码
	 */
	private String userid;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
