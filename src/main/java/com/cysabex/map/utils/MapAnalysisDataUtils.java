/*
 * Turns server ResultItem data into beans for the map: nearby friends from the "data" items of one
 * result, and shops from a given item list. Both throw a plain Exception on null input. Otherwise
 * they map each item in turn, so the output keeps the input's order and size, and empty input
 * gives an empty list.
 */
package com.cysabex.map.utils;

import com.cysabex.common.others.http.ResultItem;
import com.cysabex.common.utils.TimeUtils;
import com.cysabex.map.bean.MapAroundBean;
import com.cysabex.map.bean.MapShopBean;
import com.cysabex.relationship.utils.UserInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class MapAnalysisDataUtils {
	@SuppressWarnings("unused")
	private static final boolean D = true;
	@SuppressWarnings("unused")
	private static final String TAG = MapAnalysisDataUtils.class.getName();

	/**
	 * 解析地图中的所有好友
	 */

	public static List<MapAroundBean> analysisAroundFriends(ResultItem resultItem, int friendstype) throws Exception {
		List<MapAroundBean> mAroundBeans = new ArrayList<MapAroundBean>();
		if (resultItem == null) {
			throw new Exception();
		}
		List<ResultItem> list = resultItem.getItems("data");

		for (ResultItem ri : list) {
			MapAroundBean bean = new MapAroundBean();
			bean.setId(ri.getString("id"));// 当前用户ID
			bean.setUserInfoBean(UserInfoUtil.getUserInfoBean(ri.getItem("userVO")));
			bean.setLatitude(ri.getString("latitude"));// 当前用户纬度
			bean.setLongitude(ri.getString("longitude"));// 当前用户经度
			bean.setDistance(ri.getString("distance"));// 当前用户所在位置距用户所在位置的距离
			// lastDate must be a decimal number; any other text makes Long.parseLong throw, and
			// that exception leaves through the method's throws clause.
			bean.setLastDate(TimeUtils.changeTimeMm(Long.parseLong(ri.getString("lastDate"))));
			// The friend type is stored as its decimal string, so 2 becomes "2".
			bean.setType(friendstype + "");// 多人返回结果类型
			mAroundBeans.add(bean);
		}
		return mAroundBeans;
	}

	/**
	 * 解析地图中的所有店铺信息
	 */

	public static List<MapShopBean> analysisShopData(List<ResultItem> items) throws Exception {
		List<MapShopBean> shopBeans = new ArrayList<MapShopBean>();
		if (items == null) {
			throw new Exception();
		}

		// Every field is copied as the raw string, with no conversion or check.
		for (ResultItem ri : items) {
			MapShopBean bean = new MapShopBean();
			bean.setShopId(ri.getString("shopId"));// 商家id
			bean.setShopName(ri.getString("shopName"));// 商家名称
			bean.setAddress(ri.getString("address"));// 商家地址
			bean.setIntroduction(ri.getString("introduction"));// 商家介绍
			bean.setPhoneNumber(ri.getString("phoneNumber"));// 电话
			bean.setDistance(ri.getString("distance"));// 距离
			bean.setLongitude(ri.getString("longitude"));// 经度
			bean.setLatitude(ri.getString("latitude"));// 纬度
			bean.setLevel(ri.getString("level"));// 等级
			bean.setTypeNum(ri.getString("typeNum"));// 店铺分类数量
			bean.setCarNum(ri.getString("carNum"));// 车辆数量
			shopBeans.add(bean);
		}
		return shopBeans;
	}
}
