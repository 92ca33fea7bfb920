/*
 * Holds a user's privacy settings as int flags, per the field comments 0 for private to the user
 * and 1 for visible to friends; a new instance starts with every flag at 0.
 */
package com.cysabex.menu.bean;

import java.io.Serializable;

/**
 * [私密度设置]
 */
public class PersonagePrivacyBean implements Serializable {
	/**
	 * A fixed id keeps serialized instances readable across builds as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	// 地图信息 0、只对自己保密 1、允许好友看
	private int setLocation;
	// 商铺地图 0、只对自己保密 1、允许好友看
	private int setShopLocation;
	// 微头条 0、只对自己保密 1、允许好友看
	private int setOpenHeadline;
	// 消息推送 0、只对自己保密 1、允许好友看
	private int setPush;
	// 用户ID
	private int userId;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getSetLocation() {
		return setLocation;
	}

	public void setSetLocation(int setLocation) {
		this.setLocation = setLocation;
	}

	public int getSetOpenHeadline() {
		return setOpenHeadline;
	}

	public void setSetOpenHeadline(int setOpenHeadline) {
		this.setOpenHeadline = setOpenHeadline;
	}

	public int getSetPush() {
		return setPush;
	}

	public void setSetPush(int setPush) {
		this.setPush = setPush;
	}

	public int getSetShopLocation() {
		return setShopLocation;
	}

	public void setSetShopLocation(int setShopLocation) {
		this.setShopLocation = setShopLocation;
	}
}
