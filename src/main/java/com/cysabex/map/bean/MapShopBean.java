/*
 * Serializable holder for one nearby shop shown on the map. It carries the shop's identity, name,
 * distance, address, coordinates, phone and rating level, plus its introduction, category count
 * and vehicle count. All values are strings and the setters copy them without parsing or checks,
 * so a coordinate that is not a number is stored just as it came.
 */
package com.cysabex.map.bean;

import java.io.Serializable;

/**
 * 地图周边商家
 */
public class MapShopBean implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized shops readable across builds while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	// 商家id
	private String shopId;
	// 商家名称
	private String shopName;
	// 距离
	private String distance;
	// 商家地址
	private String address;
	// 经度
	private String longitude;
	// 纬度
	private String latitude;
	// 电话
	private String phoneNumber;
	// 等级（评分）
	private String level;
	// 商家介绍
	private String introduction;
	// 店铺分类数量
	private String typeNum;
	// 车辆数量
	private String carNum;

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public void setTypeNum(String typeNum) {
		this.typeNum = typeNum;
	}

	public void setCarNum(String carNum) {
		this.carNum = carNum;
	}
}
