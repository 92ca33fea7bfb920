/*
 * Serializable holder for one map marker near the user, which is either a nearby friend or a
 * contact's mailing address. It carries the user's profile, the coordinates and distance as
 * strings, and the last located time. The class only stores values, and the type string tells
 * which kind of marker it is.
 */
package com.cysabex.map.bean;

import com.cysabex.relationship.bean.UserInfoBean;

import java.io.Serializable;

/**
 * 地图附近的人（附近好友或联系人通讯地址）
 */
public class MapAroundBean implements Serializable {
	/**
	 * A fixed serialVersionUID keeps instances serialized earlier readable as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	// 记录id
	private String id;
	// 用户信息
	private UserInfoBean userInfoBean;
	// 纬度
	private String latitude;
	// 经度
	private String longitude;
	// 距离
	private String distance;
	// 最后定位时间
	private String lastDate;
	// 类型："1"附近好友，"2"联系人通讯地址
	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public UserInfoBean getUserInfoBean() {
		return userInfoBean;
	}

	public void setUserInfoBean(UserInfoBean userInfoBean) {
		this.userInfoBean = userInfoBean;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getLastDate() {
		return lastDate;
	}

	public void setLastDate(String lastDate) {
		this.lastDate = lastDate;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
